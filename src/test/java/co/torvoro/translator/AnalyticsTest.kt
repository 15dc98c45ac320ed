package co.torvoro.translator

import android.util.Log
import co.torvoro.translator.feature.base.customLogAction
import co.torvoro.translator.feature.onboarding.view.WelcomeActivity
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog

class AnalyticsTest : AppTestBase() {

    /** What the analytics SDK reports, at its verbose level, of the screen views it receives. */
    private fun screenViews() = ShadowLog.getLogsForTag("FA").map { it.msg }.filter { it.startsWith("Logging screen view") }

    @Test
    fun screenViewsAndActionsReachTheAnalyticsSdk() {
        ShadowLog.setLoggable("FA", Log.VERBOSE)
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        FirebaseAnalytics.getInstance(app).customLogAction("custom_chat_screen", "chat_view_send_tap")
        waitUntil { screenViews().size >= 2 }
        assertTrue(screenViews().first().endsWith("welcome_screen, WelcomeActivity"))
        assertTrue(screenViews().any { "custom_chat_screen" in it })
    }
}
