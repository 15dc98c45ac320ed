/*
 * Retrofit call that POSTs a request body to gemini-2.0-flash generateContent, sending the API key
 * as query parameter key.
 */
package co.torvoro.translator.feature.translation.data.remote

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface TranslationService {

    @POST("v1beta/models/gemini-2.0-flash:generateContent")
    suspend fun getTranslation(
        @Query("key") apiKey: String,
        @Body requestBody: TranslationRequestBody
    ) : Response<SuccessResponse>
}
