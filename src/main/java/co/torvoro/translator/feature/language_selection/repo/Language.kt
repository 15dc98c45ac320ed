/*
 * Holds one language entry as Gson parses it from the asset list.
 */
package co.torvoro.translator.feature.language_selection.repo

data class Language(
    val code: String,
    val name: String,
    val native: String,
)
