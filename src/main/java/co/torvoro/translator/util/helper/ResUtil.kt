/*
 * Wraps a Context to read string resources, optionally formatting one string argument into them.
 */
package co.torvoro.translator.util.helper

import android.content.Context

class ResUtil(private val context: Context) {

    fun getStringRes(strId: Int): String = context.resources.getString(strId)

    fun getStringRes(strId: Int, arg: String): String = context.resources.getString(strId, arg)
}
