// Stand-in for the billing SDK's models (com.adapty.models): plain data holders with only the
// members the app uses.
package com.adapty.models

class AdaptyConfig private constructor(val apiKey: String, val observerMode: Boolean) {
    class Builder(private val apiKey: String) {
        private var observerMode = false

        fun withObserverMode(observerMode: Boolean) = apply { this.observerMode = observerMode }

        fun build() = AdaptyConfig(apiKey, observerMode)
    }
}

data class AdaptyProfile(val accessLevels: Map<String, AccessLevel>) {
    data class AccessLevel(val isActive: Boolean)
}

data class AdaptyPaywall(val placementId: String, val locale: String?)

class AdaptyPaywallProduct

sealed class AdaptyPurchaseResult {
    object UserCanceled : AdaptyPurchaseResult()
}
