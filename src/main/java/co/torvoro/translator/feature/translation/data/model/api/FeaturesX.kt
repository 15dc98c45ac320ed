/*
 * Like Features, but also carries gender, so TargetInflection can read both values.
 */
package co.torvoro.translator.feature.translation.data.model.api

import com.google.gson.annotations.SerializedName

data class FeaturesX(
    @SerializedName("gender")
    val gender: Double,
    @SerializedName("number")
    val number: Double
)
