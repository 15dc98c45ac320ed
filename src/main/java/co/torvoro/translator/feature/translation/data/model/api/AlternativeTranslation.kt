/*
 * Gson model pairing a source segment with its Alternative list and its offset list.
 */
package co.torvoro.translator.feature.translation.data.model.api

import com.google.gson.annotations.SerializedName

/**
 * startPos and endPos are typed Double, so integer positions in the JSON arrive as whole-number
 * doubles.
 */
data class AlternativeTranslation(
    @SerializedName("alternative")
    val alternative: List<Alternative>,
    @SerializedName("end_pos")
    val endPos: Double,
    @SerializedName("raw_src_segment")
    val rawSrcSegment: String,
    @SerializedName("src_phrase")
    val srcPhrase: String,
    @SerializedName("srcunicodeoffsets")
    val srcUnicodeOffsets: List<SrcUnicodeOffset>,
    @SerializedName("start_pos")
    val startPos: Double
)
