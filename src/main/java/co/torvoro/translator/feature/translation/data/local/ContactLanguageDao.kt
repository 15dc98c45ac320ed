/*
 * Saves a contact's language row, replacing any row with the same key, and reads it back by
 * contactId.
 */
package co.torvoro.translator.feature.translation.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import co.torvoro.translator.feature.translation.data.model.db.ContactLanguage

@Dao
interface ContactLanguageDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertContactLanguage(contactLanguage: ContactLanguage)

    /**
     * Returns null when no row has this contactId; if several rows match, only the first is
     * returned.
     */
    @Query("SELECT * FROM contact_languages WHERE contactId =:id")
    suspend fun getContactLanguage(id: String): ContactLanguage?

}
