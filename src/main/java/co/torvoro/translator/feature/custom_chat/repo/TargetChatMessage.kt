/*
 * Gson maps one chat message's JSON fields onto this model; only msg_txt and status are declared
 * nullable.
 */
package co.torvoro.translator.feature.custom_chat.repo

import com.google.gson.annotations.SerializedName

data class TargetChatMessage (
    @SerializedName("msg_type")
    val type: String,

    @SerializedName("msg_txt")
    val text: String?,

    @SerializedName("time")
    val time: String,

    @SerializedName("status")
    val status: String?
)
