/*
 * Imports a chat from JSON into the database and reads it back for the UI. syncMessages parses the
 * JSON with Gson and stores a contact keyed by the MD5 of its name. It then stores each message
 * that has a time and a type, with the text Base64-encoded. getChatData reverses this, decoding
 * the text and mapping isMine to a SentState. getChatData needs the contact row to exist, so it
 * should be given a hash that syncMessages returned.
 */
package co.torvoro.translator.feature.custom_chat.repo

import co.torvoro.translator.feature.translation.data.local.AppDatabase
import co.torvoro.translator.feature.translation.data.model.db.Contact
import co.torvoro.translator.feature.translation.data.model.db.ContactLanguage
import co.torvoro.translator.feature.translation.data.model.db.Message
import co.torvoro.translator.feature.translation.util.fromBase64
import co.torvoro.translator.feature.translation.util.toBase64
import co.torvoro.translator.feature.translation.util.toMD5
import com.google.gson.Gson

class ChatRepo (
    private val database: AppDatabase
) {

    suspend fun syncMessages(json: String) : String? {
        // Malformed JSON makes parsedObject return null, so nothing is written and the caller gets
        // null.
        val splashMessage = parsedObject(json) ?: return null

        val contact = Contact(
            hashId = splashMessage.contact.toMD5(),
            name = splashMessage.contact,
            dateSynchronized = System.currentTimeMillis()
        )

        database.contactsDao().insertContact(contact)

        val messages = mutableListOf<Message>()

        splashMessage.messages.forEachIndexed { index, it ->
            if(checkIfMessageIsValid(it)) {
                messages.add(
                    Message(
                        id = index.toString(),
                        text = it.text?.toBase64(),
                        hour = it.time,
                        isMine = it.status.isNullOrEmpty().not(),
                        // anything other than a plain text row counts as a file
                        isFile = it.type != "com.whatsapp:id/conversation_text_row",
                        dateSync = System.currentTimeMillis(),
                        contactHash = contact.hashId
                    )
                )
            }
        }

        database.messagesDao().insertMessages(messages)

        return contact.hashId
    }

    /**
     * Keeps only entries whose time and type are both non-blank; the text may still be null.
     */
    private fun checkIfMessageIsValid(message : TargetChatMessage) : Boolean {
        if(message.time.isNullOrBlank()) return false
        if(message.type.isNullOrBlank()) return false
        return true
    }

    suspend fun getChatData(contactHash : String): ChatUiData {
        val contact = database.contactsDao().getContactById(contactHash)
        val contactLanguage = database.contactLanguageDao().getContactLanguage(contactHash)
        val mapMessages = database.messagesDao().getMessages(contactHash).map {
            ChatMessage(
                msgUniqueId = it.id,
                text = it.text?.fromBase64(),
                isFileAttachment = it.isFile,
                sentState = it.isMine.toSentState(),
                prettyHour = it.hour
            )
        }

        // contact!! throws if no contact row exists for this hash.
        return ChatUiData(
            contactHashId = contact!!.hashId,
            contactName = contact.name,
            contactLanguage = contactLanguage,
            messages = mapMessages
        )
    }

    suspend fun getContactLanguage(contactHash : String) : ContactLanguage? = database.contactLanguageDao().getContactLanguage(contactHash)

    private fun parsedObject(json: String) : TargetChatSplash? {
        return try {
            // Any parse exception is printed and turned into null instead of reaching the caller.
            Gson().fromJson(json,TargetChatSplash::class.java)
        } catch (ex : Exception) {
            ex.printStackTrace()
            null
        }
    }

}
