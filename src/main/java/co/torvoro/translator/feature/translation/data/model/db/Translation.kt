/*
 * Room entity storing one translated text pair with its languages, a hashId in column shortId and
 * a timestamp.
 */
@file:JvmName("TranslationKt")

package co.torvoro.translator.feature.translation.data.model.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

const val TRANSLATION_TAB_NAME = "translations"

@Entity(tableName = TRANSLATION_TAB_NAME)
data class Translation (
    @ColumnInfo(name = "shortId") val hashId: String,
    val sourceText: String,
    val targetText: String,
    val sourceLanguage: String,
    val targetLanguage: String,
    @ColumnInfo(name = "timestamp") val time: Long,
    @PrimaryKey(autoGenerate = true) val id: Long = 0
)
