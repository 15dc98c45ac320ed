@file:JvmName("ContactKt")

package co.torvoro.translator.feature.translation.data.model.db

/**
 * Const strings are inlined into callers, so a change needs them recompiled.
 */
const val CONTACT_TAB_NAME = "contacts"
