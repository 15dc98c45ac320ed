package co.torvoro.translator.feature.base.view

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import co.torvoro.translator.feature.base.customLogScreen
import co.torvoro.translator.util.helper.MyLogs
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

open class BaseActivity : AppCompatActivity() {

    protected lateinit var firebaseAnalytics: FirebaseAnalytics

    protected fun logScreenName(screenName: String, screenClass: String) {
        // firebaseAnalytics is lateinit and set only on the first screen log; reading it earlier
        // throws UninitializedPropertyAccessException.
        if (!::firebaseAnalytics.isInitialized) {
            MyLogs.LOG("BaseActivity", "logScreenName", "init analytics")
            firebaseAnalytics = Firebase.analytics
        }
        firebaseAnalytics.customLogScreen(
            screenName = screenName,
            screenClass = screenClass
        )
    }

    protected fun goToLink(link: String) {
        // startActivity throws ActivityNotFoundException if no app handles this link.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        startActivity(intent)
    }

}
