/*
 * Turns a suspending Retrofit call into a ResultWrapper for subclasses such as RemoteDataSource.
 * getResult first asks NetworkConnectivity whether a network is up, then runs the call and maps
 * the outcome. A successful response with a body becomes Success. Other outcomes become Error
 * messages: offline, HTTP 429 and thrown errors use text from ResUtil or the server's error body.
 * getPrettyError and convertErrorBody are reached only from the catch block.
 */
package co.torvoro.translator.feature.translation.data.remote

import co.torvoro.translator.R
import co.torvoro.translator.feature.translation.data.model.api.ErrorResponse
import co.torvoro.translator.util.helper.ResUtil
import com.google.gson.Gson
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.HttpException
import retrofit2.Response

abstract class BaseDataSource(
    private val connectivity: NetworkConnectivity,
    private val resUtil: ResUtil
) {
    /**
     * Wraps a Retrofit call so it never throws, save the caller's own cancellation. Every other path
     * returns Success or Error, and the call is skipped entirely when offline.
     */
    protected suspend fun <T> getResult(call: suspend () -> Response<T>): ResultWrapper<T> {
        if (connectivity.isNetworkConnected()) {
            try {
                val response = call()
                if (response.isSuccessful) {
                    val responseBody = response.body()
                    if (responseBody != null) return ResultWrapper.Success(responseBody)
                } else {
                    // HTTP 429 gets a localized message instead of the raw code and status text.
                    if (response.code() == TOO_MANY_REQUESTS_CODE) {
                        return ResultWrapper.Error(
                            resUtil.getStringRes(
                                R.string.err_too_many_connections
                            )
                        )
                    }
                }
                // Reached for every non-429 failure and for a successful response with a null
                // body; code 500 with message "Server Error" gives " 500 Server Error", with a
                // leading space.
                return ResultWrapper.Error(" ${response.code()} ${response.message()}")
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                e.printStackTrace()
                return ResultWrapper.Error(getPrettyError(e))
            }
        } else {
            return ResultWrapper.Error(resUtil.getStringRes(R.string.err_no_connection))
        }
    }

    private fun getPrettyError(throwable: Throwable): String {
        return when (throwable) {
            is IOException -> {
                resUtil.getStringRes(R.string.txt_base_error)
            }
            is HttpException -> {
                // Uses the parsed error field if there is one, else the generic text.
                convertErrorBody(throwable)?.error ?: resUtil.getStringRes(R.string.txt_base_error)
            }
            else -> {
                resUtil.getStringRes(R.string.txt_base_error)
            }
        }
    }

    private fun convertErrorBody(throwable: HttpException): ErrorResponse? {
        return try {
            // A missing response or body, or JSON that Gson can't parse, ends in null.
            throwable.response()?.errorBody()?.string()?.let {
                Gson().fromJson(it, ErrorResponse::class.java)
            }
        } catch (exception: Exception) {
            null
        }
    }

    companion object {
        private const val TOO_MANY_REQUESTS_CODE = 429
    }
}
