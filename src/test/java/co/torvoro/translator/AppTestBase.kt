package co.torvoro.translator

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import co.torvoro.translator.feature.custom_chat.service.ChatAccessibilityService
import co.torvoro.translator.feature.translation.data.local.AppDatabase
import co.torvoro.translator.feature.translation.data.remote.RestClient
import com.adapty.Adapty
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSettings

/**
 * Does the host's part around each test: Firebase's init provider as Android starts it, and the
 * process-wide state (Koin, the database instance, Firebase, the billing stand-in, the API's
 * address) reset after.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {

    protected val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startHostParts() {
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "${app.packageName}.firebaseinitprovider")
    }

    @After
    fun resetProcessState() {
        stopKoin()
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        FirebaseApp.clearInstancesForTest()
        Adapty.setPremiumForTest(false)
        System.clearProperty(RestClient.BASE_URL_PROPERTY)
    }

    /** Points the app's API client at this server for the rest of the test. */
    protected fun pointApiAt(url: String) {
        System.setProperty(RestClient.BASE_URL_PROPERTY, url)
    }

    /** Runs the main looper, letting background work finish, until the condition holds. */
    protected fun waitUntil(condition: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not met in time")
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The next service that the app's own code started; the analytics SDK starts its own at any time. */
    protected fun nextStartedService(): Intent? = generateSequence { shadowOf(app).nextStartedService }
        .firstOrNull { it.component?.className?.startsWith("com.google.android.gms.") != true }

    protected inline fun <reified T : Any> koin(): T = KoinJavaComponent.get(T::class.java)

    /** The overlay permission and the accessibility service, as the user grants them. */
    protected fun grantPermissions(overlay: Boolean = true, accessibility: Boolean = true) {
        ShadowSettings.setCanDrawOverlays(overlay)
        Settings.Secure.putString(
            app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            if (accessibility) "${app.packageName}/${ChatAccessibilityService::class.java.name}" else ""
        )
    }

    /** The active network: Wi-Fi when online, one with no transport when offline. */
    protected fun setOnline(online: Boolean) {
        val manager = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }
}

/** The next activity that this one started, if any. */
fun Activity.started(): Intent? = shadowOf(this).nextStartedActivity

/** The texts of the visible TextViews (buttons included) under a view, in layout order. */
fun visibleTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
    else -> emptyList()
}

/** Clicks the first visible view under root whose text is the given one. */
fun clickText(root: View, text: String) {
    fun find(view: View): View? = when {
        view is TextView && view.text.toString() == text && view.isShown -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }
    find(root)!!.performClick()
}
