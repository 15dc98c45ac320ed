package co.torvoro.translator.feature.translation.data.model.db

/**
 * text is the only nullable field; hour is kept as a string alongside time.
 */
data class Message (
    val id: String,
    val text: String?,
    val hour: String,
    val isMine: Boolean,
    val isFile: Boolean,
    val fkUser: String,
    val time: Long
)
