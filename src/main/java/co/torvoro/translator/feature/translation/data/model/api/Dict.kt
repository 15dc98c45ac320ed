/*
 * Gson model holding baseForm, pos with its Double posEnum, terms and an Entry list, each read
 * from the JSON key given in SerializedName.
 */
package co.torvoro.translator.feature.translation.data.model.api

import com.google.gson.annotations.SerializedName

data class Dict(
    @SerializedName("base_form")
    val baseForm: String,
    @SerializedName("entry")
    val entry: List<Entry>,
    @SerializedName("pos")
    val pos: String,
    @SerializedName("pos_enum")
    val posEnum: Double,
    @SerializedName("terms")
    val terms: List<String>
)
