/*
 * Drives the onboarding and language screens under Robolectric and checks where each one leads.
 * Activities are built with buildActivity().setup(). Permissions are set with grantPermissions.
 * Saved settings are read back through the koin-provided repos. Started intents are read with
 * started() or the shadow's for-result record. Results are fed back with receiveResult to test
 * both the OK and the cancelled branches. The language list is laid out by hand so that its rows
 * are bound and can be clicked or read.
 */
package co.torvoro.translator

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.torvoro.translator.feature.custom_chat.view.DrawOverChatUiService
import co.torvoro.translator.feature.language_selection.view.ActivitySelectLanguage
import co.torvoro.translator.feature.onboarding.view.PermissionsActivity
import co.torvoro.translator.feature.onboarding.view.WelcomeActivity
import co.torvoro.translator.feature.payment.PaywallActivity
import co.torvoro.translator.feature.settings.repo.SettingsRepo
import co.torvoro.translator.feature.settings.view.SettingsActivity
import co.torvoro.translator.feature.splash.view.SplashActivity
import co.torvoro.translator.feature.translation.data.local.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ScreensTest : AppTestBase() {

    private fun Activity.view(id: Int): View = findViewById(id)

    @Test
    fun splashRoutesBySavedLanguageAndPermissions() {
        koin<SettingsRepo>().setMyLanguageKey("es")
        grantPermissions(overlay = true, accessibility = false)
        val toPermissions = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(PermissionsActivity::class.java.name, toPermissions.started()!!.component!!.className)

        grantPermissions()
        val toSettings = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(SettingsActivity::class.java.name, toSettings.started()!!.component!!.className)
        assertTrue(toSettings.isFinishing)
    }

    @Test
    fun welcomeShowsTermsLinksOpensPaywallAndSavesTheChosenLanguage() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // Lets posted work run, which is when the welcome screen opens the paywall.
        idle()
        val paywall = welcome.started()!!
        assertEquals(PaywallActivity::class.java.name, paywall.component!!.className)

        val terms = welcome.view(R.id.terms_and_conditions_tv) as TextView
        // The terms text is a Spanned that carries two clickable spans; the second one opens the
        // privacy address as the data of the started intent.
        val spans = (terms.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        assertEquals(2, spans.size)
        spans[1].onClick(terms)
        assertEquals("https://app.example/privacy", welcome.started()!!.dataString)

        welcome.view(R.id.btn_select_language).performClick()
        // The language button starts the selection for a result with request code 111, which is
        // the code used when the results are fed back below.
        val forResult = shadowOf(welcome).nextStartedActivityForResult
        assertEquals(111, forResult.requestCode)
        assertEquals(ActivitySelectLanguage::class.java.name, forResult.intent.component!!.className)
        assertEquals(forResult.intent, welcome.started())

        // A cancelled result starts nothing and saves nothing. An OK result saves both the key and
        // the name from the extras and moves on to PermissionsActivity.
        shadowOf(welcome).receiveResult(forResult.intent, Activity.RESULT_CANCELED, Intent())
        assertNull(welcome.started())
        shadowOf(welcome).receiveResult(forResult.intent, Activity.RESULT_OK, Intent()
            .putExtra(ActivitySelectLanguage.SELECT_LANGUAGE_KEY_KEY, "fr")
            .putExtra(ActivitySelectLanguage.SELECT_LANGUAGE_NAME_KEY, "French"))
        assertEquals("fr", koin<SettingsRepo>().getMyLanguageKey())
        assertEquals("French", koin<SettingsRepo>().getMyLanguageName())
        assertEquals(PermissionsActivity::class.java.name, welcome.started()!!.component!!.className)
    }

    /**
     * Measures and lays out the list at 480 by 4000 pixels so that the RecyclerView binds its view
     * holders. Without a layout pass, findViewHolderForAdapterPosition and visibleTexts find no
     * rows. It is called again after each filter change.
     */
    private fun languages(activity: Activity): RecyclerView = (activity.view(R.id.rv_items) as RecyclerView).also {
        it.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        it.layout(0, 0, 480, 4000)
    }

    @Test
    fun languageSelectionFiltersAndReturnsTheChoice() {
        val intent = ActivitySelectLanguage.getIntent(app, "Pick one")
        val activity = Robolectric.buildActivity(ActivitySelectLanguage::class.java, intent).setup().get()
        assertTrue(visibleTexts(activity.window.decorView).contains("Pick one"))
        val list = languages(activity)
        // The unfiltered list holds 45 languages.
        assertEquals(45, list.adapter!!.itemCount)

        val search = activity.view(R.id.et_search) as EditText
        search.setText("zzz")
        assertEquals(0, list.adapter!!.itemCount)
        // The search matches native names as well: "españ" leaves one row, showing its English and
        // native names.
        search.setText("españ")
        // Lays the list out again so that the filtered row is bound before its texts are read.
        languages(activity)
        assertEquals(listOf("Spanish", "Español"), visibleTexts(list))

        // Clicking the only row returns RESULT_OK with its key "es" and closes the screen. The
        // back button on a second instance returns RESULT_CANCELED.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("es", shadowOf(activity).resultIntent.getStringExtra(ActivitySelectLanguage.SELECT_LANGUAGE_KEY_KEY))
        assertTrue(activity.isFinishing)

        val cancelled = Robolectric.buildActivity(ActivitySelectLanguage::class.java, intent).setup().get()
        cancelled.view(R.id.btn_back_wrapper).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).resultCode)
    }

    @Test
    fun languageSelectionForAContactSavesItAndReopensTheChatOverlay() {
        // The third argument puts the screen in contact mode for the chat with that hash.
        val intent = ActivitySelectLanguage.getIntent(app, "Ana's language", "hash-ana")
        val activity = Robolectric.buildActivity(ActivitySelectLanguage::class.java, intent).setup().get()
        // Position 1 of the unfiltered list is Arabic. Choosing it restarts the chat overlay
        // service and finishes the screen.
        languages(activity).findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        assertEquals(DrawOverChatUiService::class.java.name, nextStartedService()!!.component!!.className)
        assertTrue(activity.isFinishing)
        val dao = koin<AppDatabase>().contactLanguageDao()
        // The contact language is written to the database in the background, so the test polls
        // until the row appears before reading its name.
        waitUntil { runBlocking { dao.getContactLanguage("hash-ana") } != null }
        assertEquals("Arabic", runBlocking { dao.getContactLanguage("hash-ana") }!!.langName)

        val cancelled = Robolectric.buildActivity(ActivitySelectLanguage::class.java, intent).setup().get()
        // Backing out in contact mode saves nothing here but still restarts the overlay service.
        cancelled.onBackPressed()
        assertEquals(DrawOverChatUiService::class.java.name, nextStartedService()!!.component!!.className)
        assertTrue(cancelled.isFinishing)
    }

    @Test
    fun permissionStepsOpenTheSystemSettingsAndMoveOnOnceGranted() {
        // With neither permission granted, the screen starts at the draw-over step.
        grantPermissions(overlay = false, accessibility = false)
        val activity = Robolectric.buildActivity(PermissionsActivity::class.java).setup().get()
        assertTrue(visibleTexts(activity.window.decorView).contains(app.getString(R.string.draw_over_step_title)))

        activity.view(R.id.btn_enable_draw_over).performClick()
        val overlaySettings = activity.started()!!
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlaySettings.action)
        grantPermissions(overlay = true, accessibility = false)
        // The result code is RESULT_CANCELED, yet the screen moves to the accessibility step,
        // because it checks the real permission once the settings screen returns.
        shadowOf(activity).receiveResult(overlaySettings, Activity.RESULT_CANCELED, null)
        idle()
        assertTrue(visibleTexts(activity.window.decorView).contains(app.getString(R.string.accessibility_step_title)))

        activity.view(R.id.btn_enable_accessibility).performClick()
        val accessibilitySettings = activity.started()!!
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, accessibilitySettings.action)
        // With every permission granted, returning from accessibility settings opens
        // SettingsActivity.
        grantPermissions()
        shadowOf(activity).receiveResult(accessibilitySettings, Activity.RESULT_CANCELED, null)
        assertEquals(SettingsActivity::class.java.name, activity.started()!!.component!!.className)
    }

    @Test
    fun permissionStepsSayPermissionNeededOnceOnboardingPassed() {
        grantPermissions(overlay = false, accessibility = false)
        // Once onboarding has passed, a missing permission gives the permission_needed title
        // instead of the step title.
        koin<SettingsRepo>().setOnboardingPassed(true)
        val activity = Robolectric.buildActivity(PermissionsActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.permission_needed), (activity.view(R.id.tv_step_title) as TextView).text.toString())
    }
}
