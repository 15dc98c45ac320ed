/*
 * Room entity holding one language record per contact, keyed by userHashId, which is stored under
 * the column contactId.
 */
@file:JvmName("ContactLanguageKt")

package co.torvoro.translator.feature.translation.data.model.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

const val CONTACT_LANGUAGE_TAB_NAME = "contact_languages"

/**
 * Because userHashId is the primary key, a second row for the same contact collides on the key.
 */
@Entity(tableName = CONTACT_LANGUAGE_TAB_NAME)
data class ContactLanguage(
    @PrimaryKey @ColumnInfo(name = "contactId") val userHashId: String,
    val langCode: String,
    val langName: String,
    val time: Long
)
