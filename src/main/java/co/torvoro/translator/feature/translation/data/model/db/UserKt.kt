@file:JvmName("UserKt")

package co.torvoro.translator.feature.translation.data.model.db

/**
 * The JvmName pins the Java class name that callers use to reach this constant.
 */
const val USER_TAB_NAME = "users"
