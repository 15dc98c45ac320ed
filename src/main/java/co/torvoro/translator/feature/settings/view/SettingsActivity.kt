/*
 * Runs the translator's settings screen: a switch for the translation service, the user's
 * language, a credits or premium panel, a contact link and a button that opens WhatsApp. Each time
 * the screen is created or resumed, getDBData reads the user's credits on an IO coroutine. It then
 * calls checkForPremium, which asks Adapty for the profile, sets isPremium, may open the paywall,
 * and wires the views and listeners. The credits text and panel are then applied on the main
 * thread. isPremium and userCredits are shared state that the switch listener and setupCreditsView
 * read later.
 */
@file:JvmName("SettingsActivityKt")

package co.torvoro.translator.feature.settings.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import co.torvoro.translator.R
import co.torvoro.translator.databinding.ActivitySettingsBinding
import co.torvoro.translator.feature.base.view.BaseActivity
import co.torvoro.translator.feature.custom_chat.service.ServiceNotificationUtil
import co.torvoro.translator.feature.language_selection.view.ActivitySelectLanguage
import co.torvoro.translator.feature.onboarding.view.PermissionsActivity
import co.torvoro.translator.feature.payment.PaywallActivity
import co.torvoro.translator.feature.settings.repo.SettingsRepo
import co.torvoro.translator.feature.settings.viewmodel.SettingsViewModel
import co.torvoro.translator.util.helper.MyLogs
import co.torvoro.translator.util.helper.PermissionsUtil
import com.adapty.Adapty
import com.adapty.utils.AdaptyResult
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * qualifiedName is nullable, which is why the log calls below use TAG.toString().
 */
val TAG = SettingsActivity::class.qualifiedName

class SettingsActivity : BaseActivity() {
    /**
     * Stays false until an Adapty profile reports an active "premium" access level; an Adapty
     * error leaves the previous value in place.
     */
    private var isPremium: Boolean = false
    private lateinit var mBinding: ActivitySettingsBinding
    private val mViewModel: SettingsViewModel by viewModel()
    private val mSettingsRepo: SettingsRepo by inject()
    /**
     * Comes from SettingsRepo in getDBData; any value of zero or below is treated as having no
     * credits.
     */
    var userCredits: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_settings)
        //analytics
        firebaseAnalytics = Firebase.analytics
        // Only this call passes canRedirect = true, so only this fetch may open the paywall on its
        // own. onResume also runs on first start and fetches a second time without redirecting.
        getDBData(true)
        mViewModel.setOnboardingPassed()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes credits, premium state and the switch when the user returns from the paywall,
        // permissions or language screens.
        getDBData()
        logScreenName(SCREEN_NAME, SCREEN_CLASS)
    }

    /**
     * Writes to views, so it must run on the main thread; getDBData calls it inside
     * withContext(Dispatchers.Main).
     */
    fun setCredits(credits: Int) {
        userCredits = credits
        mBinding.hasCreditsTitleLabel.text =
            getString(R.string.has_credits_label, credits.toString())
        mBinding.hasCreditsDescriptionLabel.text =
            getString(R.string.has_credits_description, credits.toString())
    }

    /**
     * Example: 0 credits selects the "expired_credits" placement, and 5 credits selects
     * "onboarding". checkForPremium only starts the Adapty request and returns, so setCredits and
     * setupCreditsView may run before the profile arrives. setupCreditsView runs again in the
     * callback once isPremium is known.
     */
    private fun getDBData(canRedirect: Boolean = false) {
        CoroutineScope(Dispatchers.IO).launch {
            userCredits = mSettingsRepo.getUserCredits()
            var placementId = "onboarding"
            if (userCredits <= 0) {
                placementId = "expired_credits"
            }
            checkForPremium(placementId, canRedirect)
            withContext(Dispatchers.Main) {
                setCredits(userCredits)
                setupCreditsView()
            }
        }
    }

    /**
     * placementId is used only when the user is not premium and canRedirect is true. Both the
     * success and error branches call setUpViewsAndListeners, so the listeners are attached even
     * when Adapty fails.
     */
    private fun checkForPremium(placementId: String, canRedirect: Boolean = false) {
        Adapty.getProfile { result ->
            if (result is AdaptyResult.Success) {
                val profile = result.value
                Log.d("Profile", profile.toString())
                // verify user's access to premium features
                val isPremium = try {
                    // A missing "premium" key gives null, which fails the == true check below and
                    // counts as not premium.
                    profile.accessLevels["premium"]?.isActive
                } catch (e: Exception) {
                    Log.d("Profile", e.toString())
                    false
                }
                if (isPremium == true) {
                    this.isPremium = true
                } else {
                    this.isPremium = false
                    if (canRedirect) {
                        showPaywall(placementId)
                    }
                }
                setUpViewsAndListeners()
                setupCreditsView()
            } else if (result is AdaptyResult.Error) {
                val error = result.error
                setUpViewsAndListeners()
            }
        }
    }

    private fun showPaywall(placementId: String) {
        val intent = Intent(this, PaywallActivity::class.java)
        intent.putExtra("placement", placementId)
        startActivity(intent)
    }

    /**
     * Works out the switch's starting state and writes it back through applyNewServiceState on
     * every setup. Example: service enabled, no turn-off extra, not premium, 0 credits gives true
     * from the first expression and is then forced to false. A premium user always starts with the
     * service on.
     */
    private fun setUpViewsAndListeners() {
        val isEnabled = mViewModel.isTranslationOn()

        // When this extra is true, a non-premium user starts with the service off even if it was
        // saved as on.
        val isFromAcc = intent.getBooleanExtra(KEY_EXTRA_TURN_OFF, false)
        var state = (isEnabled && !isFromAcc) || isPremium
        if (state && !isPremium && userCredits <= 0) {
            state = false
        }
        applyNewServiceState(state)
        mBinding.translateWhatsappCb.isChecked = state

        // The CheckBox has already flipped its checked state when this runs. With no credits and
        // no premium, the switch is reset to off and the paywall is requested. Otherwise the new
        // state is saved only if hasPermissions passes; if it doesn't, the permissions screen
        // opens instead.
        mBinding.translateWhatsappCb.setOnClickListener { v ->
            if (!isPremium && userCredits <= 0) {
                mBinding.translateWhatsappCb.isChecked = false
                applyNewServiceState(isServiceOn = false, requireToast = false)
                checkForPremium("expired_credits", true)
            } else {
                if (hasPermissions()) {
                    applyNewServiceState((v as CheckBox).isChecked, requireToast = true)
                }
            }
        }

        // Sends row taps through the CheckBox so the same listener and checks apply.
        mBinding.translateWhatsappLayout.setOnClickListener {
            mBinding.translateWhatsappCb.performClick()
        }

        val subtitle = mViewModel.getMyLanguageName()
        mBinding.languageSelectionSubtitleTv.text = subtitle

        mBinding.languageSelectionLayout.setOnClickListener {
            val title = getString(R.string.language_selection_title)
            val intent = ActivitySelectLanguage.getIntent(this@SettingsActivity, title)
            // The request code must match the check in onActivityResult.
            startActivityForResult(intent, ActivitySelectLanguage.SELECT_LANGUAGE_CODE)
        }

        mBinding.contactUsTv.setOnClickListener {
            sendContactMail()
        }
        mBinding.btnOpenEnabled.setOnClickListener { launchWhatsApp() }
        mBinding.btnOpenDisabled.setOnClickListener { showEnableToast() }
        mBinding.noCreditsButton.setOnClickListener {
            showPaywall("expired_credits")
        }
    }

    /**
     * Premium takes priority over credits. Otherwise zero or fewer credits selects "noCredits",
     * and anything else selects "hasCredits". Each named case shows exactly one of the three
     * panels.
     */
    fun setupCreditsView() {
        var state = "hasCredits"
        if (isPremium) {
            state = "premium"
        } else {
            if (userCredits <= 0) {
                state = "noCredits"
            }
        }
        when (state) {
            "noCredits" -> {
                mBinding.hasCreditsLayout.visibility = View.GONE
                mBinding.noCreditLayout.visibility = View.VISIBLE
                mBinding.premiumLayout.visibility = View.GONE
            }

            "premium" -> {
                mBinding.hasCreditsLayout.visibility = View.GONE
                mBinding.noCreditLayout.visibility = View.GONE
                mBinding.premiumLayout.visibility = View.VISIBLE
            }

            "hasCredits" -> {
                mBinding.hasCreditsLayout.visibility = View.VISIBLE
                mBinding.noCreditLayout.visibility = View.GONE
                mBinding.premiumLayout.visibility = View.GONE
            }

            else -> {
                mBinding.hasCreditsLayout.visibility = View.GONE
                mBinding.noCreditLayout.visibility = View.GONE
                mBinding.premiumLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Saves the state through the view model, swaps the enabled and disabled WhatsApp buttons, and
     * shows or removes the service notification. The toast appears only for user clicks, which
     * pass requireToast = true.
     */
    private fun applyNewServiceState(isServiceOn: Boolean, requireToast: Boolean = false) {
        mViewModel.setTranslationState(isServiceOn)
        showWhatsAppBtnEnabled(isServiceOn)
        if (isServiceOn) {
            ServiceNotificationUtil(application).showNotification()
            if (requireToast) {
                Toast.makeText(
                    this@SettingsActivity,
                    getString(R.string.translate_enabled),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            ServiceNotificationUtil(application).removeNotification()
            if (requireToast) {
                Toast.makeText(
                    this@SettingsActivity,
                    getString(R.string.translate_disabled),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Exactly one of the two buttons is visible. The disabled one only shows a hint toast.
     */
    private fun showWhatsAppBtnEnabled(isOn: Boolean) {
        if (isOn) {
            mBinding.btnOpenEnabled.visibility = View.VISIBLE
            mBinding.btnOpenDisabled.visibility = View.GONE
        } else {
            mBinding.btnOpenEnabled.visibility = View.GONE
            mBinding.btnOpenDisabled.visibility = View.VISIBLE
        }
    }

    /**
     * If the launch succeeds, finishAndRemoveTask closes this screen and removes its task. If the
     * launch throws, the exception is logged and the screen stays open.
     */
    private fun launchWhatsApp() {
        val intent = packageManager.getLaunchIntentForPackage(TARGET_APP_ID)
        try {
            startActivity(intent)
            finishAndRemoveTask()
        } catch (e: Exception) {
            MyLogs.LOG(TAG.toString(), "launchWhatsApp", e.message.toString())
        }
    }

    private fun showEnableToast() {
        Toast.makeText(this, getString(R.string.enable_translator_text), Toast.LENGTH_SHORT).show()
    }

    /**
     * The recipient, data URI and MIME type all come from string resources. If starting the
     * chooser throws, the exception is only logged.
     */
    private fun sendContactMail() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.data = Uri.parse(getString(R.string.email_data_uri))
        intent.type = getString(R.string.email_mime_type)

        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.help_email_address)))
        try {
            startActivity(intent)
        } catch (e: Exception) {
            MyLogs.LOG(TAG.toString(), "sendContactMail", e.message.toString())
        }
    }

    /**
     * Both the draw-over permission and the accessibility service must be enabled. As a side
     * effect, a failed check opens PermissionsActivity, so the caller only needs to skip saving
     * the state.
     */
    private fun hasPermissions(): Boolean {
        val isAllPermissionsGranted = PermissionsUtil.isDrawOverPermissionEnabled(this)
                && PermissionsUtil.isAccessibilityServiceEnabled(this)
        if (!isAllPermissionsGranted) {
            val intent = Intent(this, PermissionsActivity::class.java)
            startActivity(intent)
        }
        return isAllPermissionsGranted
    }

    /**
     * data can be null, in which case the view model receives null for both the language key and
     * name.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ActivitySelectLanguage.SELECT_LANGUAGE_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val languageKey = data?.getStringExtra(ActivitySelectLanguage.SELECT_LANGUAGE_KEY_KEY)
                val languageName = data?.getStringExtra(ActivitySelectLanguage.SELECT_LANGUAGE_NAME_KEY)
                mViewModel.setMyLanguageKey(languageKey)
                mViewModel.setMyLanguageName(languageName)
                mBinding.languageSelectionSubtitleTv.text = languageName
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                MyLogs.LOG(TAG.toString(), "onActivityResult", "eventType: Language selection Cancelled")
            }
        }
    }

    /**
     * KEY_EXTRA_TURN_OFF is read in setUpViewsAndListeners, and TARGET_APP_ID is the package that
     * launchWhatsApp starts.
     */
    companion object {
        const val KEY_EXTRA_TURN_OFF = "KEY_EXTRA_TURN_OFF"
        const val TARGET_APP_ID = "com.whatsapp"
        private const val SCREEN_NAME = "settings_screen"
        private val SCREEN_CLASS = SettingsActivity::class.java.simpleName
    }
}
