package co.torvoro.translator.feature.translation.data.model.db

/**
 * credits is an Int with no range check here; negative values are accepted.
 */
data class User (
    val hashId: String,
    val credits: Int
)
