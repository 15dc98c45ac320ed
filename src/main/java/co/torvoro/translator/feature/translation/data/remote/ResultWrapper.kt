/*
 * Result of a remote call: a value, or an error message.
 */
package co.torvoro.translator.feature.translation.data.remote

sealed class ResultWrapper<out T> {
    data class Success<out T>(val value: T) : ResultWrapper<T>()
    /**
     * With Nothing and out variance, Error fits any ResultWrapper<T>.
     */
    data class Error(val message: String) : ResultWrapper<Nothing>()
}
