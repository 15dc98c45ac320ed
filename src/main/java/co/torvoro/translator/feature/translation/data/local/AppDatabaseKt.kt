@file:JvmName("AppDatabaseKt")

package co.torvoro.translator.feature.translation.data.local

/**
 * Changing this name opens a new file.
 */
const val DB_NAME = "cache_db"

/**
 * Raising this wipes the whole cache on upgrade, because migration is destructive.
 */
const val DB_VERSION = 10
