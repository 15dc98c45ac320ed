/*
 * Context extensions that start or stop a service only when needed, judged by matching the class
 * name against ActivityManager's list of running services. Each call checks that state first, logs
 * it, then sends an explicit Intent built on the application context.
 */
package co.torvoro.translator.feature.custom_chat.service

import android.app.ActivityManager
import android.content.Context
import android.content.Intent

import co.torvoro.translator.util.helper.MyLogs

fun<T> Context.isServiceRunning(service: Class<T>): Boolean {
    val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    return manager.getRunningServices(Integer.MAX_VALUE)
        .any { it.service.className == service.name }
}

fun<T> Context.startService(service: Class<T>) {
    val alreadyRunning = isServiceRunning(service)
    MyLogs.LOG(
        "ServiceUtil", "startService",
        "service: ${service.name} isAlreadyRunning: $alreadyRunning")
    if (!alreadyRunning) {
        // The argument here is an Intent, so this call resolves to Context's own startService
        // rather than recursing into this generic extension.
        startService(Intent(applicationContext, service))
    }
}

fun<T> Context.stopService(service: Class<T>) {
    val isRunning = isServiceRunning(service)
    MyLogs.LOG(
        "ServiceUtil", "stopService",
        "service: ${service.name} isRunning: $isRunning")
    if (isRunning) {
        stopService(Intent(applicationContext, service))
    }
}
