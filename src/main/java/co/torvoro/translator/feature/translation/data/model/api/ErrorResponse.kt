/*
 * Wraps an error message and, unlike the other models here, implements JSONConvertible.
 */
package co.torvoro.translator.feature.translation.data.model.api

import co.torvoro.translator.feature.translation.data.remote.JSONConvertible

data class ErrorResponse(
    val error: String
) : JSONConvertible
