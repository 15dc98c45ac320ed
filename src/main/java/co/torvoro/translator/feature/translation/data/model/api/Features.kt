/*
 * Holds a single number value read as a Double from "number".
 */
package co.torvoro.translator.feature.translation.data.model.api

import com.google.gson.annotations.SerializedName

data class Features(
    @SerializedName("number")
    val number: Double
)
