/*
 * Room entity for a user row, keyed by id, with a credits count.
 */
@file:JvmName("UserKt")

package co.torvoro.translator.feature.translation.data.model.db

import androidx.room.Entity
import androidx.room.PrimaryKey

const val USER_TAB_NAME = "users"

@Entity(tableName = USER_TAB_NAME)
data class User (
    @PrimaryKey val id: String,
    val credits: Int
)
