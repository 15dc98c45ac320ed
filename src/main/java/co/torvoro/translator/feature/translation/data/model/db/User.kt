package co.torvoro.translator.feature.translation.data.model.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * credits is an Int with no range check here; negative values are accepted.
 */
@Entity(tableName = USER_TAB_NAME)
data class User (
    @PrimaryKey val id: String,
    val credits: Int
)
