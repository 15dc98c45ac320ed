package co.torvoro.translator.feature.custom_chat.service

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import co.torvoro.translator.R

/**
 * The ongoing notification that tells that the translator is on.
 */
class ServiceNotificationUtil(private val application: Application) {

    fun showNotification() {
        val manager = NotificationManagerCompat.from(application)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    application.getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_LOW
                )
            )
        }
        val notification = NotificationCompat.Builder(application, CHANNEL_ID)
            .setSmallIcon(R.drawable.bg_translate_button)
            .setContentTitle(application.getString(R.string.notification_title))
            .setContentText(application.getString(R.string.notification_text))
            .setOngoing(true)
            .build()
        manager.notify(NOTIFICATION_ID, notification)
    }

    fun removeNotification() {
        NotificationManagerCompat.from(application).cancel(NOTIFICATION_ID)
    }

    companion object {
        const val CHANNEL_ID = "translator_status"
        const val NOTIFICATION_ID = 1
    }
}
