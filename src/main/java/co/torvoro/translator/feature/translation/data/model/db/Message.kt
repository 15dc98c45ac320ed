@file:JvmName("MessageKt")

package co.torvoro.translator.feature.translation.data.model.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Renaming this string leaves rows stored under the old name behind.
 */
const val MESSAGE_TAB_NAME = "messages"

/**
 * text is the only nullable field; hour is kept as a string alongside dateSync.
 */
@Entity(tableName = MESSAGE_TAB_NAME)
data class Message (
    @PrimaryKey val id: String,
    val text: String?,
    val hour: String,
    val isMine: Boolean,
    val isFile: Boolean,
    @ColumnInfo(name = "receiverId") val contactHash: String,
    val dateSync: Long,
    val senderId: String = contactHash
)
