/*
 * Translates text cache-first: getTranslation hashes the trimmed text with both languages and
 * returns a stored entry when one exists, otherwise it asks RemoteDataSource for a model reply. A
 * successful reply's first candidate text is stored encoded and returned as
 * ChatTranslationState.Success, while a remote error becomes ChatTranslationState.Error and stores
 * nothing.
 */
package co.torvoro.translator.feature.translation.repository

import co.torvoro.translator.feature.custom_chat.repo.ChatTranslationState
import co.torvoro.translator.feature.translation.data.local.AppDatabase
import co.torvoro.translator.feature.translation.data.model.db.Translation
import co.torvoro.translator.feature.translation.data.remote.RemoteDataSource
import co.torvoro.translator.feature.translation.data.remote.ResultWrapper
import co.torvoro.translator.feature.translation.data.remote.SuccessResponse
import co.torvoro.translator.feature.translation.util.base64Encode
import co.torvoro.translator.feature.translation.util.fromBase64
import co.torvoro.translator.feature.translation.util.getTranslationHashId

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class TranslationRepo(
    private val remoteDataSource: RemoteDataSource,
    private val database: AppDatabase,
) {
    suspend fun getApiTranslation(
        query: String,
        sourceLang: String,
        targetLang: String
    ): ResultWrapper<SuccessResponse> =
        remoteDataSource.getTranslation(query, sourceLang, targetLang)


    private suspend fun getLocalTranslation(hashId: String) =
        database.translationsDao().selectTranslation(hashId)

    private suspend fun storeTranslationLocally(translationItem: Translation) {
        database.translationsDao().insertAndCleanTransaction(translationItem)
    }

    suspend fun getTranslation(
        messageHashId: String,
        text: String,
        sourceLang: String = AUTO_LANGUAGE,
        targetLang: String
    ): ChatTranslationState {

        val trimmedText = text.trim()

        // Trimming first gives inputs that differ only in surrounding whitespace one cache key,
        // yet the returned state still carries the untrimmed text.
        val hashId = getTranslationHashId(trimmedText, sourceLang, targetLang)
        val localTranslation = getLocalTranslation(hashId)

        // Cached translations are stored base64-encoded
        localTranslation?.let {
            return ChatTranslationState.Success(
                messageHashId,
                text,
                it.targetText.fromBase64()
            )
        }

        // Only the network call is moved to Dispatchers.IO; the database lookup and the store run
        // in the caller's context.
        return when (val response =
            withContext(Dispatchers.IO) {
                getApiTranslation(trimmedText, sourceLang, targetLang)
            }) {
            is ResultWrapper.Success -> {

                // Takes the first part of the first candidate; if any step is null or empty the
                // translation is an empty string, which is still cached.
                val targetTranslation =
                    response.value.candidates?.firstOrNull()?.content?.parts?.firstOrNull()?.text
                        ?: ""

                val localTranslation = Translation(
                    hashId,
                    trimmedText,
                    targetTranslation,
                    sourceLang,
                    targetLang,
                    System.currentTimeMillis()
                )

                // The database receives the result of base64Encode, matching the fromBase64 decode
                // on the cache path above.
                storeTranslationLocally(localTranslation.base64Encode())

                ChatTranslationState.Success(
                    messageHashId,
                    text,
                    localTranslation.targetText
                )
            }

            is ResultWrapper.Error -> ChatTranslationState.Error(
                messageHashId, response.message
            )
        }
    }

    companion object {
        /**
         * Default sourceLang; it also feeds the hash, so auto and explicit-source requests are
         * cached separately.
         */
        const val AUTO_LANGUAGE = "auto"
    }

}
