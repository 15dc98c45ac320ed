package co.torvoro.translator.feature.base.view

import androidx.fragment.app.Fragment
import co.torvoro.translator.feature.base.customLogScreen
import co.torvoro.translator.util.helper.MyLogs
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

open class BaseFragment : Fragment() {

    protected lateinit var firebaseAnalytics: FirebaseAnalytics

    protected fun logScreenName(screenName: String, screenClass: String) {
        // As in BaseActivity, firebaseAnalytics is set only on the first logScreenName call, so
        // subclasses must not read it earlier.
        if (!::firebaseAnalytics.isInitialized) {
            MyLogs.LOG("BaseFragment", "logScreenName", "init analytics")
            firebaseAnalytics = Firebase.analytics
        }
        firebaseAnalytics.customLogScreen(
            screenName = screenName,
            screenClass = screenClass
        )
    }

}
