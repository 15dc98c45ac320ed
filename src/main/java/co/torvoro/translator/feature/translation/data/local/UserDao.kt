/*
 * Stores User rows, replacing any row with the same key, and fetches one by id, returning null
 * when no user matches.
 */
package co.torvoro.translator.feature.translation.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import co.torvoro.translator.feature.translation.data.model.db.User

@Dao
interface UserDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUser(user: User)

    @Query("SELECT * FROM users WHERE id =:id")
    suspend fun getUserById(id: String): User?
}
