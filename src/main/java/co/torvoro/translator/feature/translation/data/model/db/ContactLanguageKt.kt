@file:JvmName("ContactLanguageKt")

package co.torvoro.translator.feature.translation.data.model.db

/**
 * The JvmName pins the Java class name that callers use to reach this constant.
 */
const val CONTACT_LANGUAGE_TAB_NAME = "contact_languages"
