/*
 * Request body pairing one system instruction with a content list.
 */
package co.torvoro.translator.feature.translation.data.remote

data class TranslationRequestBody(
    val system_instruction : SystemInstruction,
    val contents : List<Content>,
)
