package co.torvoro.translator.feature.translation.data.model.db

/**
 * Data class equality compares hashId, name and time together.
 */
data class Contact (
    val hashId: String,
    val name: String,
    val time: Long
)
