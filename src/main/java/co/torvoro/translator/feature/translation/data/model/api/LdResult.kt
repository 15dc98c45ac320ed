/*
 * Holds three lists read from snake_case keys: extended source languages, source languages, and
 * their confidence values as Doubles.
 */
package co.torvoro.translator.feature.translation.data.model.api

import com.google.gson.annotations.SerializedName

data class LdResult(
    @SerializedName("extended_srclangs")
    val extendedSrcLangs: List<String>,
    @SerializedName("srclangs")
    val srcLangs: List<String>,
    @SerializedName("srclangs_confidences")
    val srcLangsConfidences: List<Double>
)
