/*
 * Gathers standalone helpers that the rest of the app calls directly, and the JvmName annotation
 * lets Java callers reach them as static methods of CommonUtils. For streams, getStreamType and
 * detectContentType produce type strings that isPlayableType then filters, and isBlockedHost
 * builds on getHostLowerCase. The Long arithmetic helpers either detect overflow or clamp it
 * instead of wrapping silently. isTracingEnabled shares two private top-level fields that cache a
 * reflective lookup across calls, and beginTraceSection trims names before they reach Trace. The
 * remaining functions map small integer codes between numbering schemes, clean bracketed text or
 * read serialized entries.
 */
@file:JvmName("CommonUtils")

package app.util

import android.app.Activity
import android.net.Uri
import android.os.Build
import android.os.Trace
import app.ui.LanguageUtils
import com.google.android.gms.ads.AdError
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.math.RoundingMode
import java.net.URI
import java.nio.charset.StandardCharsets
import java.util.Collections
import java.util.Locale
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.reflect.KClass

// Anchor class whose class loader defines the proxies created by createProxy.
private object CommonUtilsAnchor

/**
 * Cached value of Trace.TRACE_TAG_APP. It is meaningful only once isTagEnabledMethod is non-null,
 * because isTracingEnabled fills both in the same step.
 */
private var traceTagApp: Long = 0
/**
 * Filled lazily by isTracingEnabled below API 29. While it is null, the next call repeats the
 * reflective lookup, including after a failed lookup.
 */
private var isTagEnabledMethod: Method? = null

/**
 * Returns the same instance when there is nothing to change. Only at the first ASCII lowercase
 * letter does it copy to a char array and convert from that index on, so non-ASCII letters such as
 * 'é' stay as they are.
 */
fun toUpperAscii(value: String): String {
    val length = value.length
    var index = 0
    while (index < length) {
        val char = value[index]
        if (char in 'a'..'z') {
            val chars = value.toCharArray()
            while (index < length) {
                val current = chars[index]
                if (current in 'a'..'z') {
                    // ASCII lowercase and uppercase letters differ only in bit 0x20, so flipping
                    // it maps 'a' (0x61) to 'A' (0x41).
                    chars[index] = (current.code xor 0x20).toChar()
                }
                index++
            }
            return String(chars)
        }
        index++
    }
    return value
}

/**
 * Classifies a command or URL string by its leading keyword after trimming and lowercasing. Null
 * gives "NONE" and any other prefix gives "URL". Suffixes are appended in a fixed order, so
 * "ffmpeg 'http:\/\/x'" yields "FFMPEG_QUOTED_ESCAPED".
 */
fun getStreamType(url: String?): String {
    if (url == null) return "NONE"
    val lower = url.trim().lowercase(Locale.US)
    var type = when {
        lower.startsWith("ffmpeg ") -> "FFMPEG"
        lower.startsWith("ffrt ") -> "FFRT"
        lower.startsWith("auto ") -> "AUTO"
        else -> "URL"
    }
    if (lower.indexOf('"') >= 0 || lower.indexOf('\'') >= 0) type += "_QUOTED"
    // Matches a backslash followed by a slash, as found in JSON-escaped URLs.
    if (lower.contains("\\/")) type += "_ESCAPED"
    return type
}

fun dpToPx(activity: Activity, value: Int): Int {
    // Adding 0.5 before truncation rounds non-negative input to the nearest pixel. With density
    // 2.75, 10 dp gives 27.5 + 0.5, which truncates to 28.
    return (value * activity.resources.displayMetrics.density + 0.5f).toInt()
}

/**
 * Any code outside 1..9, including 0 and negatives, is reported as END_DOCUMENT.
 */
fun jsonTokenName(token: Int): String = when (token) {
    1 -> "BEGIN_ARRAY"
    2 -> "END_ARRAY"
    3 -> "BEGIN_OBJECT"
    4 -> "END_OBJECT"
    5 -> "NAME"
    6 -> "STRING"
    7 -> "NUMBER"
    8 -> "BOOLEAN"
    9 -> "NULL"
    else -> "END_DOCUMENT"
}

/**
 * Converts the configuration's screen height from dp to pixels through dpToPx, so the result
 * follows the current configuration.
 */
fun Activity.getScreenHeightPx(): Int {
    return dpToPx(this, resources.configuration.screenHeightDp)
}

fun beginTraceSection(name: String) {
    // Trace.beginSection rejects names longer than 127 characters, so longer names are cut to
    // their first 127.
    val label = if (name.length > 127) name.substring(0, 127) else name
    Trace.beginSection(label)
}

/**
 * rangedUri.a and rangedUri.b go into the request unchanged, together with the fixed 0L and 1
 * arguments. The cache key is representation.a() when that is non-null. Otherwise the key comes
 * from the first element of representation.b, which must then exist and be a Y.b_2, or the index
 * or cast fails.
 */
fun buildRangeSpec(representation: Y.m_2, baseUrl: String, rangedUri: Y.j_2, flags: Int): R.l_2 {
    val headers = j3.Y_2.g
    val emptyMap = Collections.EMPTY_MAP
    val uri = O.b_2.z(baseUrl, rangedUri.c)
    val key = representation.a()
    // Without an explicit key, the first base URL resolved against the range URI is used
    val cacheKey = key ?: O.b_2.z((representation.b[0] as Y.b_2).a, rangedUri.c).toString()
    O.b_2.l(uri, "The uri must be set.")
    return app.datasource.RequestSpec(uri, 0L, 1, null, headers, rangedUri.a, rangedUri.b, cacheKey, flags)
}

/**
 * Reads data written as an int count followed by that many pairs of a UTF string and a boolean.
 * Null input gives an empty result, and a count of zero or less reads nothing.
 */
fun readUriEntries(bytes: ByteArray?): y1.d_2 {
    val entries = y1.d_2()
    if (bytes == null) return entries
    val inputStream = ByteArrayInputStream(bytes)
    var objectStream: ObjectInputStream? = null
    try {
        objectStream = ObjectInputStream(inputStream)
        // Serialized as a count followed by (uri, flag) pairs
        var count = objectStream.readInt()
        while (count > 0) {
            val uri = Uri.parse(objectStream.readUTF())
            val flag = objectStream.readBoolean()
            entries.a.add(y1.c_2(flag, uri))
            count--
        }
    } catch (e: IOException) {
        e.printStackTrace()
    } finally {
        // objectStream stays null if the ObjectInputStream constructor failed, so in that case
        // only the byte stream is closed.
        if (objectStream != null) {
            try {
                objectStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        try {
            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    return entries
}

/**
 * A null handler gives null instead of a proxy. The proxy implements only c, which must be an
 * interface visible from CommonUtilsAnchor's class loader, as Proxy.newProxyInstance requires.
 */
fun createProxy(c: Class<*>, handler: InvocationHandler?): Any? {
    if (handler == null) return null
    return c.cast(Proxy.newProxyInstance(CommonUtilsAnchor::class.java.classLoader, arrayOf(c), handler))
}

fun checkedAdd2(a: Long, b: Long): Long {
    val result = a + b
    // Overflow can only happen when a and b share a sign and the result's sign differs from a's.
    // For example, Long.MAX_VALUE + 1 wraps to a negative value and throws.
    if (!(a xor b < 0 || a xor result >= 0)) throw ArithmeticException("overflow: checkedAdd(" + a + ", " + b + ")")
    return result
}

/**
 * Removes every bracketed span and tracks nesting depth, so "a (b [c] d) e" keeps only "a" and
 * "e". Any closer matches any opener. A closer with no open bracket is dropped, and an opener that
 * is never closed drops all text after it. Null gives an empty string.
 */
fun stripBrackets(text: String?): String {
    if (text == null) return ""
    val builder = StringBuilder()
    var depth = 0
    for (char in text) {
        when {
            char == '(' || char == '[' || char == '{' || char == '（' || char == '【' -> depth++
            char == ')' || char == ']' || char == '}' || char == '）' || char == '】' -> {
                if (depth > 0) {
                    depth--
                    if (depth == 0) builder.append(' ')
                }
            }
            depth == 0 -> builder.append(char)
        }
    }
    // The cleanup order matters. Music symbols become spaces, lines holding only a dash are
    // emptied, runs of spaces and tabs collapse, spaces around line breaks are removed, and
    // repeated breaks collapse before the final trim.
    return builder
        .toString()
        .replace(Regex("[♪♫♬]"), " ")
        .replace(Regex("(?m)^\\s*[-–—]\\s*$"), "")
        .replace(Regex("[ \\t]+"), " ")
        .replace(Regex(" *[\\r\\n]+ *"), "\n")
        .replace(Regex("\\n+"), "\n")
        .trim()
}

fun createAdError(code: Int, message: String): AdError {
    // Every error gets the same fixed domain string and a null cause.
    return AdError(code, message, "com.google.ads.mediation.inmobi", null)
}

/**
 * Divides with truncation, then decides whether to step the quotient one unit away from zero. A b
 * of 0 throws ArithmeticException from the division. For 7 / 2 with HALF_EVEN, the quotient is 3
 * and the remainder 1, and the exact tie with an odd quotient gives 4. For -7 / 2 with HALF_UP,
 * the quotient -3 steps to -4.
 */
fun divideRounded(a: Long, b: Long, mode: RoundingMode): Long {
    val quotient = a / b
    val remainder = a - b * quotient
    if (remainder == 0L) return quotient
    // Yields 1 when a and b share a sign and -1 otherwise, because the arithmetic shift spreads
    // the sign bit into all bits.
    val signum = 1 or ((a xor b) shr 63).toInt()
    val shouldIncrement = when (mode) {
        RoundingMode.UNNECESSARY -> {
            // The remainder is already known to be nonzero here, so this mode always throws when
            // reached.
            if (remainder != 0L) throw ArithmeticException("mode was UNNECESSARY, but rounding was necessary")
            false
        }
        RoundingMode.UP -> true
        RoundingMode.DOWN -> false
        RoundingMode.CEILING -> signum > 0
        RoundingMode.FLOOR -> signum < 0
        RoundingMode.HALF_UP, RoundingMode.HALF_DOWN, RoundingMode.HALF_EVEN -> {
            val absRemainder = kotlin.math.abs(remainder)
            // Compares twice the remainder with |b| without computing 2 * remainder. Zero means an
            // exact half, and a positive value means more than half.
            val doubled = absRemainder - (kotlin.math.abs(b) - absRemainder)
            when {
                doubled == 0L -> mode == RoundingMode.HALF_UP ||
                    (mode == RoundingMode.HALF_EVEN && (quotient and 1L) != 0L)
                doubled > 0 -> true
                else -> false
            }
        }
    }
    return if (shouldIncrement) quotient + signum else quotient
}

/**
 * Compares ASCII letters case-insensitively, while other characters must match exactly, so "é" and
 * "É" differ.
 */
fun equalsIgnoreCaseAscii(a: String, b: String): Boolean {
    val length = a.length
    if (a === b) return true
    if (length != b.length) return false
    for (index in 0 until length) {
        val left = a[index]
        val right = b[index]
        if (left == right) continue
        // Setting bit 0x20 lowercases ASCII capitals, and subtracting 'a' leaves a value in 0..25
        // only for letters.
        val lower = (left.code or 0x20) - 'a'.code
        val rightLower = (right.code or 0x20) - 'a'.code
        // The range check keeps non-letters that collide after setting bit 0x20, such as '@' and
        // '`', from counting as equal.
        if (lower in 0..25 && lower == rightLower) continue
        return false
    }
    return true
}

// Binary GCD (Stein's algorithm)
fun gcd(a: Long, b: Long): Long {
    v4.f.d(a, "a")
    v4.f.d(b, "b")
    if (a == 0L) return b
    if (b == 0L) return a
    // Factors of two are removed from both values, and the common ones are restored at the end.
    // For gcd(12, 18), 12 becomes 3 with 2 zeros and 18 becomes 9 with 1 zero. One loop step turns
    // (3, 9) into (3, 3), so the result is 3 shl min(2, 1) = 6.
    val aZeros = java.lang.Long.numberOfTrailingZeros(a)
    var aRem = a shr aZeros
    val bZeros = java.lang.Long.numberOfTrailingZeros(b)
    var bRem = b shr bZeros
    while (aRem != bRem) {
        val delta = aRem - bRem
        // deltaNegative equals delta when delta is negative and 0 otherwise. So aRem becomes
        // |delta| and bRem becomes the smaller of the two values. Both values were odd, so their
        // even difference always loses at least one factor of two in the shift below.
        val deltaNegative = (delta shr 63) and delta
        aRem = delta - deltaNegative - deltaNegative
        bRem += deltaNegative
        aRem = aRem shr java.lang.Long.numberOfTrailingZeros(aRem)
    }
    return aRem shl kotlin.math.min(aZeros, bZeros)
}

/**
 * The saved language tag is normalized from '_' to '-' and looked up whole in json, then by its
 * base part, so "pt_BR" tries "pt-BR" and then "pt". Blank or missing entries fall back to
 * built-in English. Any key other than "title", "body" or "update" gets the "Later" text.
 */
fun getUpdateDialogText(activity: Activity?, json: JSONObject?, key: String): String {
    var langCode = "en"
    try {
        langCode = LanguageUtils.savedLanguage(activity)
    } catch (_: Exception) {}
    val fullLang = langCode.replace('_', '-')
    val baseLang = fullLang.split("-")[0]
    // These two languages use built-in text and never consult json.
    if (baseLang == "hr" || baseLang == "bs") {
        return when (key) {
            "title" -> "Dostupna je nova verzija Playera!"
            "body"  -> "Izašla je nova verzija Bluewave TV aplikacije s novim nadogradnjama i poboljšanjima. Molimo kliknite na Ažuriraj kako biste instalirali najnoviju verziju. Vaše liste, licence i postavke ostat će sačuvane."
            "update" -> "Ažuriraj"
            else -> "Kasnije"
        }
    }
    if (json != null) {
        var obj = json.optJSONObject(fullLang)
        if (obj == null) obj = json.optJSONObject(baseLang)
        if (obj != null) {
            val value = obj.optString(key, "")
            if (value.trim().isNotEmpty()) return value
        }
    }
    return when (key) {
        "title" -> "A new version of Player is available!"
        "body"  -> "A new version of Bluewave TV has been released with new upgrades and improvements. Please select Update to install the latest version. Your playlists, licenses and settings will be preserved."
        "update" -> "Update"
        else -> "Later"
    }
}

/**
 * Returns res in every case. A non-null value from call.i replaces ctx.a, which starts as the
 * call's class. An Exception that call.i throws is passed to res.b.i instead of propagating. ctx.c
 * and ctx.b are set before call.i runs.
 */
fun runCall(call: p.i_2): p.k_2 {
    val ctx = p.h_2()
    ctx.c = p.l_2()
    val res = p.k_2(ctx)
    ctx.b = res
    ctx.a = call.javaClass
    try {
        val r = call.i(ctx)
        if (r != null) ctx.a = r
    } catch (e: Exception) {
        res.b.i(e)
    }
    return res
}

/**
 * Maps classes whose Java form is primitive to their boxed classes, and "void" maps to Void.
 * Non-primitive classes come back unchanged.
 */
fun getJavaObjectType(c: KClass<*>): Class<*> {
    val cl = c.java
    if (!cl.isPrimitive) return cl
    return when (cl.name) {
        "double" -> Double::class.javaObjectType
        "int" -> Int::class.javaObjectType
        "byte" -> Byte::class.javaObjectType
        "char" -> Char::class.javaObjectType
        "long" -> Long::class.javaObjectType
        "void" -> Void::class.java
        "boolean" -> Boolean::class.javaObjectType
        "float" -> Float::class.javaObjectType
        "short" -> Short::class.javaObjectType
        else -> cl
    }
}

fun getHostLowerCase(url: String): String {
    return try {
        URI(url).host?.lowercase(Locale.US) ?: ""
    } catch (_: Exception) {
        ""
    }
}

/**
 * Shifts the code up by one, so 0 gives 1 and 1 gives 2; any other code throws.
 */
fun toBackoffPolicy(backoffPolicy: Int): Int = when (backoffPolicy) {
    0 -> 1
    1 -> 2
    else -> throw IllegalArgumentException("Could not convert $backoffPolicy to BackoffPolicy")
}

fun toNetworkType(networkType: Int): Int = when (networkType) {
    0 -> 1
    1 -> 2
    2 -> 3
    3 -> 4
    4 -> 5
    // Code 5 maps to 6 only on API 30 and above. On older versions it throws, just as unknown
    // codes do.
    5 -> if (Build.VERSION.SDK_INT >= 30) 6
    else throw IllegalArgumentException("Could not convert $networkType to NetworkType")
    else -> throw IllegalArgumentException("Could not convert $networkType to NetworkType")
}

fun toOutOfQuotaPolicy(outOfQuotaPolicy: Int): Int = when (outOfQuotaPolicy) {
    0 -> 1
    1 -> 2
    else -> throw IllegalArgumentException("Could not convert $outOfQuotaPolicy to OutOfQuotaPolicy")
}

/**
 * Each code 0..5 maps to the next integer, so 3 gives 4; any other code throws.
 */
fun toWorkState(workState: Int): Int = when (workState) {
    0 -> 1
    1 -> 2
    2 -> 3
    3 -> 4
    4 -> 5
    5 -> 6
    else -> throw IllegalArgumentException("Could not convert $workState to State")
}

/**
 * On API 29 and above, this delegates to t1.a_2.a(). Below that, Trace.isTagEnabled is reached by
 * reflection on first use and cached in the two fields above.
 */
fun isTracingEnabled(): Boolean {
    return if (Build.VERSION.SDK_INT >= 29) {
        t1.a_2.a()
    } else try {
        if (isTagEnabledMethod == null) {
            traceTagApp = Trace::class.java.getField("TRACE_TAG_APP").getLong(null)
            isTagEnabledMethod = Trace::class.java.getMethod("isTagEnabled", java.lang.Long.TYPE)
        }
        isTagEnabledMethod!!.invoke(null, traceTagApp) as Boolean
    } catch (e: Exception) {
        // A failure inside isTagEnabled surfaces as InvocationTargetException, and its cause is
        // rethrown, wrapped when it is not a RuntimeException. Lookup failures, such as a missing
        // field or method, give false instead.
        if (e is InvocationTargetException) {
            val cause = e.cause
            if (cause is RuntimeException) throw cause
            throw RuntimeException(cause)
        }
        false
    }
}

/**
 * Only the four non-media results of detectContentType are rejected. Any other string, such as
 * "HLS", "URL" or "NONE", counts as playable.
 */
fun isPlayableType(type: String): Boolean {
    return type !in listOf("HTML", "JSON", "TEXT_ERROR", "UNKNOWN")
}

fun isBlockedHost(url: String): Boolean {
    val host = getHostLowerCase(url)
    // Compares the lowercased host exactly, so "gamma-stream.example" and other hosts under the
    // listed names don't match. Unparsable URLs give "" and are not blocked.
    return host == "alpha-stream.example" || host == "beta-stream.example" || host == "line.gamma-stream.example"
}

/**
 * Multiplies with clamping instead of wrapping. The four leading-zero counts estimate the bits the
 * product needs: above 65 it always fits, below 64 it always overflows, and 64 or 65 is settled
 * below. For example, 2^40 times 2^40 counts 23 + 0 + 23 + 0 = 46 and returns Long.MAX_VALUE.
 */
fun saturatedMultiply(a: Long, b: Long): Long {
    val leading = java.lang.Long.numberOfLeadingZeros(a) +
        java.lang.Long.numberOfLeadingZeros(a.inv()) +
        java.lang.Long.numberOfLeadingZeros(b) +
        java.lang.Long.numberOfLeadingZeros(b.inv())
    if (leading > 65) return a * b
    val sign = (a xor b) ushr 63
    // sign is 1 when the signs differ, and Long.MAX_VALUE + 1 wraps to Long.MIN_VALUE, so negative
    // products clamp to the minimum.
    val saturated = Long.MAX_VALUE + sign
    // Long.MIN_VALUE times a negative number overflows even though its count can reach 64 or 65,
    // so that case is handled here explicitly.
    if (leading < 64 || b == Long.MIN_VALUE && a < 0) return saturated
    val result = a * b
    // When a is 0 the product is 0, and dividing back would divide by zero, so that case returns
    // directly.
    return if (a == 0L || result / a == b) result else saturated
}

/**
 * Classifies the first count bytes of buffer, decoded as UTF-8 for the text checks. The branch
 * order decides ties: markup and error text come first, then byte signatures, then contentType as
 * a fallback. So an HTML page served with a video MIME type still gives "HTML".
 */
fun detectContentType(count: Int, contentType: String?, buffer: ByteArray): String {
    val learner = String(buffer, 0, count, StandardCharsets.UTF_8)
    // Removing byte-order marks and surrounding whitespace keeps a leading BOM from hiding "<html"
    // or "#EXTM3U".
    val header = learner.replace("\uFEFF", "").trim()
    val lower = header.lowercase(Locale.US)
    val normalizedType = contentType?.lowercase(Locale.US) ?: ""
    // Control bytes outside 9..13, a range that covers tab, line feed and carriage return, mark
    // the data as non-text. This result is used only for the MEDIA_MIME fallback.
    val looksBinary = (0 until count).any { index ->
        val value = buffer[index].toInt() and 0xFF
        value == 0 || value in 1..8 || value in 14..31
    }

    return when {
        lower.startsWith("<!doctype html") || lower.startsWith("<html") ||
            lower.startsWith("<head") || lower.startsWith("<body") || lower.startsWith("<br") ||
            lower.startsWith("<?php") -> "HTML"
        lower.startsWith("{") || lower.startsWith("[") -> "JSON"
        lower.startsWith("warning:") || lower.startsWith("fatal error") || lower.startsWith("notice:") ||
            lower.startsWith("access denied") || lower.startsWith("unauthorized") ||
            lower.startsWith("forbidden") || lower.startsWith("login") || lower.startsWith("error") ||
            lower == "blocked" || lower == "expired" || lower == "invalid token" || lower == "token expired" -> "TEXT_ERROR"
        // Compared case-sensitively. The TS check after it needs three 0x47 bytes one packet size
        // apart, starting within the first 192 offsets, for example at offsets 0, 188 and 376, so
        // count must be at least 377.
        header.startsWith("#EXTM3U") -> "HLS"
        // MPEG-TS sync byte repeated at one of the usual packet sizes
        (0 until minOf(192, count)).any { index ->
            listOf(188, 192, 204).any { packetSize ->
                index + packetSize * 2 < count &&
                    (buffer[index].toInt() and 0xFF) == 0x47 &&
                    (buffer[index + packetSize].toInt() and 0xFF) == 0x47 &&
                    (buffer[index + packetSize * 2].toInt() and 0xFF) == 0x47
            }
        } -> "TS"
        // Bytes 4..7 hold the box type in ISO base media files, and the count of at least 8 keeps
        // that read in range.
        count >= 8 && String(buffer, 4, 4, StandardCharsets.US_ASCII) in listOf("ftyp", "styp", "moof", "moov", "sidx") -> "MP4"
        count >= 3 && buffer[0].toInt() == 0x46 && buffer[1].toInt() == 0x4C && buffer[2].toInt() == 0x56 -> "FLV"
        count >= 4 && (buffer[0].toInt() and 0xFF) == 0x1A && (buffer[1].toInt() and 0xFF) == 0x45 &&
            (buffer[2].toInt() and 0xFF) == 0xDF && (buffer[3].toInt() and 0xFF) == 0xA3 -> "MATROSKA"
        header.startsWith("OggS") -> "OGG"
        header.startsWith("fLaC") -> "FLAC"
        header.startsWith("ID3") -> "MP3"
        // Requires 0xFF in the first byte and the top three bits set in the second.
        count >= 2 && (buffer[0].toInt() and 0xFF) == 0xFF && (buffer[1].toInt() and 0xE0) == 0xE0 -> "MPEG_AUDIO"
        count >= 4 && buffer[0].toInt() == 0x00 && buffer[1].toInt() == 0x00 && buffer[2].toInt() == 0x01 && (buffer[3].toInt() and 0xFF) == 0xBA -> "MPEG_PS"
        header.startsWith("RIFF") -> "RIFF"
        lower.contains("<mpd") && (lower.startsWith("<?xml") || lower.startsWith("<mpd")) -> "DASH"
        lower.contains("<smoothstreamingmedia") -> "SMOOTHSTREAMING"
        normalizedType.contains("html") -> "HTML"
        normalizedType.contains("json") -> "JSON"
        normalizedType.startsWith("text/") && !normalizedType.contains("mpegurl") -> "TEXT_ERROR"
        count > 0 && looksBinary && (
            normalizedType.startsWith("video/") ||
                normalizedType.startsWith("audio/") ||
                normalizedType.contains("application/ogg")
        ) -> "MEDIA_MIME"
        else -> "UNKNOWN"
    }
}

/**
 * Runs block with receiver and completion. Returns COROUTINE_SUSPENDED when the block suspends or
 * when completion.O answers X3.C_2.e. If the block throws X3.I, its cause is passed to
 * completion.N and rethrown. Any other throwable is wrapped in X3.u_2 and then handled like a
 * returned value.
 */
fun runSuspendBlock(completion: c4.r_2, ignoreCancellation: Boolean, receiver: c4.r_2, block: Function2<Any?, Any?, Any?>?): Any? {
    val result: Any? = try {
        if (block == null) {
            M1.p_2.u(block, receiver, completion)
        } else {
            block.invoke(receiver, completion)
        }
    } catch (e: X3.I) {
        val cause = e.a
        completion.N(X3.u_2(cause, false))
        throw cause
    } catch (e: Throwable) {
        X3.u_2(e, false)
    }
    val suspended = COROUTINE_SUSPENDED
    if (result === suspended) return suspended
    val final = completion.O(result)
    if (final === X3.C_2.e) return suspended
    // completion.d0() runs only after completion.O has produced a value other than X3.C_2.e.
    completion.d0()
    // A wrapped failure is thrown, except when ignoreCancellation is false and the cause is an
    // X3.D0_2 whose a is this completion. In that case the block's own result is used, and its
    // cause is rethrown if the result was itself a failure.
    if (final is X3.u_2) {
        if (!ignoreCancellation) {
            val cause = final.a
            if (cause is X3.D0_2 && cause.a === completion) {
                if (result is X3.u_2) throw result.a
                return result
            }
        }
        throw final.a
    }
    // Any other final value is passed through X3.C_2.D before it is returned.
    return X3.C_2.D(final)
}

/**
 * Returns k1.b_2.a(state) when it lies in 0..5 and throws otherwise. The message names the
 * original state by label for 1..6 and shows null for any other value.
 */
fun toStateValue(state: Int): Int {
    return when (k1.b_2.a(state)) {
        0 -> 0
        1, 2, 3, 4, 5 -> k1.b_2.a(state)
        else -> throw IllegalArgumentException("Could not convert ${when (state) {
            1 -> "ENQUEUED"
            2 -> "RUNNING"
            3 -> "SUCCEEDED"
            4 -> "FAILED"
            5 -> "BLOCKED"
            6 -> "CANCELLED"
            else -> null
        }
        } to int")
    }
}

/**
 * Mirrors toUpperAscii: returns the same instance unless an ASCII capital occurs. Setting bit 0x20
 * then maps 'A' (0x41) to 'a' (0x61).
 */
fun toLowerAscii(value: String): String {
    val length = value.length
    var index = 0
    while (index < length) {
        val char = value[index]
        if (char in 'A'..'Z') {
            val chars = value.toCharArray()
            while (index < length) {
                val current = chars[index]
                if (current in 'A'..'Z') {
                    chars[index] = (current.code or 0x20).toChar()
                }
                index++
            }
            return String(chars)
        }
        index++
    }
    return value
}
