/*
 * Runs a started service that draws a full-screen chat window over other apps, showing a contact's
 * messages and translating the user's outgoing text. On creation it reads premium status and
 * stored credits, builds and wires the overlay, and starts ChatAccessibilityService with the
 * observe-chat extra. onStartCommand then passes the contact hash id to ChatUiPresenter, whose
 * callbacks fill the message list and hand each translated outgoing message back to the
 * accessibility service. The window switches between a non-focusable listening layout and a
 * focusable input layout by replacing its flags, and the state field records which one is active.
 * Non-premium users spend one credit per send and are sent to the paywall when none remain.
 */
package co.torvoro.translator.feature.custom_chat.view

import android.app.Service
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.torvoro.translator.R
import co.torvoro.translator.feature.base.customLogAction
import co.torvoro.translator.feature.base.customLogScreen
import co.torvoro.translator.feature.base.customSendMessageEvent
import co.torvoro.translator.feature.base.view.clickWithDebounce
import co.torvoro.translator.feature.base.view.showDialog
import co.torvoro.translator.feature.base.view.touchWithDebounce
import co.torvoro.translator.feature.custom_chat.presenter.ChatUiPresenter
import co.torvoro.translator.feature.custom_chat.presenter.Contract
import co.torvoro.translator.feature.custom_chat.repo.ChatTranslationState
import co.torvoro.translator.feature.custom_chat.repo.ChatUiData
import co.torvoro.translator.feature.custom_chat.service.ChatAccessibilityService
import co.torvoro.translator.feature.feedback.view.RateBottomSheetUi
import co.torvoro.translator.feature.feedback.view.ShareBottomSheetUi
import co.torvoro.translator.feature.language_selection.view.ActivitySelectLanguage
import co.torvoro.translator.feature.payment.PaywallActivity
import co.torvoro.translator.feature.settings.repo.SettingsRepo
import co.torvoro.translator.util.helper.MyLogs
import co.torvoro.translator.util.helper.ResUtil
import co.torvoro.translator.util.helper.withDelay

import com.adapty.Adapty
import com.adapty.utils.AdaptyResult
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.android.ext.android.inject

/**
 * Implements Contract.View so the ChatUiPresenter built in bindUi with this service can report
 * chat data, the user's language key and translation states back to it.
 */
class DrawOverChatUiService : Service(), Contract.View {

    companion object {
        /**
         * Read in onStartCommand; a start intent without it sets mContactHashId to null and
         * requests no chat data.
         */
        const val KEY_EXTRA_USER_HASH_ID = "KEY_EXTRA_USER_HASH_ID"

        private const val KEY_ACTION_CHAT_SEND = "chat_view_send_tap"
        private val SCREEN_CLASS = DrawOverChatUiService::class.simpleName!!
        private const val SCREEN_NAME = "custom_chat_screen"

        /**
         * Delays setting INPUT_MODE after the field is touched; otherwise the layout pass caused
         * by the new flags, which runs before the keyboard appears, would see INPUT_MODE with no
         * keyboard and revert the window at once.
         */
        private const val KEYBOARD_LISTENER_STATE_DELAY_MILLIS = 100L
    }

    /**
     * INPUT_MODE means the window has dropped FLAG_NOT_FOCUSABLE so the keyboard can type into it;
     * LISTENER_MODE means FLAG_NOT_FOCUSABLE is set again.
     */
    enum class ChatState {
        INPUT_MODE, LISTENER_MODE,
    }

    var isPremium = false
    var userCredits = 0
    /**
     * Starts in LISTENER_MODE to match the FLAG_NOT_FOCUSABLE that overlayParams creates the
     * window with.
     */
    var state = ChatState.LISTENER_MODE

    private val mResources: ResUtil by inject()

    private lateinit var mWindowManager: WindowManager
    private lateinit var mOverlayParams: WindowManager.LayoutParams
    private lateinit var mCustomView: View
    private lateinit var mChatUiPresenter: ChatUiPresenter

    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    private var mRateUsDialog: RateBottomSheetUi? = null

    /**
     * First set from the start intent, then overwritten by onChatDataLoaded; the name is only
     * known after chat data has loaded with a contact language.
     */
    private var mContactHashId: String? = null
    private var mContactName: String? = null
    private var mContactLang: String? = null

    private var mMyLanguageKey: String? = null

    private val mSettingsRepo: SettingsRepo by inject()
    private var mShareDialog: ShareBottomSheetUi? = null

    private var mChatAdapter: ChatAdapter? = null

    override fun onCreate() {
        super.onCreate()

        sendBroadcast(Intent(DrawOverButtonService.SHOW_BUTTON_ACTION))

        mFirebaseAnalytics = Firebase.analytics
        mFirebaseAnalytics.customLogScreen(SCREEN_NAME, SCREEN_CLASS)
        // The credit UI update in its callback is dispatched to the main thread, so it can only
        // run after this onCreate, including bindUi, has returned and mCustomView exists.
        checkForPremium()
        bindUi()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        mContactHashId = intent?.getStringExtra(KEY_EXTRA_USER_HASH_ID)
        MyLogs.LOG(
            SCREEN_CLASS, "onStartCommand",
            "userHashId:$mContactHashId"
        )
        // Data arrives asynchronously through onChatDataLoaded.
        if (mContactHashId != null) mChatUiPresenter.getChatData(mContactHashId!!)

        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // The presenter is stopped before the window is removed; removeView depends on the addView
        // done in bindUi.
        mChatUiPresenter.onDestroy()
        mWindowManager.removeView(mCustomView)
        super.onDestroy()
    }

    private fun checkForPremium() {
        // On an error result nothing changes: isPremium stays false and userCredits keeps its
        // initial 0.
        Adapty.getProfile { result ->
            when (result) {
                is AdaptyResult.Success -> {
                    val profile = result.value
                    val isPremium =
                        profile.accessLevels["premium"]?.isActive == true // check if user has active premium access level
                    this.isPremium = isPremium
                    CoroutineScope(Dispatchers.IO).launch {
                        userCredits = mSettingsRepo.getUserCredits()
                        withContext(Dispatchers.Main) {
                            updateCreditsUI()
                        }
                        // Example: a non-premium user with 0 stored credits is sent to the paywall
                        // right away and the overlay closes; with 3 credits the overlay stays and
                        // shows 3.
                        if (!this@DrawOverChatUiService.isPremium && userCredits <= 0) {
                            showPaywall()
                        }
                    }
                }

                is AdaptyResult.Error -> {
                    val adaptyError = result.error // get the AdaptyError
                }
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context; stopSelf then
     * leads to onDestroy, which removes the overlay window.
     */
    private fun showPaywall() {
        val intent = Intent(this, PaywallActivity::class.java)
        intent.putExtra("placement", "expired_credits")
        intent.putExtra("from_drawover", true)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        stopSelf()
    }

    private fun setCredits(credits: Int) {
        // The field changes at once, so the next send check sees the new count even before the
        // repository write finishes.
        this.userCredits = credits
        CoroutineScope(Dispatchers.IO).launch {
            mSettingsRepo.setUserCredits(credits)
            withContext(Dispatchers.Main) {
                updateCreditsUI()
            }
        }
    }

    /**
     * Premium users see no credit counter; everyone else sees userCredits formatted through
     * credits_chat.
     */
    private fun updateCreditsUI() {
        val creditsContainer = mCustomView.findViewById<RelativeLayout>(R.id.credits_container)
        if (isPremium) {
            creditsContainer.visibility = View.GONE
        } else {
            creditsContainer.visibility = View.VISIBLE
            val tvCredits = mCustomView.findViewById<TextView>(R.id.credits_text)
            tvCredits.text = getString(R.string.credits_chat, userCredits.toString())
        }
    }

    private fun bindUi() {
        mWindowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        // Params are built before inflation because setupViews and updateOverlayFlag rely on
        // mOverlayParams.
        mOverlayParams = overlayParams()

        // Inflated with no parent, so the window's size and flags come only from mOverlayParams.
        mCustomView = LayoutInflater.from(this).inflate(
            R.layout.custom_chat_view,
            null
        )
        mChatUiPresenter = ChatUiPresenter(this)
        setupViews()

        bindRateUsDialog()
        bindShareDialog()

        forceRequestData()

        setupKeyboardListener()
        // The window is added last, once every view, dialog and listener is wired.
        mWindowManager.addView(mCustomView, mOverlayParams)
    }

    private fun setupViews() {
        // Both toolbar buttons simply close the overlay.
        mCustomView.findViewById<View>(R.id.btn_back_wrapper).clickWithDebounce {
            stopSelf()
        }
        mCustomView.findViewById<View>(R.id.btn_toolbar_options_wrapper).clickWithDebounce {
            stopSelf()
        }
        // updateOverlayFlag replaces all flags, so this drops FLAG_NOT_FOCUSABLE and lets the
        // window take focus and show the keyboard.
        mCustomView.findViewById<View>(R.id.et_msg).touchWithDebounce {
            updateOverlayFlag(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            withDelay(KEYBOARD_LISTENER_STATE_DELAY_MILLIS) {
                state = ChatState.INPUT_MODE
            }
        }
        mCustomView.findViewById<ImageButton>(R.id.btn_send)?.clickWithDebounce {
            onSendClicked()
        }

        // Works only after onChatDataLoaded has set the contact name; before that it just logs.
        mCustomView.findViewById<TextView>(R.id.tv_contact_lang_selection)?.clickWithDebounce {
            val localUserHashId = mContactHashId
            val localUserName = mContactName
            if (localUserHashId != null && localUserName != null) {
                openLanguageSelection(localUserHashId, localUserName)
            } else {
                MyLogs.LOG(
                    SCREEN_CLASS, "setupViews",
                    "ERROR -> cannot start lang selection localUserHashId:$localUserHashId + localUserName:$localUserName"
                )
            }
        }
    }

    private fun bindRateUsDialog() {
        mRateUsDialog = RateBottomSheetUi()
        // The lambda given to init stops the whole overlay service.
        mRateUsDialog!!.init(mCustomView) {
            stopSelf()
        }
    }

    private fun bindShareDialog() {
        mShareDialog = ShareBottomSheetUi()
        mShareDialog!!.init(mCustomView) {
            stopSelf()
        }
    }

    private fun setupKeyboardListener() {
        // Runs on every layout pass; when the keyboard has closed while in INPUT_MODE, it returns
        // the window to non-focusable listening mode.
        mCustomView.viewTreeObserver.addOnGlobalLayoutListener {
            val isKeyboardOpen = isKeyboardOpen()
            if (!isKeyboardOpen && state == ChatState.INPUT_MODE) {
                updateOverlayFlag(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                state = ChatState.LISTENER_MODE
            }
        }
    }

    /**
     * Largest root view height seen so far; it only grows, and only the pre-API 30 path uses it.
     */
    private var maxViewHeight = 0

    private fun isKeyboardOpen(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            mCustomView.rootWindowInsets?.isVisible(WindowInsets.Type.ime()) ?: false
        } else {
            // below API 30 the keyboard is detected by the root view shrinking below its largest seen height
            val currentHeight: Int = mCustomView.rootView.height
            // Example: heights 2000 then 1200 give 1200 < 2000, so the keyboard counts as open;
            // back at 2000 it counts as closed. If the first height seen already has the keyboard
            // open, that height becomes the maximum and reads as closed.
            if (currentHeight > maxViewHeight) {
                maxViewHeight = currentHeight
            }
            currentHeight < maxViewHeight
        }
    }

    private fun tryCloseKeyboard() {
        // Returns quietly if the message field is missing.
        val et = mCustomView.findViewById<EditText>(R.id.et_msg) ?: return
        (getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
            et.windowToken, 0
        )
    }

    private fun openLanguageSelectionDialog(uiData: ChatUiData) {
        showDialog(
            mResources.getStringRes(R.string.contact_language_dialog_title),
            mResources.getStringRes(
                R.string.contact_language_dialog_msg,
                uiData.contactName
            ),
            mResources.getStringRes(R.string.select_text),
            mResources.getStringRes(R.string.cancel_text),
            {
                // Choosing select opens the language picker for this contact; cancel closes the
                // overlay.
                openLanguageSelection(uiData.contactHashId, uiData.contactName)
            },
            {
                stopSelf()
            },
            true,
        )
    }

    private fun openLanguageSelection(contactHashId: String, contactName: String) {
        // Hides the floating button before the language picker activity opens, then this overlay
        // stops itself.
        sendBroadcast(Intent(DrawOverButtonService.HIDE_BUTTON_ACTION))
        val intent = ActivitySelectLanguage.getIntent(
            this,
            mResources.getStringRes(R.string.user_language, contactName),
            contactHashId
        ).also {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
        stopSelf()
    }

    /**
     * Asks the accessibility service to observe the chat; the resulting chat data reaches this
     * service through the presenter.
     */
    private fun forceRequestData() {
        val intent = Intent(applicationContext, ChatAccessibilityService::class.java)
        intent.putExtra(ChatAccessibilityService.KEY_EXTRA_OBSERVE_CHAT, true)
        startService(intent)
    }

    private fun onSendClicked() {
        // Premium users skip the credit check and never change userCredits. Example: 2 credits
        // become 1 and the send proceeds; at 0, the paywall opens and the typed message is not
        // sent.
        if (!isPremium) {
            if (userCredits > 0) {
                userCredits -= 1
                setCredits(userCredits)
            } else {
                showPaywall()
                return
            }
        }

        val et = mCustomView.findViewById<EditText>(R.id.et_msg)
        val currentMessage = et.text.toString()
        // The field is cleared before translation starts; the translated result comes back through
        // onMessageToSendChanged.
        et.setText("")
        mChatUiPresenter.getMessageToSendTranslation(currentMessage, mContactHashId)
        tryCloseKeyboard()
        // Restores non-focusable listening mode right after sending, without waiting for the
        // keyboard listener.
        updateOverlayFlag(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        state = ChatState.LISTENER_MODE

        mRateUsDialog?.decideShowDialog()
        mShareDialog?.decideShowDialog()

        Log.d("Language contact", mContactLang ?: "")
        Log.d("Language my", mMyLanguageKey ?: "")
        // Unknown languages are sent as empty strings, and the credit count is the value after
        // this send's decrement.
        mFirebaseAnalytics.customSendMessageEvent(
            mContactLang ?: "",
            mMyLanguageKey ?: "",
            if (isPremium) "subscribed" else "not_subscribed",
            userCredits.toString()
        )
        mFirebaseAnalytics.customLogAction(
            SCREEN_NAME,
            KEY_ACTION_CHAT_SEND
        )
    }

    private fun overlayParams(): WindowManager.LayoutParams {
        // Full-screen overlay that starts non-focusable and is locked to portrait.
        return WindowManager.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.RGBA_8888
        ).also {
            it.gravity = Gravity.START or Gravity.END
            it.x = 0
            it.y = 0
            it.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    private fun updateOverlayFlag(flag: Int) {
        // Assigns rather than ORs, so after each call exactly the given flag is set.
        mOverlayParams.flags = flag
        mWindowManager.updateViewLayout(mCustomView, mOverlayParams)
    }

    override fun onChatDataLoaded(uiData: ChatUiData) {
        // language check
        if (uiData.contactLanguage == null) {
            openLanguageSelectionDialog(uiData)
            return
        }

        mContactHashId = uiData.contactHashId
        mContactName = uiData.contactName
        mCustomView.findViewById<TextView>(R.id.tv_toolbar_title).text = uiData.contactName
        mCustomView.findViewById<TextView>(R.id.tv_contact_lang).text =
            mResources.getStringRes(R.string.user_language, uiData.contactName)

        mCustomView.findViewById<TextView>(R.id.tv_contact_lang_selection).text =
            uiData.contactLanguage.langName
        // Kept only for the send analytics event.
        mContactLang = uiData.contactLanguage.langCode

        // RecyclerView
        mCustomView.findViewById<RecyclerView>(R.id.rv_items).apply {
            // Each load builds a new adapter over a copy of the messages; stackFromEnd fills the
            // list from the bottom. The adapter's callback closes the overlay.
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@DrawOverChatUiService).apply {
                orientation = LinearLayoutManager.VERTICAL
                stackFromEnd = true
            }
            mChatAdapter = ChatAdapter(
                uiData.messages.toMutableList(),
                {
                    stopSelf()
                },
            )
            adapter = mChatAdapter
        }
    }

    override fun setMyLanguageKey(key: String) {
        mMyLanguageKey = key
    }

    override fun onMessageStateChanged(state: ChatTranslationState) {
        // Translation updates that arrive before the first chat load are dropped; later ones are
        // applied on the main thread.
        if (mChatAdapter != null) {
            CoroutineScope(Dispatchers.Main).launch {
                mChatAdapter?.updateTranslation(state)
            }
        }
    }

    override fun onMessageToSendChanged(state: ChatTranslationState) {
        when (state) {
            is ChatTranslationState.Success -> {
                val intent = Intent(applicationContext, ChatAccessibilityService::class.java)
                intent.putExtra(
                    ChatAccessibilityService.KEY_EXTRA_MESSAGE_TO_SEND,
                    state.translatedText
                )
                startService(intent)
            }

            is ChatTranslationState.Error -> {
                // Errors are shown as a long toast on the main thread, and nothing is sent.
                CoroutineScope(Dispatchers.Main).launch {
                    Toast.makeText(this@DrawOverChatUiService, state.message, Toast.LENGTH_LONG)
                        .show()
                }
            }

            else -> {
                //no-op
            }
        }
    }
}
