/*
 * Request message; RemoteDataSource fills it with one part holding the query.
 */
package co.torvoro.translator.feature.translation.data.remote

data class Content(
    val parts: List<ContentPart>
)
