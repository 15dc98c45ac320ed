package co.torvoro.translator.feature.custom_chat.repo

/**
 * Display model for one chat row; the text is already decoded from Base64.
 */
data class ChatMessage(
    val msgUniqueId: String,
    val text: String? = null,
    val translationState: ChatTranslationState? = null,
    val isFileAttachment : Boolean = false,
    val sentState : SentState? = null,
    val prettyHour : String? = null
)
