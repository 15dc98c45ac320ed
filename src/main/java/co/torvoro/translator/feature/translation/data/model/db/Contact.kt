package co.torvoro.translator.feature.translation.data.model.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Data class equality compares hashId, name and dateSynchronized together.
 */
@Entity(tableName = CONTACT_TAB_NAME)
data class Contact (
    @PrimaryKey @ColumnInfo(name = "id") val hashId: String,
    val name: String,
    val dateSynchronized: Long
)
