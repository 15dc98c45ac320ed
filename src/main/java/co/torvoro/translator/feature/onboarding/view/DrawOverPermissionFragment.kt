/*
 * Runs the onboarding step that asks for the draw-over (overlay) permission and moves on to the
 * accessibility step once it is granted. When the view is created, the button and the image are
 * both wired to open the system overlay settings for this app. The permission is then checked
 * right away, so a user who already has it skips straight ahead. When the settings screen returns,
 * onActivityResult re-reads the permission and either navigates or only logs. If the permission is
 * missing but onboarding was already passed, the step title is swapped for a permission-needed
 * text.
 */
package co.torvoro.translator.feature.onboarding.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.navigation.NavController
import androidx.navigation.Navigation

import co.torvoro.translator.R
import co.torvoro.translator.databinding.FragmentDrawOverBinding
import co.torvoro.translator.feature.base.view.BaseFragment
import co.torvoro.translator.feature.settings.viewmodel.SettingsViewModel
import co.torvoro.translator.util.helper.MyLogs
import co.torvoro.translator.util.helper.PermissionsUtil

import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Tag for MyLogs; qualifiedName is nullable, which is why the call site converts it with toString.
 */
private val TAG = DrawOverPermissionFragment::class.qualifiedName

class DrawOverPermissionFragment : BaseFragment() {

    private lateinit var mBinding: FragmentDrawOverBinding

    private lateinit var navController: NavController

    private val mViewModel: SettingsViewModel by viewModel()

    companion object {
        // Matched in onActivityResult to recognise the return from the overlay settings screen
        // started by launchDrawOverSettings.
        const val DRAW_OVER_REQUEST_CODE = 222
        private const val SCREEN_NAME = "draw_over_permission_screen"
        private val SCREEN_CLASS = DrawOverPermissionFragment::class.simpleName!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        mBinding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_draw_over, container, false
        )
        firebaseAnalytics = Firebase.analytics
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be set before handleRedirection runs, because routeToAccessibilityScreen uses this
        // lateinit field and would throw if it were still uninitialized.
        navController = Navigation.findNavController(view)
        setUpViews()
        handleRedirection()
    }

    override fun onResume() {
        super.onResume()
        logScreenName(SCREEN_NAME, SCREEN_CLASS)
    }

    /**
     * A granted permission takes priority over onboarding state: if both are true, the user is
     * routed on and the title is left unchanged.
     */
    private fun handleRedirection() {
        val drawOverPermEnabled = PermissionsUtil.isDrawOverPermissionEnabled(requireContext())
        val isOnboardingPassed = mViewModel.isOnboardingPassed()
        if (drawOverPermEnabled) {
            routeToAccessibilityScreen()
        } else if (isOnboardingPassed) {
            mBinding.tvStepTitle.text = getText(R.string.permission_needed)
        }
    }

    private fun setUpViews() {
        mBinding.btnEnableDrawOver.setOnClickListener {
            launchDrawOverSettings()
        }

        mBinding.ivEnableDrawOver.setOnClickListener {
            launchDrawOverSettings()
        }
    }

    @Suppress("DEPRECATION")
    private fun launchDrawOverSettings() {
        // The package URI points the settings screen at this app's own entry rather than the full
        // list of apps.
        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:${requireActivity().packageName}")
        )
        startActivityForResult(intent, DRAW_OVER_REQUEST_CODE)
    }

    private fun routeToAccessibilityScreen() {
        // navigate throws IllegalArgumentException when the action is not valid from the current
        // destination, for example on a second call after already leaving this screen; catching it
        // keeps the fragment from crashing.
        try {
            navController.navigate(R.id.action_draw_over_permission_fragment_to_accessibility_permission_fragment)
        } catch (ex: IllegalArgumentException) {
            ex.printStackTrace()
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == DRAW_OVER_REQUEST_CODE) {
            // resultCode is not consulted; only the permission state read at this moment decides
            // whether to navigate.
            if (PermissionsUtil.isDrawOverPermissionEnabled(requireContext()))
                routeToAccessibilityScreen()
            else
                MyLogs.LOG(
                    TAG.toString(),
                    "onActivityResult",
                    "eventType: Accessibility Permission Not Granted"
                )
        }
    }
}
