/*
 * Tests the settings screen and the paywall under Robolectric. These tests cover the credit,
 * premium and no-credit layouts, the translation toggle with its toasts and ongoing notification,
 * the language row, and the contact email. The paywall tests cover the broadcasts that hide and
 * show the floating button. Credits start at five on the first read, and Adapty reports unpaid
 * unless setPremiumForTest is called. Settings loads its state in the background, so each test
 * opens the screen through openSettings, which waits for the toggle to be wired up. Started
 * intents are drained with generateSequence over started(), which stops at the first null.
 */
package co.torvoro.translator

import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import co.torvoro.translator.feature.custom_chat.service.ServiceNotificationUtil
import co.torvoro.translator.feature.custom_chat.view.DrawOverButtonService
import co.torvoro.translator.feature.language_selection.view.ActivitySelectLanguage
import co.torvoro.translator.feature.onboarding.view.PermissionsActivity
import co.torvoro.translator.feature.payment.PaywallActivity
import co.torvoro.translator.feature.settings.repo.SettingsRepo
import co.torvoro.translator.feature.settings.view.SettingsActivity
import com.adapty.Adapty
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SettingsTest : AppTestBase() {

    /**
     * A getter, so every read asks the shadow NotificationManager again and sees the current
     * notifications.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    private fun openSettings(): SettingsActivity {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The toggle gets its click listener only after the background load finishes, so clicks
        // made before then would do nothing.
        waitUntil { activity.findViewById<View>(R.id.translate_whatsapp_cb).hasOnClickListeners() }
        return activity
    }

    private fun SettingsActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun creditsShowAndTheToggleIsSavedWithToastAndNotification() {
        grantPermissions()
        val activity = openSettings()
        assertTrue(koin<SettingsRepo>().isOnboardingPassed())
        assertTrue(activity.shown(R.id.has_credits_layout))
        // A new user reads five credits, and the label formats that count. Opening the screen also
        // starts the paywall with the onboarding placement.
        assertEquals(app.getString(R.string.has_credits_label, "5"), activity.findViewById<TextView>(R.id.has_credits_title_label).text)
        assertEquals("onboarding", activity.started()!!.getStringExtra("placement"))

        // While translation is off, the open button only shows a toast asking to enable the
        // translator.
        activity.findViewById<View>(R.id.btn_open_disabled).performClick()
        assertEquals(app.getString(R.string.enable_translator_text), ShadowToast.getTextOfLatestToast())

        // Turning translation on saves the flag, shows a toast, reveals the open button and posts
        // one ongoing notification.
        activity.findViewById<View>(R.id.translate_whatsapp_layout).performClick()
        assertTrue(koin<SettingsRepo>().isTranslationOn())
        assertEquals(app.getString(R.string.translate_enabled), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.shown(R.id.btn_open_enabled))
        assertEquals(1, notifications.size)

        // Registers a launcher activity under the target package, so the open button can resolve a
        // launch intent for it.
        val messenger = ComponentName(SettingsActivity.TARGET_APP_ID, "Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(messenger)
        shadowOf(app.packageManager).addIntentFilterForActivity(messenger,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        activity.findViewById<View>(R.id.btn_open_enabled).performClick()
        // Drains every started intent and keeps the last one, which is the launch of the target
        // app.
        assertEquals(messenger, generateSequence { activity.started() }.last().component)

        // Turning translation off again removes the notification.
        activity.findViewById<View>(R.id.translate_whatsapp_cb).performClick()
        assertFalse(koin<SettingsRepo>().isTranslationOn())
        assertEquals(app.getString(R.string.translate_disabled), ShadowToast.getTextOfLatestToast())
        assertEquals(0, notifications.size)
    }

    @Test
    fun withoutCreditsOrPermissionsTheToggleLeadsElsewhere() {
        grantPermissions(accessibility = false)
        val activity = openSettings()
        // Discards the paywall intent started when the screen opened, so the next started()
        // returns the toggle's intent.
        activity.started()
        // With accessibility missing, the toggle opens PermissionsActivity and leaves translation
        // off.
        activity.findViewById<View>(R.id.translate_whatsapp_cb).performClick()
        assertEquals(PermissionsActivity::class.java.name, activity.started()!!.component!!.className)
        assertFalse(koin<SettingsRepo>().isTranslationOn())

        // At zero credits the screen shows the no-credit layout and opens the paywall with the
        // expired_credits placement. The toggle stays unchecked and opens the paywall again.
        runBlocking { koin<SettingsRepo>().setUserCredits(0) }
        val noCredits = openSettings()
        assertTrue(noCredits.shown(R.id.no_credit_layout))
        assertFalse(noCredits.shown(R.id.has_credits_layout))
        assertEquals("expired_credits", noCredits.started()!!.getStringExtra("placement"))
        noCredits.findViewById<CheckBox>(R.id.translate_whatsapp_cb).performClick()
        idle()
        assertFalse(noCredits.findViewById<CheckBox>(R.id.translate_whatsapp_cb).isChecked)
        assertEquals(PaywallActivity::class.java.name, noCredits.started()!!.component!!.className)
    }

    @Test
    fun premiumShowsThePremiumBoxAndTurnsTheTranslatorOn() {
        grantPermissions()
        // With premium active, the premium box replaces the credits box and the toggle starts
        // checked.
        Adapty.setPremiumForTest(true)
        val activity = openSettings()
        assertTrue(activity.shown(R.id.premium_layout))
        assertFalse(activity.shown(R.id.has_credits_layout))
        assertTrue(activity.findViewById<CheckBox>(R.id.translate_whatsapp_cb).isChecked)
    }

    @Test
    fun myLanguageRowOpensTheSelectionAndShowsTheChoice() {
        val activity = openSettings()
        activity.findViewById<View>(R.id.language_selection_layout).performClick()
        // The language row starts ActivitySelectLanguage for a result. An OK result updates the
        // subtitle and saves the key.
        val forResult = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ActivitySelectLanguage::class.java.name, forResult.intent.component!!.className)
        shadowOf(activity).receiveResult(forResult.intent, Activity.RESULT_OK, Intent()
            .putExtra(ActivitySelectLanguage.SELECT_LANGUAGE_KEY_KEY, "de")
            .putExtra(ActivitySelectLanguage.SELECT_LANGUAGE_NAME_KEY, "German"))
        assertEquals("German", activity.findViewById<TextView>(R.id.language_selection_subtitle_tv).text)
        assertEquals("de", koin<SettingsRepo>().getMyLanguageKey())

        activity.findViewById<View>(R.id.contact_us_tv).performClick()
        // Contact us may start other intents first, so the sequence is searched for the first
        // ACTION_SEND. The search throws if none is found before started() returns null.
        val mail = generateSequence { activity.started() }.first { it.action == Intent.ACTION_SEND }
        assertEquals(Intent.ACTION_SEND, mail.action)
        // The address is sent as a string array under EXTRA_EMAIL.
        assertEquals(app.getString(R.string.help_email_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
    }

    @Test
    fun ongoingNotificationIsShownAndRemoved() {
        ServiceNotificationUtil(app).showNotification()
        val notification = notifications.single()
        // The notification must have FLAG_ONGOING_EVENT set, so the user cannot swipe it away.
        assertTrue(notification.flags and android.app.Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(app.getString(R.string.notification_title), shadowOf(notification).contentTitle)
        ServiceNotificationUtil(app).removeNotification()
        assertEquals(0, notifications.size)
    }

    @Test
    fun paywallShowsThePlacementClosesAndTogglesTheFloatingButton() {
        // Coming from the overlay, the paywall sends HIDE_BUTTON_ACTION when it opens. The paywall
        // view shows the placement name and a Close button.
        val fromOverlay = Intent(app, PaywallActivity::class.java).putExtra("placement", "expired_credits").putExtra("from_drawover", true)
        val controller = Robolectric.buildActivity(PaywallActivity::class.java, fromOverlay).setup()
        idle()
        val container = controller.get().findViewById<FrameLayout>(R.id.paywall_container)
        assertEquals(listOf("expired_credits", "Close"), visibleTexts(container))
        assertEquals(DrawOverButtonService.HIDE_BUTTON_ACTION, shadowOf(app).broadcastIntents.last().action)

        // Close finishes the activity, but SHOW_BUTTON_ACTION is sent only after the activity is
        // paused and stopped.
        clickText(container, "Close")
        assertTrue(controller.get().isFinishing)
        controller.pause().stop()
        assertEquals(DrawOverButtonService.SHOW_BUTTON_ACTION, shadowOf(app).broadcastIntents.last().action)

        // Without a placement extra, the paywall falls back to a fixed default placement id.
        val unknown = Robolectric.buildActivity(PaywallActivity::class.java, Intent(app, PaywallActivity::class.java)).setup().get()
        idle()
        assertEquals("20240806_feature_activation", visibleTexts(unknown.findViewById(R.id.paywall_container)).first())
    }
}
