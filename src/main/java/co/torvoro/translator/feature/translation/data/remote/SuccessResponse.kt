/*
 * Models a generateContent reply: optional candidates, usage metadata, model version.
 */
package co.torvoro.translator.feature.translation.data.remote

data class SuccessResponse(
    val candidates : List<ResponseCandidate>?,
    val usageMetadata : ResponseUsageMetadata,
    val modelVersion : String
)
