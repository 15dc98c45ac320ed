package co.torvoro.translator.feature.translation.data.model.db

/**
 * Equality includes time, so repeating a translation gives a distinct value.
 */
data class Translation (
    val hashId: String,
    val sourceText: String,
    val targetText: String,
    val sourceLanguage: String,
    val targetLanguage: String,
    val time: Long
)
