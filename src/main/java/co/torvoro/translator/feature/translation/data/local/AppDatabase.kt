/*
 * Defines the Room database over the five listed entity tables, stored in the file named by
 * DB_NAME, and exposes one DAO per table. getInstance builds the database on its first call from
 * the application context and caches it in INSTANCE. Later calls return the cached object without
 * locking.
 */
@file:JvmName("AppDatabaseKt")

package co.torvoro.translator.feature.translation.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import co.torvoro.translator.feature.translation.data.model.db.Contact
import co.torvoro.translator.feature.translation.data.model.db.ContactLanguage
import co.torvoro.translator.feature.translation.data.model.db.Message
import co.torvoro.translator.feature.translation.data.model.db.Translation
import co.torvoro.translator.feature.translation.data.model.db.User

const val DB_NAME = "cache_db"

/**
 * Raising this without a migration makes fallbackToDestructiveMigration drop and recreate all
 * tables, so every cached row is lost.
 */
const val DB_VERSION = 10

@Database(
    entities = [
        Translation::class,
        Message::class,
        Contact::class,
        ContactLanguage::class,
        User::class
    ],
    version = DB_VERSION,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    companion object {
        /**
         * Volatile lets the unlocked read on the fast path see the instance written inside the
         * lock.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                val appContext = context.applicationContext

                val instance = Room.databaseBuilder(
                    appContext,
                    AppDatabase::class.java,
                    DB_NAME
                )
                    .fallbackToDestructiveMigration()
                    .build()

                INSTANCE = instance
                instance
            }
        }
    }

    abstract fun translationsDao(): TranslationDao
    abstract fun messagesDao(): MessageDao
    abstract fun contactsDao(): ContactDao
    abstract fun contactLanguageDao(): ContactLanguageDao
    abstract fun userDao(): UserDao
}
