package co.torvoro.translator

import android.app.ActivityManager
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.EditText
import co.torvoro.translator.feature.custom_chat.service.ChatAccessibilityService
import co.torvoro.translator.feature.custom_chat.view.DrawOverButtonService
import co.torvoro.translator.feature.custom_chat.view.DrawOverChatUiService
import co.torvoro.translator.feature.feedback.repo.FeedbackRepo
import co.torvoro.translator.feature.language_selection.repo.LangSelectionRepo
import co.torvoro.translator.feature.language_selection.repo.Language
import co.torvoro.translator.feature.language_selection.view.ActivitySelectLanguage
import co.torvoro.translator.feature.payment.PaywallActivity
import co.torvoro.translator.feature.settings.repo.SettingsRepo
import co.torvoro.translator.feature.translation.util.toMD5
import co.torvoro.translator.util.helper.SharedPreferenceUtil
import com.adapty.Adapty
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.annotation.Config
import java.time.Duration
import stubs.generativelanguage.GenerativeLanguageStub

@Config(qualifiers = "h1200dp")
class ChatOverlayTest : AppTestBase() {

    private lateinit var server: HttpServer
    private val ana = "Ana".toMD5()

    @Before
    fun startApi() {
        // The device has been up for a while: the overlay's buttons ignore taps in their first second.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
        setOnline(true)
        grantPermissions()
        server = GenerativeLanguageStub.start()
        pointApiAt(GenerativeLanguageStub.baseUrl(server))
    }

    @After
    fun stopApi() {
        server.stop(0)
    }

    // The messenger's conversation screen, as its accessibility node tree.
    private fun node(id: String?, text: String? = null, vararg children: AccessibilityNodeInfo) =
        AccessibilityNodeInfo().apply {
            viewIdResourceName = id
            packageName = "com.whatsapp"
            this.text = text
            children.forEach { shadowOf(this).addChild(it) }
        }

    private fun row(type: String, text: String?, time: String, mine: Boolean) = node(type, null,
        *listOfNotNull(text?.let { node("com.whatsapp:id/message_text", it) }, node("com.whatsapp:id/date", time),
            node("com.whatsapp:id/status").takeIf { mine }).toTypedArray())

    // What the service does to the messenger's field and send button.
    private val typed = mutableListOf<CharSequence?>()
    private val entry = node("com.whatsapp:id/entry").also { field ->
        shadowOf(field).setOnPerformActionListener { action, args ->
            action == AccessibilityNodeInfo.ACTION_SET_TEXT && typed.add(args.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE))
        }
    }
    private val send = node("com.whatsapp:id/send").also { button ->
        shadowOf(button).setOnPerformActionListener { action, _ -> action == AccessibilityNodeInfo.ACTION_CLICK && typed.add("<send>") }
    }
    private val conversation = node("com.whatsapp:id/conversation_layout", null,
        node("com.whatsapp:id/conversation_contact_name", "Ana"),
        node("android:id/list", null,
            row("com.whatsapp:id/conversation_text_row", "hola", "10:00", mine = false),
            row("com.whatsapp:id/conversation_text_row", "hi there", "10:01", mine = true),
            row("com.whatsapp:id/image_row", null, "10:02", mine = false)),
        entry, send)

    private fun accessibilityService() = Robolectric.buildService(ChatAccessibilityService::class.java).create().get()
        .also { shadowOf(it).setRootInActiveWindow(conversation) }

    private fun nextStartedService(className: String): Intent {
        var found: Intent? = null
        waitUntil {
            found = generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == className }
            found != null
        }
        return found!!
    }

    private fun overlayViews() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views

    /** Reads the chat through the accessibility service and opens the overlay on it. */
    private fun openOverlay(): Pair<ChatAccessibilityService, DrawOverChatUiService> {
        val reader = accessibilityService()
        reader.onStartCommand(Intent().putExtra("KEY_EXTRA_OBSERVE_CHAT", true), 0, 1)
        val intent = nextStartedService(DrawOverChatUiService::class.java.name)
        assertEquals(ana, intent.getStringExtra(DrawOverChatUiService.KEY_EXTRA_USER_HASH_ID))
        val overlay = Robolectric.buildService(DrawOverChatUiService::class.java, intent).create().startCommand(0, 1).get()
        return reader to overlay
    }

    private fun anaSpeaksSpanish() =
        runBlocking { koin<LangSelectionRepo>().setContactLanguage(ana, Language("es", "Spanish", "Español")) }

    /** Opens the overlay on a contact with a language, after this many sends were counted. */
    private fun openOverlayAfterSends(sends: Int): Pair<DrawOverChatUiService, View> {
        anaSpeaksSpanish()
        koin<SharedPreferenceUtil>().setInt("AMOUNT_FEEDBACK_TRIGGER_ACTIONS_KEY", sends)
        return openOverlay().second to overlayViews().first()
    }

    private fun overlayTexts() = overlayViews().flatMap { visibleTexts(it) }

    @Test
    fun readingTheChatOpensTheOverlayWithEachMessageTranslated() {
        anaSpeaksSpanish()
        val (_, overlay) = openOverlay()
        waitUntil { overlayTexts().containsAll(listOf("[en] hola", "[en] hi there", "Credits: 5")) }
        val texts = overlayTexts()
        assertTrue(texts.containsAll(listOf("Ana", "Ana's language", "Spanish", "hola", "10:00", "hi there", "File")))
        overlayViews().first().findViewById<View>(R.id.btn_back_wrapper).performClick()
        assertTrue(shadowOf(overlay).isStoppedBySelf)
    }

    @Test
    fun contactWithoutLanguageGetsTheDialogThatOpensLanguageSelection() {
        val (_, overlay) = openOverlay()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val selection = shadowOf(app).nextStartedActivity
        assertEquals(ActivitySelectLanguage::class.java.name, selection.component!!.className)
        assertEquals(ana, selection.getStringExtra(ActivitySelectLanguage.OVERLAY_CONTACT_HASH_KEY))
        assertTrue(shadowOf(overlay).isStoppedBySelf)
    }

    @Test
    fun sendingTakesACreditAndTypesTheTranslationIntoTheMessenger() {
        anaSpeaksSpanish()
        val (reader, _) = openOverlay()
        waitUntil { overlayTexts().contains("Credits: 5") }
        val root = overlayViews().first()
        root.findViewById<EditText>(R.id.et_msg).setText("good morning")
        root.findViewById<View>(R.id.btn_send).performClick()

        val toSend = nextStartedService(ChatAccessibilityService::class.java.name).takeIf { it.hasExtra("KEY_EXTRA_MESSAGE_TO_SEND") }
            ?: nextStartedService(ChatAccessibilityService::class.java.name)
        reader.onStartCommand(toSend, 0, 2)
        assertEquals(listOf("[es] good morning", "<send>"), typed.map { it.toString() })
        waitUntil { overlayTexts().contains("Credits: 4") }
        assertEquals(4, runBlocking { koin<SettingsRepo>().getUserCredits() })
    }

    @Test
    fun withoutCreditsTheOverlayGivesWayToThePaywall() {
        runBlocking { koin<SettingsRepo>().setUserCredits(0) }
        val (_, overlay) = openOverlay()
        waitUntil { shadowOf(overlay).isStoppedBySelf }
        val paywall = generateSequence { shadowOf(app).nextStartedActivity }.first()
        assertEquals(PaywallActivity::class.java.name, paywall.component!!.className)
        assertEquals("expired_credits", paywall.getStringExtra("placement"))
        // The chat loads meanwhile; its dialog (Ana has no language) is waited for, so it opens in this test, not the next.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
    }

    private fun buttonTap(credits: Int): Intent {
        val button = Robolectric.buildService(DrawOverButtonService::class.java).create().get()
        // The button loads the credits in the background when it is created.
        waitUntil { button.javaClass.getDeclaredField("userCredits").apply { isAccessible = true }.getInt(button) == credits }
        overlayViews().single().findViewById<View>(R.id.whole_view).performClick()
        idle()
        return generateSequence { nextStartedService() ?: shadowOf(app).nextStartedActivity }.first()
            .also { button.onDestroy() }
    }

    @Test
    fun floatingButtonOpensTheOverlayWithCreditsOrPremiumElseThePaywall() {
        assertEquals(DrawOverChatUiService::class.java.name, buttonTap(5).component!!.className)
        runBlocking { koin<SettingsRepo>().setUserCredits(0) }
        assertEquals("expired_credits", buttonTap(0).getStringExtra("placement"))
        Adapty.setPremiumForTest(true)
        assertEquals(DrawOverChatUiService::class.java.name, buttonTap(0).component!!.className)
    }

    @Test
    fun floatingButtonShowsOnlyWithOverlayPermissionAndFollowsShowHide() {
        Robolectric.buildService(DrawOverButtonService::class.java).create()
        val button = overlayViews().single().findViewById<View>(R.id.whole_view)
        app.sendBroadcast(Intent(DrawOverButtonService.HIDE_BUTTON_ACTION))
        idle()
        assertEquals(View.GONE, button.visibility)
        app.sendBroadcast(Intent(DrawOverButtonService.SHOW_BUTTON_ACTION))
        idle()
        assertEquals(View.VISIBLE, button.visibility)

        grantPermissions(overlay = false)
        val before = overlayViews().size
        Robolectric.buildService(DrawOverButtonService::class.java).create()
        assertEquals(before, overlayViews().size)
        // The button without a view still takes the broadcasts.
        app.sendBroadcast(Intent(DrawOverButtonService.HIDE_BUTTON_ACTION))
        idle()
    }

    @Test
    fun accessibilityEventsRunTheButtonInTheConversationWhileTheTranslatorIsOn() {
        val reader = accessibilityService()
        val event = AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = "com.whatsapp" }
        reader.onAccessibilityEvent(event)
        assertEquals(null, nextStartedService())

        koin<SettingsRepo>().setTranslationState(true)
        reader.onAccessibilityEvent(event)
        assertEquals(DrawOverButtonService::class.java.name, nextStartedService()!!.component!!.className)

        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(ActivityManager.RunningServiceInfo().apply {
            service = ComponentName(app, DrawOverButtonService::class.java)
        }))
        shadowOf(reader).setRootInActiveWindow(node("com.whatsapp:id/conversations_list"))
        reader.onAccessibilityEvent(event)
        assertEquals(DrawOverButtonService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun ratePromptFollowsTheAnswers() {
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=co.torvoro.translator_for_wsp"))
        shadowOf(app.packageManager).addResolveInfoForIntent(store, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" }
        })
        val (overlay, root) = openOverlayAfterSends(3)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.zone_rate_us).visibility)
        assertTrue(visibleTexts(root).contains(app.getString(R.string.enjoy_app_qst)))
        clickText(root, app.getString(R.string.enjoy_app_ans_positive))
        assertTrue(visibleTexts(root).contains(app.getString(R.string.enjoy_app_qst_positive)))
        clickText(root, app.getString(R.string.enjoy_app_ans_positive_rate_yes))
        assertEquals(store.data, generateSequence { shadowOf(app).nextStartedActivity }.first().data)
        assertTrue(shadowOf(overlay).isStoppedBySelf)
        assertFalse(koin<FeedbackRepo>().shouldShowRateDialog())
    }

    @Test
    fun ratePromptDeclinedTwiceIsConsumedWithoutLeavingTheChat() {
        val (overlay, root) = openOverlayAfterSends(3)
        clickText(root, app.getString(R.string.enjoy_app_ans_negative))
        assertTrue(visibleTexts(root).contains(app.getString(R.string.enjoy_app_qst_negative)))
        clickText(root, app.getString(R.string.enjoy_app_ans_positive_rate_no))
        assertEquals(View.GONE, root.findViewById<View>(R.id.zone_rate_us).visibility)
        assertFalse(shadowOf(overlay).isStoppedBySelf)
        assertFalse(koin<FeedbackRepo>().shouldShowRateDialog())
    }

    @Test
    fun sharePromptOpensTheShareLink() {
        koin<SharedPreferenceUtil>().setBoolean("IS_APP_RATE_CONSUMED_KEY", true)
        val (_, root) = openOverlayAfterSends(25)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.zone_share).visibility)
        root.findViewById<View>(R.id.btn_share_positive).performClick()
        assertEquals(app.getString(R.string.share_link), generateSequence { shadowOf(app).nextStartedActivity }.first().dataString)
        assertFalse(koin<FeedbackRepo>().shouldShowShareDialog())
    }
}
