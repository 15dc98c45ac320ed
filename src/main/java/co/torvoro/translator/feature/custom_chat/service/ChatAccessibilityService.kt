package co.torvoro.translator.feature.custom_chat.service

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.os.Bundle
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import co.torvoro.translator.feature.custom_chat.repo.ChatRepo
import co.torvoro.translator.feature.custom_chat.repo.TargetChatMessage
import co.torvoro.translator.feature.custom_chat.repo.TargetChatSplash
import co.torvoro.translator.feature.custom_chat.view.DrawOverButtonService
import co.torvoro.translator.feature.custom_chat.view.DrawOverChatUiService
import co.torvoro.translator.feature.settings.repo.SettingsRepo
import co.torvoro.translator.feature.settings.view.SettingsActivity
import co.torvoro.translator.util.helper.MyLogs
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * Reads the messenger's open conversation and types the translated reply into it. The floating
 * button runs while the conversation screen is in front and the translator is on.
 */
class ChatAccessibilityService : AccessibilityService() {

    private val mSettingsRepo: SettingsRepo by inject()
    private val mChatRepo: ChatRepo by inject()

    override fun onAccessibilityEvent(event: AccessibilityEvent) {
        val root = rootInActiveWindow
        val inConversation = event.packageName?.toString() == SettingsActivity.TARGET_APP_ID &&
                root != null && findById(root, CONTACT_NAME_ID) != null
        if (inConversation && mSettingsRepo.isTranslationOn()) {
            startService(DrawOverButtonService::class.java)
        } else {
            stopService(DrawOverButtonService::class.java)
        }
    }

    override fun onInterrupt() {}

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.getBooleanExtra(KEY_EXTRA_OBSERVE_CHAT, false) == true) readChat()
        intent?.getStringExtra(KEY_EXTRA_MESSAGE_TO_SEND)?.let { sendMessage(it) }
        return START_STICKY
    }

    /**
     * Stores the open conversation and opens the chat overlay on it.
     */
    private fun readChat() {
        val root = rootInActiveWindow ?: return
        val contact = findById(root, CONTACT_NAME_ID)?.text?.toString() ?: return
        val list = findById(root, MESSAGE_LIST_ID) ?: return
        val messages = (0 until list.childCount).mapNotNull { list.getChild(it) }.map { row ->
            TargetChatMessage(
                type = row.viewIdResourceName ?: "",
                text = findById(row, MESSAGE_TEXT_ID)?.text?.toString(),
                time = findById(row, MESSAGE_TIME_ID)?.text?.toString() ?: "",
                // Only my own messages carry the sent-status mark.
                status = findById(row, MESSAGE_STATUS_ID)?.let { it.contentDescription?.toString() ?: "sent" }
            )
        }
        val json = Gson().toJson(TargetChatSplash(contact, messages))
        MyLogs.LOG("ChatAccessibilityService", "readChat", json)
        CoroutineScope(Dispatchers.IO).launch {
            val contactHash = mChatRepo.syncMessages(json) ?: return@launch
            startService(
                Intent(applicationContext, DrawOverChatUiService::class.java)
                    .putExtra(DrawOverChatUiService.KEY_EXTRA_USER_HASH_ID, contactHash)
            )
        }
    }

    /**
     * Puts the text into the messenger's message field and presses its send button.
     */
    private fun sendMessage(text: String) {
        val entry = rootInActiveWindow?.let { findById(it, ENTRY_ID) } ?: return
        entry.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, Bundle().apply {
            putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, text)
        })
        // The messenger shows its send button once the field holds text.
        rootInActiveWindow?.let { findById(it, SEND_ID) }
            ?.performAction(AccessibilityNodeInfo.ACTION_CLICK)
    }

    /**
     * The first node, depth first, with this view id.
     */
    private fun findById(node: AccessibilityNodeInfo, viewId: String): AccessibilityNodeInfo? {
        if (node.viewIdResourceName == viewId) return node
        for (i in 0 until node.childCount) {
            node.getChild(i)?.let { findById(it, viewId) }?.let { return it }
        }
        return null
    }

    companion object {
        const val KEY_EXTRA_OBSERVE_CHAT = "KEY_EXTRA_OBSERVE_CHAT"
        const val KEY_EXTRA_MESSAGE_TO_SEND = "KEY_EXTRA_MESSAGE_TO_SEND"

        // View ids of the messenger's conversation screen
        const val CONTACT_NAME_ID = "com.whatsapp:id/conversation_contact_name"
        const val MESSAGE_LIST_ID = "android:id/list"
        const val MESSAGE_TEXT_ID = "com.whatsapp:id/message_text"
        const val MESSAGE_TIME_ID = "com.whatsapp:id/date"
        const val MESSAGE_STATUS_ID = "com.whatsapp:id/status"
        const val ENTRY_ID = "com.whatsapp:id/entry"
        const val SEND_ID = "com.whatsapp:id/send"
    }
}
