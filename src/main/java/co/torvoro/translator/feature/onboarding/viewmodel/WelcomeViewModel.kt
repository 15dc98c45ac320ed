/*
 * Builds the welcome screen's terms sentence and the character ranges of its two link parts, then
 * publishes them through LiveData. The work runs once, from init, in viewModelScope. Settings
 * behaviour is inherited from SettingsViewModel.
 */
package co.torvoro.translator.feature.onboarding.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import co.torvoro.translator.R
import co.torvoro.translator.feature.onboarding.data.TermsTextSpannableMeta
import co.torvoro.translator.feature.settings.repo.SettingsRepo
import co.torvoro.translator.feature.settings.viewmodel.SettingsViewModel
import co.torvoro.translator.util.helper.MyLogs
import co.torvoro.translator.util.helper.ResUtil
import kotlinx.coroutines.launch

class WelcomeViewModel(
    settingsRepo: SettingsRepo,
    private val resUtil: ResUtil
) : SettingsViewModel(settingsRepo) {
    
    /**
     * Receives a single value once the init coroutine finishes, and holds no value before that.
     */
    val termsTextSpannableMeta = MutableLiveData<TermsTextSpannableMeta>()
    
    init {
        viewModelScope.launch {
            getTermsTextMeta()
        }
    }
    
    private fun getTermsTextMeta() {
        // Each part keeps its trailing space or period, so the inclusive end index of each link
        // falls on that character.
        val text1 = resUtil.getStringRes(R.string.terms_and_conditions_text_1) + " "
        val linkTerms = resUtil.getStringRes(R.string.terms_and_conditions_text_2) + " "
        val and = resUtil.getStringRes(R.string.terms_and_conditions_text_3) + " "
        val linkPrivacy = resUtil.getStringRes(R.string.terms_and_conditions_text_4) + "."
        
        // "To" indices point at the last character of each part
        val spannableMeta = TermsTextSpannableMeta(
            text = text1 + linkTerms + and + linkPrivacy,
            startIndexTerms = text1.length,
            endIndexTerms = text1.length + linkTerms.length - 1,
            startIndexPolicy = text1.length + linkTerms.length + and.length,
            endIndexPolicy = text1.length + linkTerms.length + and.length + linkPrivacy.length - 1,
        )
        
        MyLogs.LOG("WelcomeViewModel", "getTermsTextMeta", "spannableMeta:$spannableMeta")
        
        // viewModelScope runs on the main dispatcher, so setting value directly is allowed here.
        termsTextSpannableMeta.value = spannableMeta
    }
}
