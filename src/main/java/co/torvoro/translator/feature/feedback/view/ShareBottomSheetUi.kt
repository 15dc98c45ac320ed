/*
 * Shows a share prompt inside a given parent view when FeedbackRepo allows it, logs the view and
 * each tap to Firebase Analytics, and saves the user's choice in the repo. init must run first,
 * because it sets the view, close callback and analytics fields that the other methods read, and
 * then runs the check. A positive tap opens the share link in another app and marks sharing
 * consumed. A negative tap saves the interaction time and hides the prompt.
 */
package co.torvoro.translator.feature.feedback.view

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import co.torvoro.translator.R
import co.torvoro.translator.feature.base.customLogAction
import co.torvoro.translator.feature.base.view.clickWithDebounce
import co.torvoro.translator.feature.base.view.gone
import co.torvoro.translator.feature.base.view.visible
import co.torvoro.translator.feature.custom_chat.view.DrawOverButtonService
import co.torvoro.translator.feature.feedback.repo.FeedbackRepo
import co.torvoro.translator.util.helper.MyLogs
import co.torvoro.translator.util.helper.ResUtil
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

private val TAG = ShareBottomSheetUi::class.qualifiedName

class ShareBottomSheetUi : KoinComponent{

    private val mResUtil: ResUtil by inject()
    private val mFeedbackRepo: FeedbackRepo by inject()

    private lateinit var mParentView: View
    private lateinit var mCloseChatUiCallback: () -> Unit
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics

    companion object {
        private const val KEY_SCREEN_NAME = "custom_bottom_sheet"
        private const val KEY_ACTION_SHOW_SHARE_DIALOG = "share_sheet_view"
        private const val KEY_ACTION_SHARE_POSITIVE_TAP = "share_sheet_share_tap"
        private const val KEY_ACTION_SHARE_NEGATIVE_TAP = "share_sheet_not_now_tap"
    }

    fun init(view: View, closeChatUiCallback: () -> Unit){
        mParentView = view
        mCloseChatUiCallback = closeChatUiCallback
        mFirebaseAnalytics = Firebase.analytics
        decideShowDialog()
    }

    /**
     * This is public so the check can be repeated. If it runs before init and the repo returns
     * true, showShareDialog reads unset lateinit fields and throws.
     */
    fun decideShowDialog(){
           if(mFeedbackRepo.shouldShowShareDialog()) showShareDialog()
    }

    private fun showShareDialog(){
        mParentView.findViewById<View>(R.id.zone_share).visible()
        // Log
        mFirebaseAnalytics.customLogAction(KEY_SCREEN_NAME, KEY_ACTION_SHOW_SHARE_DIALOG)
        // Handle positive action
        mParentView.findViewById<TextView>(R.id.btn_share_positive).clickWithDebounce {
            mFirebaseAnalytics.customLogAction(KEY_SCREEN_NAME, KEY_ACTION_SHARE_POSITIVE_TAP)
            launchShareExternalLink()
            // This runs after the launch attempt, so sharing is marked consumed even when
            // launchShareExternalLink caught an exception.
            mFeedbackRepo.setShareConsumed()
        }
        // Handle negative action
        mParentView.findViewById<TextView>(R.id.btn_share_negative).clickWithDebounce {
            mFirebaseAnalytics.customLogAction(KEY_SCREEN_NAME, KEY_ACTION_SHARE_NEGATIVE_TAP)
            mFeedbackRepo.setShareInteractionTime()
            mParentView.findViewById<View>(R.id.zone_share).gone()
        }
    }

    /**
     * Launch share external link
     *
     * Dispatches an ACTION_VIEW Intent
     */
    private fun launchShareExternalLink(){
        val context = mParentView.context
        val url = mResUtil.getStringRes(R.string.share_link)
        val intent = Intent(Intent.ACTION_VIEW)
        try{
            intent.data = Uri.parse(url)
            // NEW_TASK lets startActivity succeed when the view's context is not an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The chat UI closes before startActivity, so it stays closed even if the launch
            // throws.
            mCloseChatUiCallback()
            context.startActivity(intent)
            // The hide broadcast goes out only when startActivity returned without throwing.
            context.sendBroadcast(Intent(DrawOverButtonService.HIDE_BUTTON_ACTION))
        }catch (e: Exception){
            // Any failure, such as ActivityNotFoundException when no app handles the URL, is
            // logged and swallowed.
            MyLogs.LOG(TAG.toString(), "launchShareExternalLink", e.message.toString())
        }
    }
}
