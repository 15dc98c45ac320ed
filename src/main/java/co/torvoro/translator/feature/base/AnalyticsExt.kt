package co.torvoro.translator.feature.base

import android.os.Bundle
import co.torvoro.translator.util.helper.MyLogs
import com.google.firebase.analytics.FirebaseAnalytics

private const val KEY_ACTION = "action"

fun FirebaseAnalytics.customLogScreen(screenName: String, screenClass: String) {

    MyLogs.LOG("AnalyticsExt", "customLogScreen", "screenName:$screenName screenClass:$screenClass")

    val bundle = Bundle()
    bundle.putString(
        FirebaseAnalytics.Param.SCREEN_NAME,
        screenName
    )
    bundle.putString(
        FirebaseAnalytics.Param.SCREEN_CLASS,
        screenClass
    )
    logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)

}

/**
 * This is also logged as a SCREEN_VIEW event, with the action under the custom "action" key in
 * place of a screen class.
 */
fun FirebaseAnalytics.customLogAction(screenName: String, action: String) {

    MyLogs.LOG("AnalyticsExt", "customLogAction", "screenName:$screenName action:$action")

    val bundle = Bundle()
    bundle.putString(
        FirebaseAnalytics.Param.SCREEN_NAME,
        screenName
    )
    bundle.putString(
        KEY_ACTION,
        action
    )
    logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)

}

/**
 * userType and creditCount default to empty strings, so callers that omit them send empty values
 * instead of leaving the keys out.
 */
fun FirebaseAnalytics.customSendMessageEvent(
    langInput: String,
    langOutput: String,
    userType: String = "",
    creditCount: String = ""
) {

    MyLogs.LOG("AnalyticsExt", "customSendMessageEvent", "lang_input:$langInput lang_output:$langOutput")

    val bundle = Bundle()
    bundle.putString("lang_input", langInput)
    bundle.putString("lang_output", langOutput)
    // Credit count is only reported for users that are subscribed
    if (userType != "not_subscribed") {
        bundle.putString("credit_count", creditCount)
    }
    bundle.putString("user_type", userType)
    logEvent("send_message", bundle)

}
