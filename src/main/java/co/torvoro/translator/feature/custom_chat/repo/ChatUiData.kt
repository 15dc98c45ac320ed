/*
 * Bundles what getChatData returns for one chat screen; contactLanguage is null when none is
 * stored.
 */
package co.torvoro.translator.feature.custom_chat.repo

import co.torvoro.translator.feature.translation.data.model.db.ContactLanguage

data class ChatUiData(
    val contactHashId : String,
    val contactName : String,
    val contactLanguage: ContactLanguage?,
    val messages : List<ChatMessage>
)
