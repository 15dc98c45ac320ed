/*
 * Shows an Adapty paywall for a placement chosen by an intent extra. The screen closes itself when
 * loading fails, when the user taps close, or when a purchase ends other than by cancelling.
 * onCreate resolves the placement ID and starts a chained load of the paywall and then its view
 * configuration. showPaywall then adds the built view to the container. When the activity is
 * opened from the draw-over button, it broadcasts hide and show actions to that service, so the
 * floating button stays hidden while this screen is visible.
 */
package co.torvoro.translator.feature.payment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import co.torvoro.translator.R
import co.torvoro.translator.feature.custom_chat.view.DrawOverButtonService
import com.adapty.Adapty
import com.adapty.models.AdaptyPaywallProduct
import com.adapty.models.AdaptyPurchaseResult
import com.adapty.ui.AdaptyPaywallInsets
import com.adapty.ui.AdaptyUI
import com.adapty.ui.listeners.AdaptyUiDefaultEventListener
import com.adapty.utils.AdaptyResult
import com.adapty.utils.seconds

class PaywallActivity : AppCompatActivity() {
    
    /**
     * Maps the "placement" intent extra to Adapty placement IDs. Any other value falls back to the
     * feature activation ID in onCreate.
     */
    private val placementIds = mapOf(
        "onboarding" to "20240806_onboarding",
        "feature_activation" to "20240806_feature_activation",
        "expired_credits" to "expired_credits"
    )
    
    private var fromDrawover = false
    private var placement: String = ""
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_paywall)
        
        // A missing extra becomes the string "null" through Kotlin's nullable toString, which no
        // map key matches.
        placement = (intent.getStringExtra("placement") as String?).toString()
        fromDrawover = intent.getBooleanExtra("from_drawover", false)
        
        if (fromDrawover) {
            sendBroadcast(Intent(DrawOverButtonService.HIDE_BUTTON_ACTION))
        }
        
        // For example, "onboarding" loads "20240806_onboarding", while an absent or unknown
        // placement loads "20240806_feature_activation".
        getPaywall(placementIds[placement] ?: "20240806_feature_activation")
        
        // Because edge-to-edge is enabled, the root view is padded by the system bar insets so
        // content stays clear of the bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
    }
    
    override fun onStop() {
        super.onStop()
        // This is sent on every stop, and hide again when the user returns, in onRestart.
        if (fromDrawover) {
            sendBroadcast(Intent(DrawOverButtonService.SHOW_BUTTON_ACTION))
        }
    }
    
    /**
     * onRestart does not run on the first start, which is why onCreate sends the first hide
     * broadcast.
     */
    override fun onRestart() {
        super.onRestart()
        if (fromDrawover) {
            sendBroadcast(Intent(DrawOverButtonService.HIDE_BUTTON_ACTION))
        }
    }
    
    private fun getPaywall(placementId: String) {
        // There are two chained loads, the paywall and then its view configuration, each with its
        // own 10 second timeout. The paywall is shown only if both succeed; else the screen closes.
        Adapty.getPaywall(placementId, getLocale(), loadTimeout = 10.seconds) {
            when (it) {
                is AdaptyResult.Success -> AdaptyUI.getViewConfiguration(
                    it.value,
                    loadTimeout = 10.seconds
                ) { viewResult ->
                    when (viewResult) {
                        
                        is AdaptyResult.Success -> {
                            showPaywall(viewResult.value)
                        }
                        
                        is AdaptyResult.Error -> {
                            val error = viewResult.error
                            Log.e("Paywall", error.toString())
                            finish()
                        }
                    }
                }
                
                
                is AdaptyResult.Error -> {
                    
                    val error = it.error
                    Log.e("Paywall", error.toString())
                    finish()
                }
            }
        }
    }
    
    
    private fun getLocale(): String {
        // Uses the language code of the first configured locale, such as "de", and falls back to
        // "en" when none is available.
        return resources.configuration.locales[0]?.language ?: "en"
    }
    
    private fun showPaywall(configuration: AdaptyUI.LocalizedViewConfiguration) {
        val eventListener = object : AdaptyUiDefaultEventListener() {
            // Only the close action is handled; every other action is ignored and leaves the
            // paywall open.
            override fun onActionPerformed(action: AdaptyUI.Action, context: Context) {
                when (action) {
                    
                    AdaptyUI.Action.Close -> this@PaywallActivity.finish()
                    
                    else -> {}
                }
            }
            
            override fun onPurchaseFinished(
                purchaseResult: AdaptyPurchaseResult,
                product: AdaptyPaywallProduct,
                context: Context
            ) {
                
                // A cancelled purchase keeps the paywall open so the user can pick again. Any
                // other result closes the screen.
                if (purchaseResult is AdaptyPurchaseResult.UserCanceled) {
                    return
                }
                
                this@PaywallActivity.finish()
            }
        }
        
        // No extra insets are passed here; system bar padding comes from the listener set on the
        // root view in onCreate.
        val view = AdaptyUI.getPaywallView(
            activity = this,
            configuration = configuration,
            products = null, // can be provided if you fetch the products yourself
            eventListener = eventListener,
            insets = AdaptyPaywallInsets.NONE
        )
        
        val paywallContainer = findViewById<FrameLayout>(R.id.paywall_container)
        // If the layout has no such container, the view is never attached and the screen stays
        // blank.
        paywallContainer?.addView(view)
    }
    
}
