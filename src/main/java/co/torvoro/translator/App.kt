package co.torvoro.translator

import android.app.Application
import co.torvoro.translator.feature.custom_chat.customChatModule
import co.torvoro.translator.feature.feedback.feedbackModule
import co.torvoro.translator.feature.language_selection.langSelectionModule
import co.torvoro.translator.feature.onboarding.onboardingModule
import co.torvoro.translator.feature.settings.settingsModule
import co.torvoro.translator.feature.translation.translationModule
import co.torvoro.translator.util.utilModule
import com.adapty.Adapty
import com.adapty.models.AdaptyConfig
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Adapty is activated before Koin starts, so code run from Koin definitions can already
        // call Adapty.
        Adapty.activate(
            applicationContext,
            AdaptyConfig.Builder("YOUR_ADAPTY_PUBLIC_SDK_KEY")
                .withObserverMode(false)
                .build()
        )
        setUpKoin()
    }

    private fun setUpKoin() {
        startKoin {
            androidContext(this@App)
            // Every feature module must be listed here, or its definitions cannot be resolved at
            // runtime.
            modules(
                onboardingModule +
                settingsModule +
                translationModule +
                langSelectionModule +
                utilModule +
                customChatModule +
                feedbackModule
            )
        }
    }

}
