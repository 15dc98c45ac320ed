/*
 * Checks when FeedbackRepo says the rate and share dialogs are due. Each test records trigger
 * actions one at a time, runs a due check after each one, and compares the positions that came
 * back due. The not-now times are moved into the past by writing their preference keys directly,
 * so the 15- and 30-day waits are tested without waiting.
 */
package co.torvoro.translator

import co.torvoro.translator.feature.feedback.repo.FeedbackRepo
import co.torvoro.translator.util.helper.SharedPreferenceUtil
import org.junit.Assert.assertEquals
import org.junit.Test

class FeedbackRulesTest : AppTestBase() {

    /**
     * One day in milliseconds, used to move stored interaction times back by whole days.
     */
    private val day = 24 * 60 * 60 * 1000L

    /**
     * Records one trigger action per step and returns the 1-based positions, counted within this
     * call, after which the given check on the repo returned true.
     */
    private fun dueAfterEachAction(actions: Int, due: FeedbackRepo.() -> Boolean): List<Int> {
        val repo = koin<FeedbackRepo>()
        // filter runs the action and the check together for each index, so the action is recorded
        // even when the check is false; the check runs with the repo as its receiver.
        return (1..actions).filter { repo.addFeedbackTriggerAction(); repo.due() }
    }

    @Test
    fun rateIsDueEveryThirdActionUntilNotNowWaitsFifteenDaysAndConsumedEndsIt() {
        // Nine actions give the rate dialog at the 3rd, 6th and 9th.
        assertEquals(listOf(3, 6, 9), dueAfterEachAction(9) { shouldShowRateDialog() })
        val repo = koin<FeedbackRepo>()
        repo.setRateInteractionTime()
        // Right after not-now, no action in this batch is due, including the third.
        assertEquals(emptyList<Int>(), dueAfterEachAction(3) { shouldShowRateDialog() })
        // Moves the not-now time back exactly 15 days under the key the repo reads, so in the next
        // batch of three the dialog is due again at the third action.
        koin<SharedPreferenceUtil>().setLong("LAST_RATE_TIME_INTERACTION_KEY", System.currentTimeMillis() - 15 * day)
        assertEquals(listOf(3), dueAfterEachAction(3) { shouldShowRateDialog() })
        repo.setRateConsumed()
        // Once consumed, the rate dialog is not due again, even at every third action.
        assertEquals(emptyList<Int>(), dueAfterEachAction(3) { shouldShowRateDialog() })
    }

    @Test
    fun shareIsDueEveryTwentyFifthActionUntilNotNowWaitsThirtyDays() {
        // Fifty actions give the share dialog at the 25th and 50th.
        assertEquals(listOf(25, 50), dueAfterEachAction(50) { shouldShowShareDialog() })
        koin<FeedbackRepo>().setShareInteractionTime()
        // 29 days is one day short of the share wait, so none of the next 25 actions is due, not
        // even the 25th; at 30 days that position is due again.
        koin<SharedPreferenceUtil>().setLong("LAST_SHARE_TIME_INTERACTION_KEY", System.currentTimeMillis() - 29 * day)
        assertEquals(emptyList<Int>(), dueAfterEachAction(25) { shouldShowShareDialog() })
        koin<SharedPreferenceUtil>().setLong("LAST_SHARE_TIME_INTERACTION_KEY", System.currentTimeMillis() - 30 * day)
        assertEquals(listOf(25), dueAfterEachAction(25) { shouldShowShareDialog() })
    }
}
