package co.torvoro.translator.feature.translation.data.remote

/**
 * One part of a candidate's content; the translation is the first part's text.
 */
data class ResponsePart(
    val text: String
)
