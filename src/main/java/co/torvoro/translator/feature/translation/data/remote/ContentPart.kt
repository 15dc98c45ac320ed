package co.torvoro.translator.feature.translation.data.remote

/**
 * One part of a request turn; generateContent reads its text.
 */
data class ContentPart(
    val text: String
)
