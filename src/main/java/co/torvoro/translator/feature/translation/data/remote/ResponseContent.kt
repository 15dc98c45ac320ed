/*
 * Gson-mapped response content; the field names must match the JSON keys.
 */
package co.torvoro.translator.feature.translation.data.remote

data class ResponseContent(
    val parts: List<ResponsePart>,
    val role: String
)
