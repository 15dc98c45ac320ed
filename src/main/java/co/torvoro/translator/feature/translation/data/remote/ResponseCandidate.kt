/*
 * Gson-mapped response candidate; the field names must match the JSON keys.
 */
package co.torvoro.translator.feature.translation.data.remote

data class ResponseCandidate(
    val content: ResponseContent,
    val finishReason: String,
    val avgLogprobs: Float,
)
