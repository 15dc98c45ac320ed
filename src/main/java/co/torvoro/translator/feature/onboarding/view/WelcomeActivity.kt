/*
 * Runs the onboarding entry screen, showing a language selection button and a terms text with two
 * tappable links while keeping the window in immersive full screen. On creation it asks Adapty for
 * the user's profile and opens the paywall unless an active premium access level is found.
 * Pressing the button starts language selection for a result. A confirmed choice is stored through
 * WelcomeViewModel and opens PermissionsActivity, while a cancel is only logged. The terms text
 * arrives as TermsTextSpannableMeta through the view model's live data, so the links appear only
 * once that value is emitted.
 */
package co.torvoro.translator.feature.onboarding.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager

import androidx.databinding.DataBindingUtil

import co.torvoro.translator.R
import co.torvoro.translator.databinding.ActivityWelcomeBinding
import co.torvoro.translator.feature.base.view.BaseActivity
import co.torvoro.translator.feature.language_selection.view.ActivitySelectLanguage
import co.torvoro.translator.feature.onboarding.data.TermsTextSpannableMeta
import co.torvoro.translator.feature.onboarding.viewmodel.WelcomeViewModel
import co.torvoro.translator.feature.payment.PaywallActivity
import co.torvoro.translator.util.helper.MyLogs

import com.adapty.Adapty
import com.adapty.utils.AdaptyResult
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

import org.koin.androidx.viewmodel.ext.android.viewModel

private val TAG = WelcomeActivity::class.qualifiedName

class WelcomeActivity : BaseActivity() {

    private lateinit var mBinding: ActivityWelcomeBinding

    private val mViewModel: WelcomeViewModel by viewModel()

    companion object {
        private const val SCREEN_NAME = "welcome_screen"
        private val SCREEN_CLASS = WelcomeActivity::class.simpleName!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_welcome)
        firebaseAnalytics = Firebase.analytics

        // The profile lookup is asynchronous, so the paywall may open on top of this screen after
        // the views below are already set up.
        checkForPremium("splash_screen")

        setUpViewsAndListeners()
        onBindViewModel()
    }

    override fun onResume() {
        super.onResume()
        logScreenName(SCREEN_NAME, SCREEN_CLASS)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplied each time the window regains focus, such as after returning from the language
        // or paywall screens, so full screen is restored.
        if (hasFocus)
            hideSystemUI()
    }

    private fun onBindViewModel() {
        // Observed with the activity as lifecycle owner; every emitted value rebuilds the whole
        // spannable text from scratch.
        mViewModel.termsTextSpannableMeta.observe(this) {
            setUpTermsAndConditions(it)
        }
    }
    /**
     * The callback either returns early for an active premium user or falls through to
     * showPaywall. An Error result only logs, so no paywall is shown when the profile cannot be
     * loaded.
     */
    private fun checkForPremium(placement: String) {
        Adapty.getProfile { result ->
            when (result) {
                is AdaptyResult.Success -> {
                    val profile = result.value
                    Log.d("Profile", profile.toString())
                    try {
                        // A missing "premium" key yields null, and null == true is false, so users
                        // without that level fall through to the paywall.
                        if (profile.accessLevels["premium"]?.isActive == true) {
                            return@getProfile
                        }
                    } catch (e: Exception) {
                        // After an exception is logged, execution still continues to showPaywall.
                        Log.d("Profile", e.toString())
                    }
                    showPaywall(placement)
                }
                is AdaptyResult.Error -> {
                    Log.d("Profile", result.error.toString())
                }
            }
        }
    }

    private fun showPaywall(placement: String) {
        val intent = Intent(this, PaywallActivity::class.java)
        // Sent under the "placement" key, which the receiving activity has to read with the same
        // name.
        intent.putExtra("placement", placement)
        startActivity(intent)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // SELECT_LANGUAGE_CODE must match the request code passed when the language button starts
        // the selection screen.
        if (requestCode == ActivitySelectLanguage.SELECT_LANGUAGE_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Either extra is null if data is null or lacks the key; the view model setters
                // receive these nullable values as they are.
                val selectedLanguageKey = data?.getStringExtra(ActivitySelectLanguage.SELECT_LANGUAGE_KEY_KEY)
                val selectedLanguageName = data?.getStringExtra(ActivitySelectLanguage.SELECT_LANGUAGE_NAME_KEY)
                mViewModel.setMyLanguageKey(selectedLanguageKey)
                mViewModel.setMyLanguageName(selectedLanguageName)
                // This activity is not finished here, so pressing Back from PermissionsActivity
                // returns to it.
                startActivity(
                    Intent(this, PermissionsActivity::class.java)
                )
            }
            // Result codes other than OK and CANCELED are ignored without logging.
            if (resultCode == Activity.RESULT_CANCELED)
                MyLogs.LOG(TAG.toString(), "onActivityResult", "eventType: Language selection Cancelled")

        }
    }

    @Suppress("DEPRECATION")
    private fun setUpViewsAndListeners() {
        mBinding.btnSelectLanguage.setOnClickListener {
            startActivityForResult(
                ActivitySelectLanguage.getIntent(
                    this,
                    getString(R.string.language_selection_title)
                ),
                ActivitySelectLanguage.SELECT_LANGUAGE_CODE
            )
        }
    }

    private fun setUpTermsAndConditions(spannableMeta: TermsTextSpannableMeta) {
        val spannableText = SpannableString(spannableMeta.text)
        val clickableSpanTerms = object : ClickableSpan() {
            override fun onClick(widget: View) = goToLink("https://app.example/terms")

            // Replaces the default link styling with the enabled-button color and removes the
            // underline.
            override fun updateDrawState(paint: TextPaint) {
                super.updateDrawState(paint)
                paint.color = getColor(R.color.color_generic_enabled_button)
                paint.isUnderlineText = false
            }
        }

        val clickableSpanPolicy = object : ClickableSpan() {
            override fun onClick(widget: View) = goToLink("https://app.example/privacy")
            override fun updateDrawState(paint: TextPaint) {
                super.updateDrawState(paint)
                paint.color = getColor(R.color.color_generic_enabled_button)
                paint.isUnderlineText = false
            }
        }
        // End indices are exclusive: if the terms phrase occupies characters 20 to 31,
        // startIndexTerms is 20 and endIndexTerms is 32. Indices outside the text, or a start
        // after its end, make setSpan throw IndexOutOfBoundsException.
        spannableText.setSpan(
            clickableSpanTerms,
            spannableMeta.startIndexTerms,
            spannableMeta.endIndexTerms,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableText.setSpan(
            clickableSpanPolicy,
            spannableMeta.startIndexPolicy,
            spannableMeta.endIndexPolicy,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        mBinding.termsAndConditionsTv.text = spannableText
        // A transparent highlight hides the default background flash when a link is tapped.
        mBinding.termsAndConditionsTv.highlightColor = Color.TRANSPARENT
        // Without LinkMovementMethod the TextView does not deliver taps to ClickableSpan.onClick,
        // so neither link would respond.
        mBinding.termsAndConditionsTv.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun hideSystemUI() {
        // Sticky immersive mode: system bars reappear temporarily on swipe.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // getInsetsController may return null; the safe call then skips hiding the bars for
            // this focus change.
            window.insetsController?.apply {
                systemBarsBehavior =
                    WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                hide(WindowInsets.Type.systemBars())
            }
        } else {
            // Before Android R, this uses the deprecated visibility flags; IMMERSIVE_STICKY gives
            // the same swipe-to-reveal behaviour as the newer branch.
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                    // Set the content to appear under the system bars so that the
                    // content doesn't resize when the system bars hide and show.
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            // Hide status bar
                            or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    )
            // Make navigation bar translucent
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
    }
}
