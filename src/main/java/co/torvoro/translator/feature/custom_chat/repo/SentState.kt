/*
 * Lists the delivery states of a message; toSentState only yields SENT or RECEIVED.
 */
package co.torvoro.translator.feature.custom_chat.repo

enum class SentState {
    NOT_SENT,
    SENT,
    VIEWED,
    RECEIVED
}
