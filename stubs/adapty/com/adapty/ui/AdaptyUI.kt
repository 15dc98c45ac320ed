// Stand-in for the billing SDK's paywall UI (com.adapty.ui). There is no paywall designer behind
// it: the view configuration names the placement, and the paywall view is a plain view that shows
// it with a Close button. It offers no purchase.
package com.adapty.ui

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.adapty.models.AdaptyPaywall
import com.adapty.models.AdaptyPaywallProduct
import com.adapty.ui.listeners.AdaptyUiDefaultEventListener
import com.adapty.utils.AdaptyResult
import com.adapty.utils.TimeInterval

object AdaptyUI {

    class LocalizedViewConfiguration(val paywall: AdaptyPaywall)

    sealed class Action {
        object Close : Action()
    }

    fun getViewConfiguration(
        paywall: AdaptyPaywall,
        loadTimeout: TimeInterval? = null,
        callback: (AdaptyResult<LocalizedViewConfiguration>) -> Unit
    ) {
        val result = AdaptyResult.Success(LocalizedViewConfiguration(paywall))
        Handler(Looper.getMainLooper()).post { callback(result) }
    }

    fun getPaywallView(
        activity: Activity,
        configuration: LocalizedViewConfiguration,
        products: List<AdaptyPaywallProduct>?,
        eventListener: AdaptyUiDefaultEventListener,
        insets: AdaptyPaywallInsets
    ) = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        addView(TextView(activity).apply { text = configuration.paywall.placementId })
        addView(Button(activity).apply {
            text = "Close"
            setOnClickListener { eventListener.onActionPerformed(Action.Close, activity) }
        })
    }
}

class AdaptyPaywallInsets private constructor() {
    companion object {
        val NONE = AdaptyPaywallInsets()
    }
}
