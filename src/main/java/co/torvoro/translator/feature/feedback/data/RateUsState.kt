/*
 * Holds three states of a rate-us prompt; no transitions between them are defined here.
 */
package co.torvoro.translator.feature.feedback.data

enum class RateUsState {
    ASK_ENJOY_APP, ASK_FOR_POSITIVE_RATE, ASK_FOR_NEGATIVE_FEEDBACK
}
