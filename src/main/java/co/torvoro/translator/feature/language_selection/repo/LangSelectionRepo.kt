/*
 * Loads the selectable languages from a JSON asset and records the language chosen for a contact.
 * getLanguages reads the asset text through getJsonDataFromAsset and parses it with Gson.
 * setContactLanguage writes a timestamped row through the database's contact language DAO.
 */
package co.torvoro.translator.feature.language_selection.repo

import android.content.Context
import co.torvoro.translator.R
import co.torvoro.translator.feature.translation.data.local.AppDatabase
import co.torvoro.translator.feature.translation.data.model.db.ContactLanguage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException

class LangSelectionRepo(
    private val context: Context,
    private val database: AppDatabase
) {

    fun getLanguages() : List<Language> {
        getJsonDataFromAsset()?.let {
            val type = object : TypeToken<List<Language>>() {}.type
            return Gson().fromJson(it, type)
        }
        return listOf()
    }

    /**
     * Returns null when the asset cannot be opened or read, which makes getLanguages return an
     * empty list.
     */
    private fun getJsonDataFromAsset(): String? {
        val jsonString: String
        try {
            jsonString =
                context.assets.open(context.getString(R.string.languages_file_name)).bufferedReader()
                    .use { it.readText() }
        } catch (ioException: IOException) {
            ioException.printStackTrace()
            return null
        }
        return jsonString
    }

    /**
     * Stamps the row with the current wall-clock time in milliseconds.
     */
    suspend fun setContactLanguage(contactId: String, lang: Language) {
        val contactLanguage = ContactLanguage(
            contactId,
            lang.code,
            lang.name,
            System.currentTimeMillis()
        )
        database.contactLanguageDao().insertContactLanguage(contactLanguage)
    }
}
