package co.torvoro.translator.feature.language_selection.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.torvoro.translator.feature.language_selection.repo.LangSelectionRepo
import co.torvoro.translator.feature.language_selection.repo.Language
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SelectLanguageViewModel(private val langSelectionRepo: LangSelectionRepo) : ViewModel() {

    val languages = MutableLiveData(langSelectionRepo.getLanguages())

    /**
     * Saved off the main thread, outside viewModelScope, so that the activity finishing right
     * after the choice does not cancel the write.
     */
    fun setContactLanguage(contactId: String, lang: Language) {
        CoroutineScope(Dispatchers.IO).launch {
            langSelectionRepo.setContactLanguage(contactId, lang)
        }
    }
}
