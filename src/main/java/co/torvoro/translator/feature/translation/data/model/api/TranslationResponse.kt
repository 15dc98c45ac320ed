/*
 * Gson fills this class from a translation JSON response, binding each property to the snake_case
 * key named in its SerializedName annotation.
 */
package co.torvoro.translator.feature.translation.data.model.api

import com.google.gson.annotations.SerializedName

/**
 * Only sentences is declared nullable; ldResult, src and the other lists are typed non-null.
 */
data class TranslationResponse(
    @SerializedName("alternative_translations")
    val alternativeTranslations: List<AlternativeTranslation>,
    @SerializedName("confidence")
    val confidence: Double,
    @SerializedName("dict")
    val dict: List<Dict>,
    @SerializedName("ld_result")
    val ldResult: LdResult,
    @SerializedName("query_inflections")
    val queryInflections: List<QueryInflection>,
    @SerializedName("sentences")
    val sentences: List<Sentence>?,
    @SerializedName("src")
    val src: String,
    @SerializedName("target_inflections")
    val targetInflections: List<TargetInflection>
)
