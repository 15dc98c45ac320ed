/*
 * Stores the app's settings in two places. Onboarding and translation flags, and the chosen
 * language code and name, go to shared preferences under fixed keys. User credits live in the
 * database as a single user row with id "1". Each getter reads the same key its setter writes.
 * getUserCredits creates that row with 5 credits on first read, and setUserCredits passes a fresh
 * row with the same id to insertUser.
 */
package co.torvoro.translator.feature.settings.repo

import co.torvoro.translator.feature.translation.data.local.AppDatabase
import co.torvoro.translator.feature.translation.data.model.db.User
import co.torvoro.translator.util.helper.SharedPreferenceUtil

class SettingsRepo(
    private val sharedPreferenceUtil: SharedPreferenceUtil,
    private val database: AppDatabase
) {

    /**
     * The getters look values up by these exact strings, so changing a key's value makes settings
     * saved under the old string unreadable.
     */
    companion object {
        const val IS_ONBOARDING_COMPLETED_KEY = "IS_ONBOARDING_COMPLETED_KEY"
        const val IS_TRANSLATION_ON_KEY = "IS_TRANSLATION_ON_KEY"
        const val MY_LANGUAGE_CODE_KEY = "MY_LANGUAGE_CODE_KEY"
        const val MY_LANGUAGE_NAME_KEY = "MY_LANGUAGE_NAME_KEY"
    }

    fun setOnboardingPassed(isOn: Boolean) {
        sharedPreferenceUtil.setBoolean(IS_ONBOARDING_COMPLETED_KEY, isOn)
    }

    fun isOnboardingPassed(): Boolean {
        return sharedPreferenceUtil.getBoolean(IS_ONBOARDING_COMPLETED_KEY)
    }

    fun setTranslationState(isOn: Boolean) {
        sharedPreferenceUtil.setBoolean(IS_TRANSLATION_ON_KEY, isOn)
    }

    fun isTranslationOn(): Boolean {
        return sharedPreferenceUtil.getBoolean(IS_TRANSLATION_ON_KEY)
    }

    fun setMyLanguageKey(langKey: String) {
        sharedPreferenceUtil.setString(MY_LANGUAGE_CODE_KEY, langKey)
    }

    fun getMyLanguageKey(): String? {
        return sharedPreferenceUtil.getString(MY_LANGUAGE_CODE_KEY)
    }

    fun setMyLanguageName(langName: String) {
        sharedPreferenceUtil.setString(MY_LANGUAGE_NAME_KEY, langName)
    }

    fun getMyLanguageName(): String? {
        return sharedPreferenceUtil.getString(MY_LANGUAGE_NAME_KEY)
    }

    suspend fun getUserCredits(): Int {
        // Both credit methods use id "1", so they always read and write the same single user.
        val existingUser = database.userDao().getUserById("1")
        // On first access there is no row yet, so one is inserted and its starting credits are
        // returned without reading it back.
        if (existingUser == null) {
            // Create new user with default credits
            val newUser = User(
                id = "1",
                credits = 5
            )
            database.userDao().insertUser(newUser)
            return newUser.credits
        }
        return existingUser.credits
    }

    suspend fun setUserCredits(credits: Int) {
        val user = User(
            id = "1",
            credits = credits
        )
        database.userDao().insertUser(user)
    }

}
