/*
 * Reads and writes typed values in one private preferences file named by KEY_SHARED_PREFS,
 * reopening it on each call. Setters and remove use apply(), so changes are committed in the
 * background without waiting for disk.
 */
package co.torvoro.translator.util.helper

import android.content.Context
import android.content.SharedPreferences

class SharedPreferenceUtil(private val context: Context) {

    private fun sharedPrefs(): SharedPreferences =
        context.getSharedPreferences(KEY_SHARED_PREFS, Context.MODE_PRIVATE)


    fun getString(key: String, defaultValue: String? = null): String? =
        sharedPrefs().getString(key, defaultValue)

    fun setString(key: String, value: String) = sharedPrefs().edit().putString(key, value).apply()

    /**
     * Missing keys read as false, 0 or 0L; getString returns defaultValue, which is null unless
     * given.
     */
    fun getBoolean(key: String): Boolean = sharedPrefs().getBoolean(key, false)

    fun setBoolean(key: String, value: Boolean) = sharedPrefs().edit().putBoolean(key, value).apply()

    fun getInt(key: String): Int = sharedPrefs().getInt(key, 0)

    fun setInt(key: String, value: Int) = sharedPrefs().edit().putInt(key, value).apply()

    fun getLong(key: String): Long = sharedPrefs().getLong(key, 0L)

    fun setLong(key: String, value: Long) = sharedPrefs().edit().putLong(key, value).apply()

    fun remove(key: String) = sharedPrefs().edit().remove(key).apply()

    companion object {
        private const val KEY_SHARED_PREFS = "KEY_SHARED_PREFS"
    }
}
