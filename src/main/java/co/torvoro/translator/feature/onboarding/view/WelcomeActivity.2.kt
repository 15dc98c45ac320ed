package co.torvoro.translator.feature.onboarding.view

/**
 * qualifiedName is nullable in Kotlin, so this tag is a String?.
 */
private val TAG = WelcomeActivity::class.qualifiedName
