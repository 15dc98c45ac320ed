/*
 * Decides from persisted counters and timestamps whether the rate and share prompts should appear.
 * Callers bump one shared action counter with addFeedbackTriggerAction, record when a prompt was
 * shown with the interaction-time setters, and retire a prompt for good with its consumed setter.
 * Both checks read the same counter but fire on different multiples of it. Each prompt keeps its
 * own last-time value and consumed flag in SharedPreferenceUtil.
 */
package co.torvoro.translator.feature.feedback.repo

import co.torvoro.translator.util.helper.MyLogs
import co.torvoro.translator.util.helper.SharedPreferenceUtil

class FeedbackRepo constructor(
    private val sharedPreferenceUtil: SharedPreferenceUtil,
) {

    /**
     * Preference keys plus the action multiples and cool-down lengths used by the two checks.
     */
    companion object {
        private const val AMOUNT_FEEDBACK_TRIGGER_ACTIONS_KEY =
            "AMOUNT_FEEDBACK_TRIGGER_ACTIONS_KEY"
        private const val LAST_RATE_TIME_INTERACTION_KEY =
            "LAST_RATE_TIME_INTERACTION_KEY"
        private const val IS_APP_RATE_CONSUMED_KEY =
            "IS_APP_RATE_CONSUMED_KEY"
        private const val LAST_SHARE_TIME_INTERACTION_KEY =
            "LAST_SHARE_TIME_INTERACTION_KEY"
        private const val IS_APP_SHARE_CONSUMED_KEY =
            "IS_APP_SHARE_CONSUMED_KEY"

        // 15 days
        private const val RATE_TIME_MILLIS_INTERVAL = 1296000000
        // 30 days; does not fit in an Int
        private const val SHARE_TIME_MILLIS_INTERVAL = 2592000000L
        /**
         * Rate can fire on every 3rd action and share on every 25th; at a count of 75 both checks
         * can pass together.
         */
        private const val RATE_ACTIONS_INTERVAL = 3
        private const val SHARE_ACTIONS_INTERVAL = 25
    }

    /**
     * Both dialog checks read this one counter, so each call moves both prompts toward their
     * thresholds.
     */
    fun addFeedbackTriggerAction() {
        sharedPreferenceUtil.setInt(
            AMOUNT_FEEDBACK_TRIGGER_ACTIONS_KEY,
            sharedPreferenceUtil.getInt(AMOUNT_FEEDBACK_TRIGGER_ACTIONS_KEY) + 1
        )
    }

    /**
     * Starts the 15-day cool-down that shouldShowRateDialog measures from.
     */
    fun setRateInteractionTime() =
        sharedPreferenceUtil.setLong(LAST_RATE_TIME_INTERACTION_KEY, System.currentTimeMillis())

    /**
     * Once set, shouldShowRateDialog returns false whatever the counter or time.
     */
    fun setRateConsumed() =
        sharedPreferenceUtil.setBoolean(IS_APP_RATE_CONSUMED_KEY, true)

    fun setShareInteractionTime() =
        sharedPreferenceUtil.setLong(LAST_SHARE_TIME_INTERACTION_KEY, System.currentTimeMillis())

    fun setShareConsumed() =
        sharedPreferenceUtil.setBoolean(IS_APP_SHARE_CONSUMED_KEY, true)

    /**
     * Returns true only when the prompt is not consumed, the counter is a nonzero multiple of 3,
     * and either no rate time is stored or 15 days have passed since it. For example, a count of 6
     * with the last rate 10 days ago gives false, and the next chance comes at a count of 9.
     */
    fun shouldShowRateDialog(): Boolean {
        if (sharedPreferenceUtil.getBoolean(IS_APP_RATE_CONSUMED_KEY)) {
            MyLogs.LOG("FeedbackRepo", "shouldShowRateDialog", "already consumed")
            return false
        }
        val rateActionsAmount = sharedPreferenceUtil.getInt(AMOUNT_FEEDBACK_TRIGGER_ACTIONS_KEY)
        // Zero is excluded because 0 mod 3 is 0, which would otherwise pass before any action.
        if (rateActionsAmount != 0 && rateActionsAmount.mod(RATE_ACTIONS_INTERVAL) == 0) {
            val lastRateTimeMillis = sharedPreferenceUtil.getLong(LAST_RATE_TIME_INTERACTION_KEY)
            when (lastRateTimeMillis) {
                // A stored 0 counts as never shown, so the first qualifying count shows the dialog
                // with no cool-down.
                0L -> {
                    MyLogs.LOG("FeedbackRepo", "shouldShowRateDialog", "first time has X rate actions")
                    return true
                }
                else -> {
                    // The Int interval is widened to Long in this sum, so the addition is done in
                    // Long.
                    if (System.currentTimeMillis() >= lastRateTimeMillis + RATE_TIME_MILLIS_INTERVAL) {
                        MyLogs.LOG("FeedbackRepo", "shouldShowRateDialog", "rate time interval passed")
                        return true
                    }
                }
            }
        }
        MyLogs.LOG("FeedbackRepo", "shouldShowRateDialog", "no need to show rate yet")
        return false
    }

    /**
     * Follows the same rules as shouldShowRateDialog, with its own flags, a multiple of 25 and a
     * 30-day cool-down. For example, a count of 50 with the last share 31 days ago returns true.
     */
    fun shouldShowShareDialog(): Boolean {
        if (sharedPreferenceUtil.getBoolean(IS_APP_SHARE_CONSUMED_KEY)) {
            MyLogs.LOG("FeedbackRepo", "shouldShowShareDialog", "already consumed")
            return false
        }
        val shareActionsAmount = sharedPreferenceUtil.getInt(AMOUNT_FEEDBACK_TRIGGER_ACTIONS_KEY)
        if (shareActionsAmount != 0 && shareActionsAmount.mod(SHARE_ACTIONS_INTERVAL) == 0) {
            val lastShareTimeMillis = sharedPreferenceUtil.getLong(LAST_SHARE_TIME_INTERACTION_KEY)
            when (lastShareTimeMillis) {
                0L -> {
                    MyLogs.LOG("FeedbackRepo", "shouldShowShareDialog", "first time has X rate actions")
                    return true
                }
                else -> {
                    if (System.currentTimeMillis() >= lastShareTimeMillis + SHARE_TIME_MILLIS_INTERVAL) {
                        MyLogs.LOG("FeedbackRepo", "shouldShowShareDialog", "share time interval passed")
                        return true
                    }
                }
            }
        }
        // Reached when the count is not at a multiple or the cool-down has not yet elapsed.
        MyLogs.LOG("FeedbackRepo", "shouldShowShareDialog", "no need to show share yet")
        return false
    }
}
