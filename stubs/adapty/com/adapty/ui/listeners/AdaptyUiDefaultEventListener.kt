// Stand-in for the billing SDK's paywall event listener (com.adapty.ui.listeners): the events
// the app overrides, doing nothing by default.
package com.adapty.ui.listeners

import android.content.Context
import com.adapty.models.AdaptyPaywallProduct
import com.adapty.models.AdaptyPurchaseResult
import com.adapty.ui.AdaptyUI

open class AdaptyUiDefaultEventListener {

    open fun onActionPerformed(action: AdaptyUI.Action, context: Context) {}

    open fun onPurchaseFinished(
        purchaseResult: AdaptyPurchaseResult,
        product: AdaptyPaywallProduct,
        context: Context
    ) {}
}
