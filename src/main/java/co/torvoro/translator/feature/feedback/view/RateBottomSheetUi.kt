/*
 * Shows a rating prompt inside a parent view when the feedback repository allows it, as a
 * three-state flow. The first state asks whether the user enjoys the app. A like leads to a
 * request for a store rating, and a dislike leads to a request for feedback by e-mail. Every
 * screen and tap is logged to Firebase Analytics under one screen name, and the repository records
 * whether the prompt is finished or only postponed. init must run first, because showing the
 * prompt reads the view and the analytics instance that init stores.
 */
package co.torvoro.translator.feature.feedback.view

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import co.torvoro.translator.R
import co.torvoro.translator.feature.base.customLogAction
import co.torvoro.translator.feature.base.view.clickWithDebounce
import co.torvoro.translator.feature.base.view.gone
import co.torvoro.translator.feature.base.view.visible
import co.torvoro.translator.feature.custom_chat.view.DrawOverButtonService
import co.torvoro.translator.feature.feedback.data.RateUsState
import co.torvoro.translator.feature.feedback.repo.FeedbackRepo
import co.torvoro.translator.util.helper.MyLogs
import co.torvoro.translator.util.helper.ResUtil
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * qualifiedName is nullable, which is why the log call turns TAG into a string with toString().
 */
private val TAG = RateBottomSheetUi::class.qualifiedName

/**
 * Implements KoinComponent so the by inject delegates below can resolve ResUtil and FeedbackRepo
 * from Koin.
 */
class RateBottomSheetUi : KoinComponent {

    /**
     * Every analytics event pairs KEY_SCREEN_NAME with one of the action names below: one view
     * event per state and one tap event per button in each state.
     */
    companion object {
        // screen name
        private const val KEY_SCREEN_NAME = "custom_bottom_sheet"

        // action name
        private const val KEY_ACTION_SHOW_RATE_DIALOG = "rating_prompt_enjoying_app_view"
        private const val KEY_ACTION_SHOW_RATE_DIALOG_POSITIVE = "rating_prompt_enjoying_app_positive_view"
        private const val KEY_ACTION_SHOW_RATE_DIALOG_NEGATIVE = "rating_prompt_enjoying_app_negative_view"
        private const val KEY_ACTION_RATE_POSITIVE_TAP = "rating_prompt_enjoying_app_like_tap"
        private const val KEY_ACTION_RATE_NEGATIVE_TAP = "rating_prompt_enjoying_app_dislike_tap"
        private const val KEY_ACTION_RATE_ASK_NEGATIVE_TAP = "rating_prompt_enjoying_app_negative_feedback_tap"
        private const val KEY_ACTION_RATE_ASK_NEGATIVE_NO_THX_TAP = "rating_prompt_enjoying_app_negative_no_thanks_tap"
        private const val KEY_ACTION_RATE_ASK_POSITIVE_TAP = "rating_prompt_enjoying_app_positive_rating_tap"
        private const val KEY_ACTION_RATE_ASK_POSITIVE_NOT_NOW_TAP = "rating_prompt_enjoying_app_positive_not_now_tap"
    }

    /**
     * The three lateinit fields are set only by init, and reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mParentView: View
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    private lateinit var mCloseChatUiCallback: () -> Unit
    /**
     * Both dependencies are resolved lazily from Koin on first access.
     */
    private val mResUtil by inject<ResUtil>()
    private val mFeedbackRepo by inject<FeedbackRepo>()

    fun init(
        view: View,
        closeChatUiCallback: () -> Unit,
    ) {
        mParentView = view
        mCloseChatUiCallback = closeChatUiCallback
        mFirebaseAnalytics = Firebase.analytics
        // The decision runs right after the fields are stored, so the prompt can appear as soon as
        // the view is attached.
        decideShowDialog()
    }

    /**
     * Public so callers can re-check later, but when the repository says no, it returns without
     * hiding a zone that is already visible.
     */
    fun decideShowDialog() {
        if (mFeedbackRepo.shouldShowRateDialog()) {
            showRateDialog()
        }
    }

    private fun showRateDialog() {
        val rateUsZone = mParentView.findViewById<View>(R.id.zone_rate_us)
        rateUsZone.visible()
        // Every flow starts at ASK_ENJOY_APP, whatever state a previous showing ended in.
        loadRateUsContent(RateUsState.ASK_ENJOY_APP)
    }

    /**
     * Re-finds the views, rewrites the title and both button labels, and sets new click handlers
     * on the same two buttons. Each transition is another call from inside a handler. For example,
     * tapping like calls this with ASK_FOR_POSITIVE_RATE, after which the positive button opens
     * the store instead of advancing.
     */
    private fun loadRateUsContent(
        rateUsState: RateUsState
    ) {
        val rateUsZone = mParentView.findViewById<RelativeLayout>(R.id.zone_rate_us)
        val rateUsTitle = mParentView.findViewById<TextView>(R.id.tv_rate_title)
        val rateUsPositive = mParentView.findViewById<TextView>(R.id.btn_rate_positive)
        val rateUsNegative = mParentView.findViewById<TextView>(R.id.btn_rate_negative)
        when (rateUsState) {
            RateUsState.ASK_ENJOY_APP -> {
                mFirebaseAnalytics.customLogAction(KEY_SCREEN_NAME, KEY_ACTION_SHOW_RATE_DIALOG)
                rateUsTitle.text = mResUtil.getStringRes(R.string.enjoy_app_qst)
                rateUsPositive.text = mResUtil.getStringRes(R.string.enjoy_app_ans_positive)
                rateUsNegative.text = mResUtil.getStringRes(R.string.enjoy_app_ans_negative)
                rateUsPositive.clickWithDebounce {
                    mFirebaseAnalytics.customLogAction(KEY_SCREEN_NAME, KEY_ACTION_RATE_POSITIVE_TAP)
                    loadRateUsContent(RateUsState.ASK_FOR_POSITIVE_RATE)
                }
                rateUsNegative.clickWithDebounce {
                    mFirebaseAnalytics.customLogAction(KEY_SCREEN_NAME, KEY_ACTION_RATE_NEGATIVE_TAP)
                    loadRateUsContent(RateUsState.ASK_FOR_NEGATIVE_FEEDBACK)
                }
            }
            RateUsState.ASK_FOR_POSITIVE_RATE -> {
                mFirebaseAnalytics.customLogAction(KEY_SCREEN_NAME, KEY_ACTION_SHOW_RATE_DIALOG_POSITIVE)
                rateUsTitle.text = mResUtil.getStringRes(R.string.enjoy_app_qst_positive)
                rateUsPositive.text = mResUtil.getStringRes(R.string.enjoy_app_ans_positive_rate_yes)
                rateUsNegative.text = mResUtil.getStringRes(R.string.enjoy_app_ans_positive_rate_later)
                rateUsPositive.clickWithDebounce {
                    mFirebaseAnalytics.customLogAction(KEY_SCREEN_NAME, KEY_ACTION_RATE_ASK_POSITIVE_TAP)
                    // Marks the prompt as consumed before leaving the app, so the repository's
                    // later checks see the rating as done.
                    mFeedbackRepo.setRateConsumed()
                    // launchGooglePlayApp calls the same callback again before starting the
                    // activity.
                    mCloseChatUiCallback()
                    launchGooglePlayApp()
                }
                rateUsNegative.clickWithDebounce {
                    mFirebaseAnalytics.customLogAction(KEY_SCREEN_NAME, KEY_ACTION_RATE_ASK_POSITIVE_NOT_NOW_TAP)
                    // This is the only exit that records an interaction time instead of consuming
                    // the prompt, so the repository can offer the prompt again later.
                    mFeedbackRepo.setRateInteractionTime()
                    rateUsZone.gone()
                }
            }
            RateUsState.ASK_FOR_NEGATIVE_FEEDBACK -> {
                mFirebaseAnalytics.customLogAction(KEY_SCREEN_NAME, KEY_ACTION_SHOW_RATE_DIALOG_NEGATIVE)
                rateUsTitle.text = mResUtil.getStringRes(R.string.enjoy_app_qst_negative)
                rateUsPositive.text = mResUtil.getStringRes(R.string.enjoy_app_ans_positive_rate_yes)
                rateUsNegative.text = mResUtil.getStringRes(R.string.enjoy_app_ans_positive_rate_no)
                rateUsPositive.clickWithDebounce {
                    mFirebaseAnalytics.customLogAction(KEY_SCREEN_NAME, KEY_ACTION_RATE_ASK_NEGATIVE_TAP)
                    mFeedbackRepo.setRateConsumed()
                    mCloseChatUiCallback()
                    launchFeedbackEmail()
                }
                rateUsNegative.clickWithDebounce {
                    mFirebaseAnalytics.customLogAction(KEY_SCREEN_NAME, KEY_ACTION_RATE_ASK_NEGATIVE_NO_THX_TAP)
                    // Declining feedback still consumes the prompt, the same as sending it.
                    mFeedbackRepo.setRateConsumed()
                    rateUsZone.gone()
                }
            }
            else -> {

            }
        }
    }

    /**
     * Opens the Play Store web listing. If no activity can handle the link, it shows a generic
     * error toast. Any exception is caught and only logged.
     */
    private fun launchGooglePlayApp() {
        val ctx = mParentView.context
        val intent = Intent(Intent.ACTION_VIEW)
        try {
            val dataUri = "https://play.google.com/store/apps/details?id=co.torvoro.translator_for_wsp"
            intent.data = Uri.parse(dataUri)
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the view's context is not an
            // Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // resolveActivity returns null when no installed app handles the intent, and that case
            // leads to the toast instead of a crash.
            if (intent.resolveActivity(ctx.packageManager) != null) {
                mCloseChatUiCallback()
                ctx.startActivity(intent)
                // After the external app starts, a broadcast asks DrawOverButtonService to hide
                // its floating button.
                ctx.sendBroadcast(Intent(DrawOverButtonService.HIDE_BUTTON_ACTION))
            } else
                Toast.makeText(
                    ctx,
                    mResUtil.getStringRes(R.string.txt_base_error),
                    Toast.LENGTH_LONG
                ).show()
        } catch (e: Exception) {
            MyLogs.LOG(TAG.toString(), "launchGooglePlayApp", e.message.toString())
        }
    }

    /**
     * Unlike launchGooglePlayApp, no try/catch wraps this method, so an exception from
     * startActivity reaches the click handler.
     */
    private fun launchFeedbackEmail() {
        // compose a support e-mail from the string resources
        val intent = Intent(Intent.ACTION_SEND)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.data = Uri.parse(mResUtil.getStringRes(R.string.email_data_uri))
        intent.type = mResUtil.getStringRes(R.string.email_mime_type)
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mResUtil.getStringRes(R.string.support_email_address)))
        intent.putExtra(Intent.EXTRA_SUBJECT, mResUtil.getStringRes(R.string.support_email_subject))
        val ctx = mParentView.context
        // The callback, the activity launch and the broadcast follow the same order as in
        // launchGooglePlayApp, and the toast is the same fallback.
        if (intent.resolveActivity(ctx.packageManager) != null) {
            mCloseChatUiCallback()
            ctx.startActivity(intent)
            ctx.sendBroadcast(Intent(DrawOverButtonService.HIDE_BUTTON_ACTION))
        } else
            Toast.makeText(
                ctx,
                mResUtil.getStringRes(R.string.txt_base_error),
                Toast.LENGTH_LONG
            ).show()
    }
}
