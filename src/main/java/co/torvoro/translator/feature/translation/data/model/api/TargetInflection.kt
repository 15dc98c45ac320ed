/*
 * Like QueryInflection, but its features are FeaturesX, so gender is read too.
 */
package co.torvoro.translator.feature.translation.data.model.api

import com.google.gson.annotations.SerializedName

data class TargetInflection(
    @SerializedName("features")
    val features: FeaturesX,
    @SerializedName("written_form")
    val writtenForm: String
)
