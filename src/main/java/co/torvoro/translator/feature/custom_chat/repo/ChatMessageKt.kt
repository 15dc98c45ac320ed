package co.torvoro.translator.feature.custom_chat.repo

/**
 * A stored isMine of true becomes SENT, and false becomes RECEIVED.
 */
fun Boolean.toSentState() : SentState {
    return when(this) {
        true -> SentState.SENT
        false -> SentState.RECEIVED
    }
}
