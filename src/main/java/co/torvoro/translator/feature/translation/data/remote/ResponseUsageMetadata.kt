/*
 * Gson-mapped token counts; the field names must match the JSON keys.
 */
package co.torvoro.translator.feature.translation.data.remote

data class ResponseUsageMetadata(
    val promptTokenCount: Int,
    val candidatesTokenCount: Int,
    val totalTokenCount: Int
)
