/*
 * Shows an accessibility-permission step that sends the user to the system accessibility settings
 * and moves them on to SettingsActivity once the service is on. When the view is created it first
 * checks whether the service is already enabled and, if so, leaves at once; otherwise it wires the
 * buttons. On return from the settings screen, onActivityResult matches the request code and
 * re-checks the service instead of reading the result code. The screen name is logged on every
 * resume.
 */
package co.torvoro.translator.feature.onboarding.view

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil

import co.torvoro.translator.R
import co.torvoro.translator.databinding.FragmentAccessibilityBinding
import co.torvoro.translator.feature.base.view.BaseFragment
import co.torvoro.translator.feature.settings.view.SettingsActivity
import co.torvoro.translator.feature.settings.viewmodel.SettingsViewModel
import co.torvoro.translator.util.helper.MyLogs
import co.torvoro.translator.util.helper.PermissionsUtil

import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Log tag used in onActivityResult when the permission is still missing.
 */
private val TAG = AccessibilityPermissionFragment::class.qualifiedName

/**
 * Launches when the permission for Accessibility is not given.
 * User will be redirected to the Accessibility Settings to enable the permissions
 * After enabling user will be redirected to [SettingsActivity]
 */
class AccessibilityPermissionFragment : BaseFragment() {

    private lateinit var mBinding: FragmentAccessibilityBinding
    private val mViewModel: SettingsViewModel by viewModel()

    companion object {

        // Links the launch in launchAccessibilitySettings to the check in onActivityResult; any
        // other request code is ignored there.
        const val ACCESSIBILITY_REQUEST_CODE = 333
        private const val SCREEN_NAME = "accessibility_permission_screen"
        private val SCREEN_CLASS : String = AccessibilityPermissionFragment::class.simpleName!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_accessibility,
            container,
            false
        )
        // Assigned during view creation, so it is set before onResume logs the screen name.
        firebaseAnalytics = Firebase.analytics


        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so mBinding is already inflated when handleRedirection may
        // change the title text.
        handleRedirection()
        setUpViews()
    }

    override fun onResume() {
        super.onResume()
        logScreenName(SCREEN_NAME, SCREEN_CLASS)
    }

    /**
     * Sets up the onclick listeners for the button and the image
     * Redirects to the accessibility settings on clicking "Enable"
     */
    private fun setUpViews() {
        mBinding.btnEnableAccessibility.setOnClickListener {
            launchAccessibilitySettings()
        }
        mBinding.ivEnableAccessibility.setOnClickListener {
            launchAccessibilitySettings()
        }
        mBinding.btnSkip.setOnClickListener {
        }
    }

    private fun launchAccessibilitySettings() {
        startActivityForResult(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), ACCESSIBILITY_REQUEST_CODE)
    }

    /**
     * Handles redirection if required.
     * If permission is already enabled, user is redirected to [SettingsActivity]
     */
    private  fun handleRedirection() {
        val isAccessibilityServiceEnabled = PermissionsUtil.isAccessibilityServiceEnabled(
                requireContext()
        )
        // Three outcomes: service enabled leads to a redirect whatever this flag says; service off
        // and onboarding passed replaces the title with the permission-needed text; service off
        // and not onboarded keeps the layout's own title.
        val isOnboardingPassed = mViewModel.isOnboardingPassed()
        if (isAccessibilityServiceEnabled){
            routeToSettingScreen()
        }else if (isOnboardingPassed){
            // User has already onboarded; Showing "Permission Needed" text indicating that permission is actually needed.
            mBinding.tvStepTitle.text = getText(R.string.permission_needed)
        }
    }

    private fun routeToSettingScreen() {
        with(Intent(requireActivity(), SettingsActivity::class.java)){
            // Together with NEW_TASK this starts SettingsActivity as the root of a fresh task, so
            // Back does not return to this permission screen.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ACCESSIBILITY_REQUEST_CODE){
            // The result code is not used; the service state is queried again, so the outcome does
            // not depend on what the settings screen returns.
            if (PermissionsUtil.isAccessibilityServiceEnabled(requireContext())) {
                routeToSettingScreen()
            } else {
                // With the service still off, the user stays on this screen and can tap Enable
                // again.
                MyLogs.LOG(TAG.toString(),"onActivityResult","eventType: Accessibility Permission Not Granted")
            }
        }
    }
}
