/*
 * Gson helpers that turn JSONConvertible objects into JSON and back.
 */
package co.torvoro.translator.feature.translation.data.remote

import com.google.gson.Gson

/**
 * reified keeps T's class available at runtime for Gson.
 */
inline fun <reified T : JSONConvertible> String.toObject(): T {
    return Gson().fromJson(this, T::class.java)
}

interface JSONConvertible {

    fun toJSON() = Gson().toJson(this)
}
