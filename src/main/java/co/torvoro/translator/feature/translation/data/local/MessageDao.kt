/*
 * Caches messages: insertMessages replaces the whole cached set in one transaction, and
 * getMessages returns every message a user sent or received.
 */
package co.torvoro.translator.feature.translation.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import co.torvoro.translator.feature.translation.data.model.db.Message

@Dao
interface MessageDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMessage(message: Message)

    /**
     * The delete and the inserts share one transaction, so a failure partway rolls everything back
     * and the old messages stay.
     */
    @Transaction
    suspend fun insertMessages(messages: List<Message>) {
        removeAllMessages()
        messages.forEach {
            insertMessage(it)
        }
    }

    @Query("DELETE FROM messages WHERE id > 0")
    suspend fun removeAllMessages()

    @Transaction
    @Query("SELECT * FROM messages WHERE receiverId =:userId OR senderId =:userId")
    suspend fun getMessages(userId: String): List<Message>

}
