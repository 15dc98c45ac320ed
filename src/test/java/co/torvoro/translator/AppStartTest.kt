package co.torvoro.translator

import android.content.Intent
import co.torvoro.translator.feature.onboarding.view.WelcomeActivity
import co.torvoro.translator.feature.splash.view.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AppStartTest : AppTestBase() {

    @Test
    fun launcherWithNoLanguageSavedLandsOnWelcome() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)

        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(WelcomeActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, next).setup().get()
        assertTrue(visibleTexts(welcome.window.decorView).contains(app.getString(R.string.select_language_button)))
    }
}
