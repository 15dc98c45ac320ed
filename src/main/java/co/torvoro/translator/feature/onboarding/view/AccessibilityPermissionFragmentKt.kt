package co.torvoro.translator.feature.onboarding.view

/**
 * qualifiedName is nullable, so callers convert it with toString().
 */
internal val TAG = AccessibilityPermissionFragment::class.qualifiedName
