package co.torvoro.translator.feature.onboarding.view

import android.os.Bundle
import co.torvoro.translator.R
import co.torvoro.translator.feature.base.view.BaseActivity

/**
 * Hosts the permission steps: the nav graph starts at DrawOverPermissionFragment and moves on to
 * AccessibilityPermissionFragment.
 */
class PermissionsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permissions)
    }
}
