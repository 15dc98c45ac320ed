package co.torvoro.translator.feature.translation.data.remote

import com.google.gson.Gson

interface JSONConvertible {

    /**
     * Serializes the implementing object itself, using a new Gson instance per call.
     */
    fun toJSON() = Gson().toJson(this)
}
