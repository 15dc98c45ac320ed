/*
 * Exposes SettingsRepo to screens, passing each call straight through except where it fills in
 * values.
 */
package co.torvoro.translator.feature.settings.viewmodel

import androidx.lifecycle.ViewModel

import co.torvoro.translator.feature.settings.repo.SettingsRepo

open class SettingsViewModel(private val settingsRepo: SettingsRepo) : ViewModel() {

    fun setOnboardingPassed() = settingsRepo.setOnboardingPassed(true)

    fun isOnboardingPassed() = settingsRepo.isOnboardingPassed()

    fun setTranslationState(isOn: Boolean) = settingsRepo.setTranslationState(isOn)

    fun isTranslationOn() = settingsRepo.isTranslationOn()

    /**
     * A null code is stored as "en", so a value set through here is never missing when read back.
     */
    fun setMyLanguageKey(langKey: String?) = settingsRepo.setMyLanguageKey(langKey ?: "en")

    fun getMyLanguageKey() = settingsRepo.getMyLanguageKey()

    /**
     * A null name falls back to "English", matching the "en" code default above.
     */
    fun setMyLanguageName(langName: String?) = settingsRepo.setMyLanguageName(langName ?: "English")

    fun getMyLanguageName() = settingsRepo.getMyLanguageName()
}
