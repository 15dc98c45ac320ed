/*
 * Koin module that provides one shared SettingsRepo and SettingsViewModel instances, with their
 * constructor dependencies resolved from the graph.
 */
package co.torvoro.translator.feature.settings

import co.torvoro.translator.feature.settings.repo.SettingsRepo
import co.torvoro.translator.feature.settings.viewmodel.SettingsViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.single
import org.koin.dsl.module

val settingsModule = module {
    single<SettingsRepo>()
    //ViewModel
    viewModel<SettingsViewModel>()
}
