/*
 * Converts between px and dp by system density, truncating: at density 2.75, 10 dp gives 27 px.
 */
package co.torvoro.translator.util.helper

import android.content.res.Resources

fun Int.pxToDp(): Int = this.div(Resources.getSystem().displayMetrics.density).toInt()
fun Int.dpToPx(): Int = this.times(Resources.getSystem().displayMetrics.density).toInt()
