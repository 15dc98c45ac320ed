/*
 * Stores Contact rows, replacing any row with the same key, and fetches one by id, giving null
 * when no row matches.
 */
package co.torvoro.translator.feature.translation.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import co.torvoro.translator.feature.translation.data.model.db.Contact

@Dao
interface ContactDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertContact(contact: Contact)

    @Query("SELECT * FROM contacts WHERE id =:id")
    suspend fun getContactById(id: String): Contact?

}
