@file:JvmName("TranslationKt")

package co.torvoro.translator.feature.translation.data.model.db

/**
 * Const strings are inlined into callers, so a change needs them recompiled.
 */
const val TRANSLATION_TAB_NAME = "translations"
