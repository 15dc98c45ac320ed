package co.torvoro.translator.feature.onboarding

import co.torvoro.translator.feature.onboarding.viewmodel.WelcomeViewModel
import org.koin.androidx.viewmodel.dsl.viewModelOf
import org.koin.dsl.module

/**
 * Koin builds WelcomeViewModel from its constructor.
 */
val onboardingModule = module {
    viewModelOf(::WelcomeViewModel)
}
