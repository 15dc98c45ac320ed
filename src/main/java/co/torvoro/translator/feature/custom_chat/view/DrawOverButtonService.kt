/*
 * Keeps a floating translate button drawn over other apps for as long as the service runs.
 * onCreate starts loading the user's credit count in the background, adds the button to the window
 * manager only when overlay permission is granted, and then registers a receiver that shows or
 * hides it. A tap reads the Adapty profile. An active premium level or positive credits starts
 * DrawOverChatUiService; otherwise PaywallActivity opens. onDestroy unregisters the receiver and
 * removes the button.
 */
package co.torvoro.translator.feature.custom_chat.view

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout

import co.torvoro.translator.R
import co.torvoro.translator.feature.base.view.gone
import co.torvoro.translator.feature.base.view.visible
import co.torvoro.translator.feature.custom_chat.service.startService
import co.torvoro.translator.feature.payment.PaywallActivity
import co.torvoro.translator.feature.settings.repo.SettingsRepo
import co.torvoro.translator.util.helper.PermissionsUtil
import co.torvoro.translator.util.helper.dpToPx

import com.adapty.Adapty
import com.adapty.models.AdaptyProfile
import com.adapty.utils.AdaptyResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject

/**
 * Service to show the translate button
 */
class DrawOverButtonService : Service() {
    /**
     * [View] that will be shown while service is running
     */
    private var mCustomView: View? = null

    /**
     * WindowManager for [mCustomView]
     */
    private var mWindowManager: WindowManager? = null

    private val mSettingsRepo: SettingsRepo by inject()
    /**
     * Written from an IO coroutine in onCreate and read in the Adapty callback. It stays 0 until
     * the load finishes, so a tap made before then is handled as having no credits.
     */
    private var userCredits: Int = 0

    /**
     * Fetches the profile asynchronously and decides in the callback whether to open the chat
     * overlay or the paywall.
     */
    private fun checkForPremium() {
        Adapty.getProfile { result ->
            when (result) {
                is AdaptyResult.Success -> {
                    val profile = result.value
                    // Is null when the profile has no "premium" entry, and only an exact true
                    // counts as premium.
                    val isPremium = profile.accessLevels["premium"]?.isActive

                    // For example, 3 credits gives "feature_activation" and 0 gives
                    // "expired_credits". The value is passed to the paywall as its placement
                    // extra.
                    val placement = if (userCredits > 0) "feature_activation" else "expired_credits"

                    if (isPremium == true  || userCredits > 0) {
                        applicationContext.startService(
                            DrawOverChatUiService::class.java
                        )
                    } else {
                        val intent = Intent(this, PaywallActivity::class.java).apply {
                            putExtra("placement", placement)
                            putExtra("from_drawover", true)
                            // NEW_TASK is required because a Service context has no activity task
                            // to start into.
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                    Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        startActivity(intent)
                    }
                }
                is AdaptyResult.Error -> {
                    result.error
                }
            }
        }
    }

    private lateinit var mVisibilityBroadcastReceiver: BroadcastReceiver

    override fun onCreate() {
        super.onCreate()
        // Runs off the main thread so that reading the settings repo does not block service
        // creation.
        CoroutineScope(Dispatchers.IO).launch {
            userCredits = mSettingsRepo.getUserCredits()
        }
        bindUi()
        registerVisibilityBroadcast()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and re-adds the button.
        return START_STICKY
    }

    override fun onDestroy() {
        // Always matched by the registration in onCreate, which runs unconditionally.
        unregisterReceiver(mVisibilityBroadcastReceiver)
        // Both fields stay null when overlay permission was missing, because bindUi returned
        // before adding a view.
        if (mWindowManager != null && mCustomView != null) {
            mWindowManager!!.removeView(mCustomView)
        }
        super.onDestroy()
    }

    /**
     * If the overlay permission is granted, inflates the button view
     * and adds it on top of other windows
     */
    private fun bindUi() {
        // Without permission the service keeps running but shows nothing, and the receiver's
        // null-safe calls become no-ops.
        if (!PermissionsUtil.isDrawOverPermissionEnabled(applicationContext)) return
        mWindowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        val inflater = LayoutInflater.from(this)
        mCustomView = inflater.inflate(R.layout.custom_translate_button, null)

        // Setup UI things
        setupViews()

        mWindowManager!!.addView(mCustomView, overlayParams())
    }

    /**
     * Must run after mCustomView is inflated, because it dereferences the view with !!.
     */
    private fun setupViews() {
        mCustomView!!.findViewById<RelativeLayout>(R.id.whole_view)
            .setOnClickListener {
                checkForPremium()
            }
    }

    /**
     * We delineate the draw over params for our custom view.
     */
    private fun overlayParams(): WindowManager.LayoutParams {
        // Width and height come from the same integer resource converted from dp to px, so the
        // button is square.
        val params = WindowManager.LayoutParams(
            resources.getInteger(R.integer.translate_button).dpToPx(),
            resources.getInteger(R.integer.translate_button).dpToPx(),  // Display it on top of other application windows
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,  // Don't let it grab the input focus
            PixelFormat.RGBA_8888
        )
        // With END gravity, x is measured from the right edge of the screen. The button therefore
        // sits 20 px in from the end and 200 px down from the top.
        params.gravity = Gravity.TOP or Gravity.END
        params.x = END_MARGIN_PIXELS
        params.y = TOP_MARGIN_PIXELS
        return params
    }

    /**
     * Listens for the broadcasts that show or hide the button
     */
    private fun registerVisibilityBroadcast() {
        mVisibilityBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(contxt: Context?, intent: Intent?) {
                // A null intent or action is ignored, and so is a broadcast while no button is shown.
                when (intent?.action ?: return) {
                    SHOW_BUTTON_ACTION -> {
                        mCustomView?.findViewById<View>(R.id.whole_view)
                            ?.visible()
                    }
                    HIDE_BUTTON_ACTION -> {
                        mCustomView?.findViewById<View>(R.id.whole_view)
                            ?.gone()
                    }
                }
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction(HIDE_BUTTON_ACTION)
        intentFilter.addAction(SHOW_BUTTON_ACTION)
        // From Android 13, dynamically registered receivers must declare an export flag.
        // RECEIVER_EXPORTED lets broadcasts from outside this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                mVisibilityBroadcastReceiver, intentFilter,
                RECEIVER_EXPORTED
            )
        } else {
            registerReceiver(mVisibilityBroadcastReceiver, intentFilter)
        }
    }

    companion object {
        /**
         * Senders must use these exact action strings for the receiver's filter to match.
         */
        const val SHOW_BUTTON_ACTION = "SHOW_BUTTON_ACTION"
        const val HIDE_BUTTON_ACTION = "HIDE_BUTTON_ACTION"

        /**
         * These values are raw pixels and are not converted from dp like the button size.
         */
        const val TOP_MARGIN_PIXELS = 200
        const val END_MARGIN_PIXELS = 20
    }
}
