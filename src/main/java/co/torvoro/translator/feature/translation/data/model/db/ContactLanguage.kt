package co.torvoro.translator.feature.translation.data.model.db

/**
 * Two rows with the same user and language but different time are not equal.
 */
data class ContactLanguage(
    val userHashId: String,
    val langCode: String,
    val langName: String,
    val time: Long
)
