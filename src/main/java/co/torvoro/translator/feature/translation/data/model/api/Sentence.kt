/*
 * Holds one segment's original text, source transliteration, translation and a backend number,
 * each read from its annotated key.
 */
package co.torvoro.translator.feature.translation.data.model.api

import com.google.gson.annotations.SerializedName

data class Sentence(
    @SerializedName("backend")
    val backend: Double,
    @SerializedName("orig")
    val orig: String,
    @SerializedName("src_translit")
    val srcTranslit: String,
    @SerializedName("trans")
    val trans: String
)
