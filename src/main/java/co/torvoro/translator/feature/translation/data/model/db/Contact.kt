@file:JvmName("ContactKt")

package co.torvoro.translator.feature.translation.data.model.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Const strings are inlined into callers, so a change needs them recompiled.
 */
const val CONTACT_TAB_NAME = "contacts"

/**
 * Data class equality compares hashId, name and dateSynchronized together.
 */
@Entity(tableName = CONTACT_TAB_NAME)
data class Contact (
    @PrimaryKey @ColumnInfo(name = "id") val hashId: String,
    val name: String,
    val dateSynchronized: Long
)
