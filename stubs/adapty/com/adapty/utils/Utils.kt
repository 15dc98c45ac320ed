// Stand-in for the billing SDK's result and time types (com.adapty.utils).
package com.adapty.utils

sealed class AdaptyResult<out T> {
    data class Success<out T>(val value: T) : AdaptyResult<T>()
    data class Error(val error: AdaptyError) : AdaptyResult<Nothing>()
}

class AdaptyError(message: String) : Exception(message)

data class TimeInterval(val millis: Long)

val Int.seconds: TimeInterval get() = TimeInterval(this * 1000L)
