/*
 * Pairs a written form with Features, which holds only a number value.
 */
package co.torvoro.translator.feature.translation.data.model.api

import com.google.gson.annotations.SerializedName

data class QueryInflection(
    @SerializedName("features")
    val features: Features,
    @SerializedName("written_form")
    val writtenForm: String
)
