/*
 * Declares the Koin module that supplies the custom chat repository.
 */
package co.torvoro.translator.feature.custom_chat

import co.torvoro.translator.feature.custom_chat.repo.ChatRepo
import org.koin.dsl.single
import org.koin.dsl.module

val customChatModule = module {
    // One shared ChatRepo, built from its constructor.
    single<ChatRepo>()
}
