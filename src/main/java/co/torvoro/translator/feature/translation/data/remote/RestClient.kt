/*
 * Builds the TranslationService proxy lazily, once for each RestClient, using Gson conversion and
 * a 30-second connect timeout.
 */
package co.torvoro.translator.feature.translation.data.remote

import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RestClient {
    /**
     * The base URL property is read only on first access, so setting it afterwards has no effect
     * on this instance. Only the connect timeout is set here; the read and write timeouts keep
     * OkHttp defaults.
     */
    val retrofit by lazy {
        val httpClient = OkHttpClient.Builder().apply {
            connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        }


        return@lazy Retrofit.Builder()
            .baseUrl(System.getProperty(BASE_URL_PROPERTY) ?: "https://generativelanguage.googleapis.com/")
            .client(httpClient.build())
            .addConverterFactory(
                GsonConverterFactory.create(
                    GsonBuilder()
                        .create()
                )
            )
            .build()
            .create(TranslationService::class.java)
    }

    companion object {
        const val TIMEOUT_SECONDS = 30L

        /**
         * System property that points the client at another server, such as a local stand-in.
         */
        const val BASE_URL_PROPERTY = "translator.api.base_url"
    }
}
