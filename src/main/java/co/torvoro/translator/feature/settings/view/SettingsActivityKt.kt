@file:JvmName("SettingsActivityKt")

package co.torvoro.translator.feature.settings.view

/**
 * Top-level constant, so Java sees it as SettingsActivityKt.TAG.
 */
val TAG = SettingsActivity::class.qualifiedName
