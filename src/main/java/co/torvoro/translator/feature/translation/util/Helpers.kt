/*
 * Provides Base64 and MD5 string helpers, applies Base64 to a Translation's two text fields while
 * keeping its hash id, languages and time unchanged, and derives a translation's hash id as the
 * MD5 of the source text followed by both language codes.
 */
package co.torvoro.translator.feature.translation.util

import co.torvoro.translator.feature.translation.data.model.db.Translation
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Base64

fun String.toBase64(): String = Base64.getEncoder().encodeToString(this.toByteArray())
fun String.fromBase64(): String = String(Base64.getDecoder().decode(this))

fun String.toMD5(): String {
    val bytes = MessageDigest.getInstance("MD5").digest(this.toByteArray())
    // Signum 1 keeps the digest positive, and padding restores the leading zeros that toString(16)
    // drops, giving exactly 32 hex digits.
    return BigInteger(1, bytes).toString(16).padStart(32, '0')
}

fun Translation.base64Encode(): Translation = Translation(
    hashId = this.hashId, //don't encode
    sourceText = this.sourceText.toBase64(),
    targetText = this.targetText.toBase64(),
    sourceLanguage = this.sourceLanguage, //don't encode
    targetLanguage = this.targetLanguage, //don't encode
    time = this.time
)

fun Translation.base64Decode() = Translation(
    hashId = this.hashId,
    sourceText = this.sourceText.fromBase64(),
    targetText = this.targetText.fromBase64(),
    sourceLanguage = this.sourceLanguage,
    targetLanguage = this.targetLanguage,
    time = this.time
)

fun getTranslationHashId(sourceText: String, sourceLang: String, targetLang: String): String {
    return "$sourceText$sourceLang$targetLang".toMD5()
}
