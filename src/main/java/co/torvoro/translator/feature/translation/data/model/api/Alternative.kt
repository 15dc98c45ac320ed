/*
 * Holds one item of an AlternativeTranslation's alternative list as Gson parses it, with each
 * property bound to the snake_case JSON key in its SerializedName.
 */
package co.torvoro.translator.feature.translation.data.model.api

import com.google.gson.annotations.SerializedName

data class Alternative(
    @SerializedName("attach_to_next_token")
    val attachToNextToken: Boolean,
    @SerializedName("has_preceding_space")
    val hasPrecedingSpace: Boolean,
    @SerializedName("score")
    val score: Double,
    @SerializedName("word_postproc")
    val wordPostProc: String
)
