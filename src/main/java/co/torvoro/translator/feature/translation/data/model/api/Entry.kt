/*
 * Holds one candidate word with its previous word, reverse translations, score and gender, each
 * read from the annotated JSON key.
 */
package co.torvoro.translator.feature.translation.data.model.api

import com.google.gson.annotations.SerializedName

data class Entry(
    @SerializedName("gender")
    val gender: Double,
    @SerializedName("previous_word")
    val previousWord: String,
    @SerializedName("reverse_translation")
    val reverseTranslation: List<String>,
    @SerializedName("score")
    val score: Double,
    @SerializedName("word")
    val word: String
)
