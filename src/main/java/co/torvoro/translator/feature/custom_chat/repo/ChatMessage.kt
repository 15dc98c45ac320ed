/*
 * Holds one chat message as the screen shows it, with decoded text, and maps a stored ownership
 * flag to a SentState.
 */
package co.torvoro.translator.feature.custom_chat.repo

/**
 * true becomes SENT and false becomes RECEIVED, so NOT_SENT and VIEWED never come from here.
 */
fun Boolean.toSentState() : SentState {
    return when(this) {
        true -> SentState.SENT
        false -> SentState.RECEIVED
    }
}

data class ChatMessage(
    val msgUniqueId: String,
    val text: String? = null,
    val translationState: ChatTranslationState? = null,
    val isFileAttachment : Boolean = false,
    val sentState : SentState? = null,
    val prettyHour : String? = null
)
