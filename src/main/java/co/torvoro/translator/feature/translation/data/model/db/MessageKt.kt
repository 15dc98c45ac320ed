@file:JvmName("MessageKt")

package co.torvoro.translator.feature.translation.data.model.db

/**
 * Renaming this string leaves rows stored under the old name behind.
 */
const val MESSAGE_TAB_NAME = "messages"
