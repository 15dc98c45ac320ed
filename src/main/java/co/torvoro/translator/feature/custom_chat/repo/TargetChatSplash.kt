/*
 * Gson model pairing one contact string with the list of messages parsed from the messages array.
 */
package co.torvoro.translator.feature.custom_chat.repo

import com.google.gson.annotations.SerializedName

data class TargetChatSplash(
    @SerializedName("contact")
    val contact: String,

    @SerializedName("messages")
    val messages: List<TargetChatMessage>,
)
