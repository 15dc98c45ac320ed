/*
 * Caches translations and keeps at most LIMIT_TRANSLATIONS of them. insertAndCleanTransaction
 * writes one row and then prunes by timestamp, both in one transaction.
 */
package co.torvoro.translator.feature.translation.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import co.torvoro.translator.feature.translation.data.model.db.Translation

@Dao
interface TranslationDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTranslation(translation: Translation)

    @Query("SELECT * FROM translations WHERE shortId =:id")
    suspend fun selectTranslation(id: String): Translation?

    @Query(
        """
        DELETE FROM translations WHERE id NOT IN
            (SELECT id FROM translations ORDER BY timestamp DESC LIMIT $LIMIT_TRANSLATIONS)
    """
    )
    /**
     * Keeps the rows with the newest timestamps. For example, an insert that brings the table to
     * 201 rows leads to the one oldest row being deleted.
     */
    suspend fun cleanTranslations()

    @Transaction
    suspend fun insertAndCleanTransaction(translation: Translation) {
        insertTranslation(translation)
        cleanTranslations()
    }

    companion object {
        private const val LIMIT_TRANSLATIONS = 200
    }

}
