// Stand-in for the billing SDK's entry point (com.adapty, not served by any registry here): only
// the members the app calls. It has no store behind it, so every profile answers unpaid (no
// active "premium" access level) unless a test's own call to setPremiumForTest says otherwise.
// Results are delivered on the main thread, as the SDK does.
package com.adapty

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.adapty.models.AdaptyConfig
import com.adapty.models.AdaptyPaywall
import com.adapty.models.AdaptyProfile
import com.adapty.utils.AdaptyError
import com.adapty.utils.AdaptyResult
import com.adapty.utils.TimeInterval

object Adapty {

    private var config: AdaptyConfig? = null
    private var premium = false

    fun activate(context: Context, config: AdaptyConfig) {
        this.config = config
    }

    /** Test hook: the stand-in's only way to grant the "premium" access level. */
    fun setPremiumForTest(active: Boolean) {
        premium = active
    }

    fun getProfile(callback: (AdaptyResult<AdaptyProfile>) -> Unit) = deliver(callback) {
        AdaptyProfile(mapOf("premium" to AdaptyProfile.AccessLevel(isActive = premium)))
    }

    fun getPaywall(
        placementId: String,
        locale: String? = null,
        loadTimeout: TimeInterval? = null,
        callback: (AdaptyResult<AdaptyPaywall>) -> Unit
    ) = deliver(callback) { AdaptyPaywall(placementId, locale) }

    private fun <T> deliver(callback: (AdaptyResult<T>) -> Unit, value: () -> T) {
        val result = if (config == null) AdaptyResult.Error(AdaptyError("Adapty is not activated"))
        else AdaptyResult.Success(value())
        Handler(Looper.getMainLooper()).post { callback(result) }
    }
}
