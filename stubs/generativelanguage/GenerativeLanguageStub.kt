// Stand-in for the generative-language HTTP API (no model can be had here): a small HTTP server on
// 127.0.0.1 that answers POST v1beta/models/gemini-2.0-flash:generateContent in the response shape
// that the app's SuccessResponse reads. Its "translation" is computed from the request: the text of
// contents[0].parts[0], marked with the target language that system_instruction names, e.g.
// "[es] hello". Run it alone with its main(port), or start it in-process with start().
package stubs.generativelanguage

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

object GenerativeLanguageStub {

    const val PATH = "/v1beta/models/gemini-2.0-flash:generateContent"

    /** Starts the server on 127.0.0.1 (port 0 picks a free one) and returns it; its base URL is
     * baseUrl(server). */
    fun start(port: Int = 0): HttpServer =
        HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { exchange -> exchange.use { answer(it) } }
            start()
        }

    fun baseUrl(server: HttpServer) = "http://127.0.0.1:${server.address.port}/"

    private fun answer(exchange: HttpExchange) {
        if (exchange.requestMethod != "POST" || exchange.requestURI.path != PATH) {
            return send(exchange, 404, """{"error":"not found"}""")
        }
        val request = try {
            JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject
        } catch (e: Exception) {
            return send(exchange, 400, """{"error":"invalid JSON"}""")
        }
        val text = request.getAsJsonArray("contents")?.firstOrNull()?.asJsonObject
            ?.let { parts(it).firstOrNull()?.get("text")?.asString }
            ?: return send(exchange, 400, """{"error":"no text"}""")
        val instruction = request.getAsJsonObject("system_instruction")
            ?.let { parts(it).firstOrNull()?.get("text")?.asString } ?: ""
        // The instruction names the source language first and the target language second, each
        // in quotes.
        val quoted = Regex("[“\"]([^”\"]+)[”\"]").findAll(instruction).map { it.groupValues[1] }.toList()
        val target = quoted.getOrNull(1) ?: quoted.getOrNull(0) ?: "?"
        val translation = "[$target] $text"
        val response = JsonObject().apply {
            add("candidates", JsonArray().apply {
                add(JsonObject().apply {
                    add("content", JsonObject().apply {
                        add("parts", JsonArray().apply { add(JsonObject().apply { addProperty("text", translation) }) })
                        addProperty("role", "model")
                    })
                    addProperty("finishReason", "STOP")
                    addProperty("avgLogprobs", 0.0)
                })
            })
            val promptTokens = words(instruction) + words(text)
            add("usageMetadata", JsonObject().apply {
                addProperty("promptTokenCount", promptTokens)
                addProperty("candidatesTokenCount", words(translation))
                addProperty("totalTokenCount", promptTokens + words(translation))
            })
            addProperty("modelVersion", "gemini-2.0-flash")
        }
        send(exchange, 200, response.toString())
    }

    /** A content's parts, sent either as a list or as a single object. */
    private fun parts(content: JsonObject): List<JsonObject> = when (val parts: JsonElement? = content.get("parts")) {
        is JsonArray -> parts.map { it.asJsonObject }
        is JsonObject -> listOf(parts)
        else -> emptyList()
    }

    private fun words(text: String) = text.split(Regex("\\s+")).count { it.isNotEmpty() }

    private fun send(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val server = start(args.firstOrNull()?.toInt() ?: 0)
        println("generateContent stand-in listening at ${baseUrl(server)}")
    }
}
