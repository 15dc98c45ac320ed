/*
 * Loads a contact's chat and hands it to the view. It then asks for a translation of each
 * non-attachment message into the user's language, and translates outgoing draft text into the
 * contact's language. Every request starts a new coroutine on the Default dispatcher, and only the
 * chat-data callback is switched to Main. Repositories come from Koin injection. The view is
 * nullable and cleared in onDestroy, so results that arrive later are dropped through the safe
 * calls.
 */
package co.torvoro.translator.feature.custom_chat.presenter

import co.torvoro.translator.feature.custom_chat.repo.ChatRepo
import co.torvoro.translator.feature.custom_chat.repo.ChatTranslationState
import co.torvoro.translator.feature.feedback.repo.FeedbackRepo
import co.torvoro.translator.feature.settings.repo.SettingsRepo
import co.torvoro.translator.feature.translation.repository.TranslationRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ChatUiPresenter(var view: Contract.View?) : Contract.Presenter, KoinComponent {

    private val mSettingsRepo: SettingsRepo by inject()
    private val mChatRepo: ChatRepo by inject()
    private val mTranslationRepo: TranslationRepo by inject()
    private val mFeedbackRepo: FeedbackRepo by inject()

    /**
     * A null id returns at once, without loading anything or calling the view.
     */
    override fun getChatData(contactHashId: String?) {

        if (contactHashId == null) {
            return
        }

        CoroutineScope(Dispatchers.Default).launch {
            // Chat data is delivered to the view on the main thread
            val state = mChatRepo.getChatData(contactHashId)
            withContext(Dispatchers.Main) {
                view?.onChatDataLoaded(state)
            }

            // MY LANGUAGE (for incoming translation)
            val myKey = mSettingsRepo.getMyLanguageKey() ?: "en"
            view?.setMyLanguageKey(myKey)

            // Each message launches its own coroutine inside getChatMessageTranslation, so
            // translations run concurrently and may finish in any order. The view matches each
            // result by message id.
            state.messages
                .filterNot { it.isFileAttachment }
                .forEach {
                    getChatMessageTranslation(
                        messageHashId = it.msgUniqueId,
                        text = it.text!!,
                        sourceLang = TranslationRepo.AUTO_LANGUAGE,
                        targetLang = myKey
                    )
                }

        }
    }

    override fun getChatMessageTranslation(
        messageHashId: String,
        text: String,
        sourceLang: String,
        targetLang: String
    ) {
        CoroutineScope(Dispatchers.Default).launch {
            val state =
                mTranslationRepo.getTranslation(messageHashId, text, sourceLang, targetLang)

            view?.onMessageStateChanged(state)
        }
    }

    override fun getMessageToSendTranslation(text: String, contactHashId: String?) {

        CoroutineScope(Dispatchers.Default).launch {

            // The contact's language is resolved before the loading state is shown.
            val targetLangCode = getContactLanguageCode(contactHashId)

            // Set loading state first
            view?.onMessageToSendChanged(ChatTranslationState.Loading("outgoing"))


            // The fixed id "outgoing" keys both the loading state and the result, so each new
            // draft replaces the previous one.
            val state = mTranslationRepo.getTranslation(
                "outgoing",
                text,
                TranslationRepo.AUTO_LANGUAGE,
                targetLangCode
            )

            view?.onMessageToSendChanged(state)

            // Runs after every outgoing translation, whatever state it produced.
            mFeedbackRepo.addFeedbackTriggerAction()
        }

    }

    /**
     * A null id, or a contact with no stored language, yields "en".
     */
    private suspend fun getContactLanguageCode(contactHashId: String?): String {
        if (contactHashId == null) return "en"
        val lang = mChatRepo.getContactLanguage(contactHashId)
        return lang?.langCode ?: "en"
    }

    /**
     * Pending coroutines are not cancelled; their view calls simply become no-ops.
     */
    override fun onDestroy() {
        view = null
    }

}
