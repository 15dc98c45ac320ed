/*
 * Declares the language selection Koin module, which gives SelectLanguageViewModel through Koin's
 * ViewModel factory and one shared LangSelectionRepo singleton.
 */
@file:JvmName("LangSelectionDiKt")

package co.torvoro.translator.feature.language_selection

import co.torvoro.translator.feature.language_selection.repo.LangSelectionRepo
import co.torvoro.translator.feature.language_selection.viewmodel.SelectLanguageViewModel
import org.koin.androidx.viewmodel.dsl.viewModelOf
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

val langSelectionModule = module {
    viewModelOf(::SelectLanguageViewModel)
    singleOf(::LangSelectionRepo)
}
