/*
 * Tracks one message's translation: loading, failed with a message, or done with the original and
 * translated text, each keyed by hashId.
 */
package co.torvoro.translator.feature.custom_chat.repo

sealed class ChatTranslationState {
    abstract val hashId : String
    data class Loading(override val hashId: String) : ChatTranslationState()
    data class Error(override val hashId: String,val message : String) : ChatTranslationState()
    data class Success(override val hashId: String,val originalText : String, val translatedText : String) : ChatTranslationState()
}
