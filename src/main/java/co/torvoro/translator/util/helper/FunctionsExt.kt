/*
 * Runs block after delay ms on the caller's looper, or never without one.
 */
package co.torvoro.translator.util.helper

import android.os.Handler
import android.os.Looper

fun withDelay(delay: Long, block: () -> Unit) {
    Looper.myLooper()?.let {
        Handler(it).postDelayed({ block() }, delay)
    }
}
