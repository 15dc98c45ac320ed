/*
 * Launch screen that logs its screen name and then picks the next screen from the saved language
 * setting and the current permission state. It then finishes itself, so it is never left behind
 * the screen it opened.
 */
package co.torvoro.translator.feature.splash.view

import android.content.Intent
import android.os.Bundle

import co.torvoro.translator.feature.base.view.BaseActivity
import co.torvoro.translator.feature.onboarding.view.PermissionsActivity
import co.torvoro.translator.feature.onboarding.view.WelcomeActivity
import co.torvoro.translator.feature.settings.view.SettingsActivity
import co.torvoro.translator.feature.settings.viewmodel.SettingsViewModel
import co.torvoro.translator.util.helper.PermissionsUtil

import org.koin.androidx.viewmodel.ext.android.viewModel

class SplashActivity : BaseActivity() {
    companion object {
        private const val SCREEN_NAME = "splash_screen"
        private val SCREEN_CLASS = SplashActivity::class.simpleName!!
    }

    private val mViewModel: SettingsViewModel by viewModel<SettingsViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logScreenName(SCREEN_NAME, SCREEN_CLASS)
        handleRedirection()
    }

    private fun handleRedirection() {
        // With no stored language code the user goes to WelcomeActivity. With a code and both the
        // draw-over and accessibility permissions granted, they go to SettingsActivity. With
        // either permission missing, they go to PermissionsActivity.
        if (mViewModel.getMyLanguageKey() != null) {
            if (
                PermissionsUtil.isDrawOverPermissionEnabled(this) &&
                PermissionsUtil.isAccessibilityServiceEnabled(this)
            ) {
                startActivity(Intent(this, SettingsActivity::class.java))
            } else {
                startActivity(Intent(this, PermissionsActivity::class.java))
            }
        } else{
            startActivity(Intent(this, WelcomeActivity::class.java))
        }
        // Runs after whichever screen was started, so the splash closes on every path and Back
        // does not return to it.
        finish()
    }
}
