package co.torvoro.translator

import android.app.Activity
import android.content.Intent
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.generativelanguage.GenerativeLanguageStub

/**
 * The README's start command (not part of the test run): starts the app as Android would, from
 * App and the manifest's launcher activity, with the API pointed at the local stand-in, follows
 * the screens it opens and prints each one with its visible texts.
 */
class StartApp : AppTestBase() {

    @Test
    fun start() {
        val server = GenerativeLanguageStub.start()
        pointApiAt(GenerativeLanguageStub.baseUrl(server))
        try {
            var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
            while (intent != null) {
                val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
                val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
                idle()
                if (!activity.isFinishing) {
                    println("screen: ${activityClass.simpleName}")
                    visibleTexts(activity.window.decorView).forEach { println("  $it") }
                }
                intent = shadowOf(activity).nextStartedActivity
            }
        } finally {
            server.stop(0)
        }
    }
}
