/*
 * Holds begin and end positions, both read as Doubles from JSON.
 */
package co.torvoro.translator.feature.translation.data.model.api

import com.google.gson.annotations.SerializedName

data class SrcUnicodeOffset(
    @SerializedName("begin")
    val begin: Double,
    @SerializedName("end")
    val end: Double
)
