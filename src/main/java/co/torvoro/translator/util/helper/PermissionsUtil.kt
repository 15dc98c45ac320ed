package co.torvoro.translator.util.helper

import android.content.ComponentName
import android.content.Context
import android.provider.Settings
import co.torvoro.translator.feature.custom_chat.service.ChatAccessibilityService

object PermissionsUtil {

    /**
     * Whether the app may draw over other apps (the floating button and the chat overlay).
     */
    fun isDrawOverPermissionEnabled(context: Context): Boolean = Settings.canDrawOverlays(context)

    /**
     * Whether ChatAccessibilityService is among the services enabled in the system's
     * accessibility settings.
     */
    fun isAccessibilityServiceEnabled(context: Context): Boolean {
        val service = ComponentName(context, ChatAccessibilityService::class.java)
        val enabled = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
        ) ?: return false
        return enabled.split(':').any { ComponentName.unflattenFromString(it) == service }
    }
}
