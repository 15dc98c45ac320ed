/*
 * Tests the translation, cache, chat sync and credit repositories through koin, with the API
 * pointed at GenerativeLanguageStub or MockWebServer. A translation result comes back as a
 * ChatTranslationState keyed by the message id "m1". Cache rows are looked up by
 * getTranslationHashId of the trimmed text, the source and the target. Network failures are mapped
 * to string resources, and a raw status text is returned when no resource fits. Chat sync parses a
 * JSON dump, stores the messages under the MD5 of the contact name, and joins the contact language
 * on read.
 */
package co.torvoro.translator

import co.torvoro.translator.feature.custom_chat.repo.ChatRepo
import co.torvoro.translator.feature.custom_chat.repo.ChatTranslationState
import co.torvoro.translator.feature.custom_chat.repo.SentState
import co.torvoro.translator.feature.language_selection.repo.LangSelectionRepo
import co.torvoro.translator.feature.language_selection.repo.Language
import co.torvoro.translator.feature.settings.repo.SettingsRepo
import co.torvoro.translator.feature.translation.data.local.AppDatabase
import co.torvoro.translator.feature.translation.data.model.db.Translation
import co.torvoro.translator.feature.translation.repository.TranslationRepo
import co.torvoro.translator.feature.translation.util.getTranslationHashId
import co.torvoro.translator.feature.translation.util.toBase64
import co.torvoro.translator.feature.translation.util.toMD5
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import stubs.generativelanguage.GenerativeLanguageStub

class TranslationTest : AppTestBase() {

    /**
     * Translates text from "auto", to Spanish by default, as message "m1".
     */
    private fun translate(text: String, target: String = "es") =
        runBlocking { koin<TranslationRepo>().getTranslation("m1", text, "auto", target) }

    @Test
    fun cacheMissCallsTheApiAndStoresTheTextEncodedThenServesItFromTheCache() {
        setOnline(true)
        val server = GenerativeLanguageStub.start()
        pointApiAt(GenerativeLanguageStub.baseUrl(server))

        // The stub answers with the target in brackets. The result keeps " hello " with its
        // spaces, but the cache row is stored under the hash of the trimmed "hello".
        assertEquals(ChatTranslationState.Success("m1", " hello ", "[es] hello"), translate(" hello "))
        val stored = runBlocking {
            koin<AppDatabase>().translationsDao().selectTranslation(getTranslationHashId("hello", "auto", "es"))
        }
        // The cached target text is stored Base64-encoded, not as plain text.
        assertEquals("[es] hello".toBase64(), stored!!.targetText)

        server.stop(0)
        // With the server stopped, "hello" can only come from the cache row that the padded
        // request wrote.
        assertEquals(ChatTranslationState.Success("m1", "hello", "[es] hello"), translate("hello"))
    }

    @Test
    fun cacheKeepsTheNewest200() = runBlocking {
        val dao = koin<AppDatabase>().translationsDao()
        // Inserts 201 rows, h0 to h200, whose last field rises from 1000 to 1200.
        for (i in 0..200) dao.insertAndCleanTransaction(Translation("h$i", "s", "t", "auto", "es", 1000L + i))
        val count = koin<AppDatabase>().openHelper.readableDatabase.query("SELECT COUNT(*) FROM translations")
            .use { it.moveToFirst(); it.getInt(0) }
        // After the inserts, 200 rows remain: h0, the row with the smallest last value, is removed
        // and h200 is kept.
        assertEquals(200, count)
        assertNull(dao.selectTranslation("h0"))
        assertEquals("t", dao.selectTranslation("h200")!!.targetText)
    }

    @Test
    fun failuresReachTheCallerAsErrorStates() {
        // While offline, the call fails with the no-connection message and no request is made.
        setOnline(false)
        assertEquals(ChatTranslationState.Error("m1", app.getString(R.string.err_no_connection)), translate("a"))

        setOnline(true)
        // Each translate call uses up one queued response, in order: 429, then 500, then a dropped
        // connection.
        val server = MockWebServer().apply {
            enqueue(MockResponse().setResponseCode(429))
            enqueue(MockResponse().setResponseCode(500).setStatus("HTTP/1.1 500 Server Error"))
            enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
            start()
        }
        pointApiAt(server.url("/").toString())
        assertEquals(ChatTranslationState.Error("m1", app.getString(R.string.err_too_many_connections)), translate("b"))
        // A 500 gives the status text with a leading space, not a string resource.
        assertEquals(ChatTranslationState.Error("m1", " 500 Server Error"), translate("c"))
        // A connection dropped before any response falls back to the base error message.
        assertEquals(ChatTranslationState.Error("m1", app.getString(R.string.txt_base_error)), translate("d"))
        server.shutdown()
    }

    @Test
    fun successBodyWithoutCandidatesGivesAnEmptyTranslation() {
        setOnline(true)
        // A successful body with no candidates gives Success with an empty translation, not an
        // error.
        val server = MockWebServer().apply { enqueue(MockResponse().setBody("{}")); start() }
        pointApiAt(server.url("/").toString())
        assertEquals(ChatTranslationState.Success("m1", "e", ""), translate("e"))
        server.shutdown()
    }

    @Test
    fun syncedChatIsStoredAndReadBackWithTheContactLanguage() = runBlocking {
        // Five entries: two text rows with times, one image row, one text row without a time, and
        // one entry without a type.
        val json = """{"contact":"Ana","messages":[
            {"msg_type":"com.whatsapp:id/conversation_text_row","msg_txt":"hola","time":"10:00"},
            {"msg_type":"com.whatsapp:id/conversation_text_row","msg_txt":"hi","time":"10:01","status":"Read"},
            {"msg_type":"com.whatsapp:id/image_row","time":"10:02"},
            {"msg_type":"com.whatsapp:id/conversation_text_row","msg_txt":"no time"},
            {"msg_txt":"no type","time":"10:03"}]}"""
        val chatRepo = koin<ChatRepo>()
        // The returned chat id is the MD5 of the contact name.
        assertEquals("Ana".toMD5(), chatRepo.syncMessages(json))

        val data = chatRepo.getChatData("Ana".toMD5())
        assertEquals("Ana", data.contactName)
        assertNull(data.contactLanguage)
        // The entries without a time or a type are dropped. The image row keeps a null text and
        // counts as an attachment.
        assertEquals(listOf("hola", "hi", null), data.messages.map { it.text })
        // Only the message with a status counts as SENT. The others count as RECEIVED.
        assertEquals(listOf(SentState.RECEIVED, SentState.SENT, SentState.RECEIVED), data.messages.map { it.sentState })
        assertEquals(listOf(false, false, true), data.messages.map { it.isFileAttachment })

        koin<LangSelectionRepo>().setContactLanguage("Ana".toMD5(), Language("es", "Spanish", "Español"))
        assertEquals("es", chatRepo.getChatData("Ana".toMD5()).contactLanguage!!.langCode)
        // Input that is not valid JSON returns null instead of a chat id.
        assertNull(chatRepo.syncMessages("{not json"))
    }

    @Test
    fun firstCreditsReadCreatesTheUserWithFive() = runBlocking {
        val settingsRepo = koin<SettingsRepo>()
        // The first read creates the user with five credits. A later set replaces that value.
        assertEquals(5, settingsRepo.getUserCredits())
        settingsRepo.setUserCredits(2)
        assertEquals(2, settingsRepo.getUserCredits())
    }
}
