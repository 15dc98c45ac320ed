/*
 * Defines the presenter and view pair for the chat screen. Presenter methods start asynchronous
 * work, and the view receives the results through callbacks carrying ChatTranslationState or
 * ChatUiData.
 */
package co.torvoro.translator.feature.custom_chat.presenter

import co.torvoro.translator.feature.custom_chat.repo.ChatTranslationState
import co.torvoro.translator.feature.custom_chat.repo.ChatUiData

interface Contract {


    interface Presenter {

        fun getChatMessageTranslation(
            messageHashId: String,
            text:String, sourceLang:String, targetLang:String)

        fun getMessageToSendTranslation(text:String, contactHashId:String?)

        fun getChatData(contactHashId: String?)

        fun onDestroy()
    }

    interface View {

        fun setMyLanguageKey(key: String)

        /**
         * Called once per incoming message, possibly off the main thread.
         */
        fun onMessageStateChanged(state: ChatTranslationState)

        fun onMessageToSendChanged(state: ChatTranslationState)

        fun onChatDataLoaded(uiData: ChatUiData)

    }
}
