/*
 * Collects static helpers used across the app, the largest being a title lookup against the public
 * Wikidata API. lookupWikidataItem checks its input and picks search languages. For each language
 * it calls fetchWikidataJson once to search and once for entity details, and reads claims through
 * getClaimValues. Details from all rounds pile up in one JSONObject, so each later round re-checks
 * every entity seen so far. The other helpers format strings leniently, pack durations into a
 * tagged Long, emit time ranges from a SegmentIndex to a consumer, escape bytes and bound
 * BigDecimal parsing; emitRange relies on emitSegment, and the duration converters rely on the
 * encode functions.
 */
package app.metadata.wikidata

import concurrency.CoroutineRunner
import context.DispatcherHolder
import conversion.DurationArithmetic
import app.dispatch.SegmentConsumer
import payload.RequestBody
import ranges.DurationUtils
import app.reflect.SuppressionSupport
import sdk.SdkVersionHolder
import segments.MediaPeriodInfo
import segments.SegmentIndex
import segments.SegmentRange
import state.InstanceHolder
import tags.ViewTagHolder
import time.DurationScaleHolder
import time.DurationUnitHolder
import tracks.TrackSampleSource
import app.ui.SearchQuery
import app.ui.TextFetcher
import app.ui.TextMatcher
import volume.VolumeSettingsFailure
import volume.VolumeSettingsRepository
import volume.VolumeSettingsSyncAction

import android.os.SystemClock
import android.view.View

import pe.allerix.iptv.R

import androidx.core.view.allViews

import com.google.android.gms.internal.ads.W7
import com.google.android.gms.internal.consent_sdk.zzpm
import com.unity3d.ads.core.data.datasource.VolumeSettingsChange

import java.io.BufferedReader
import java.io.IOException
import java.io.InterruptedIOException
import java.io.PrintWriter
import java.io.Reader
import java.io.StringWriter
import java.math.BigDecimal
import java.net.URLEncoder
import java.util.logging.Level
import java.util.logging.Logger

import kotlin.math.abs
import kotlin.time.DurationUnit

import org.json.JSONException
import org.json.JSONObject

/**
 * Subclasses supply the three callbacks; nothing in the companion calls them, so every helper
 * below works without an instance.
 */
abstract class WikidataUtils {
    abstract fun onReset()

    abstract fun onIndexChanged(index: Int)

    abstract fun onSeek(position: Int)

    companion object {
        // Exposed to Java callers as a plain mutable static field rather than a property.
        @JvmField
        var current: InstanceHolder? = null

        @JvmStatic
        fun checkLength(numberString: String) {
            // Guards parsing against oversized input; the message quotes only the first 30
            // characters, which always exist here because the string is longer than 10,000.
            if (numberString.length > 10_000) {
                throw NumberFormatException("Number string too large: ${numberString.substring(0, 30)}...")
            }
        }

        // Fills each %s in order with the next argument, rendered via lenientToString or as
        // "null". Arguments left over after the placeholders run out are appended in square
        // brackets, and placeholders left over stay as literal %s. For example, format("a %s b",
        // 1, 2, 3) gives "a 1 b [2, 3]", while format("%s and %s", 1) gives "1 and %s".
        @JvmStatic
        fun format(template: String, vararg args: Any?): String {
            var templateStart = 0
            var i = 0
            // Reserves room for about 16 characters per argument so the builder rarely has to
            // grow.
            val builder = StringBuilder(template.length + 16 * args.size)
            while (i < args.size) {
                val placeholderStart = template.indexOf("%s", templateStart)
                if (placeholderStart == -1) {
                    break
                }
                builder.append(template, templateStart, placeholderStart)
                builder.append(
                    if (args[i] != null)
                        lenientToString(
                            args[i]
                        )
                    else "null"
                )
                // Moves past the two characters of the placeholder just consumed.
                templateStart = placeholderStart + 2
                i++
            }
            // Copies whatever template text follows the last substituted placeholder, including
            // any unused %s.
            builder.append(template, templateStart, template.length)
            if (i < args.size) {
                builder.append(" [")
                builder.append(
                    if (args[i] != null)
                        lenientToString(
                            args[i]
                        )
                    else "null"
                )
                ++i
                while (i < args.size) {
                    builder.append(", ")
                    builder.append(
                        if (args[i] != null)
                            lenientToString(
                                args[i]
                            )
                        else "null"
                    )
                    ++i
                }
                builder.append(']')
            }
            return builder.toString()
        }

        // Keeps a failing toString from escaping. An Exception from toString yields a marker built
        // from the class name, the identity hash in hex and the thrown type, and a warning is
        // logged with the cause. Errors are not caught.
        @JvmStatic
        fun lenientToString(v: Any?): String {
            if (v == null) {
                return "null"
            }
            try {
                return v.toString()
            } catch (t: Exception) {
                val objectToString =
                    (v.javaClass.name + "@" + Integer.toHexString(
                        System.identityHashCode(
                            v
                        )
                      ))
                Logger.getLogger("com.google.common.base.Strings")
                    .logp(
                        Level.WARNING,
                        "com.google.common.base.Strings",
                        "lenientToString",
                        "Exception during lenientFormat for $objectToString",
                        t
                    )
                return "<" + objectToString + " threw " + t.javaClass.name + ">"
            }
        }

        // Attaches suppressed to e, skipping self-suppression, which Throwable.addSuppressed
        // rejects. When the reported SDK level is below 19 it calls the reflective method if one
        // was found, and otherwise does nothing; a null SDK level takes the direct call.
        @JvmStatic
        fun addSuppressed(e: Throwable, suppressed: Throwable) {
            if (e !== suppressed) {
                val sdkInt = SdkVersionHolder.sdkVersion
                if (sdkInt != null && sdkInt < 19) {
                    val addSuppressed = SuppressionSupport.addSuppressedMethod
                    if (addSuppressed != null) {
                        addSuppressed.invoke(e, suppressed)
                        return
                    }
                } else {
                    e.addSuppressed(suppressed)
                }
            }
        }

        @JvmStatic
        fun clearViewTags(root: View) {
            // allViews walks root and every descendant. Any view without a holder gets a fresh
            // empty one stored under the tag id, so each visited view carries a holder afterwards.
            for (child in root.allViews) {
                var holder = child.getTag(R.id.tag_view_holder) as ViewTagHolder?
                if (holder == null) {
                    holder = ViewTagHolder()
                    child.setTag(R.id.tag_view_holder, holder)
                }
                val lastIndex = holder.tags.lastIndex
                if (-1 < lastIndex) {
                    // No listener type can be released here, so any registered entry fails the cast.
                    holder.tags[lastIndex]!!.javaClass
                    throw ClassCastException()
                }
            }
        }

        // Samples the clock once so every index is judged against the same instant. The result
        // carries the total count and the available count; five entries with three available give
        // W7(1, 0, 5, 3).
        @JvmStatic
        fun countAvailable(source: TrackSampleSource): W7 {
            val availableAtTimeUs = SystemClock.elapsedRealtime()
            val n = source.length()
            var available = 0
            for (i in 0 until n) {
                if (source.isAvailable(i, availableAtTimeUs)) {
                    available++
                }
            }
            return W7(1, 0, n, available)
        }

        // Packs a millisecond value with the low bit set, so 5 becomes 11; the left shift drops
        // the value's top bit.
        @JvmStatic
        fun encodeMillisDuration(nanosOrMillis: Long): Long {
            val unit = DurationUnitHolder.unitMask
            val scale = DurationScaleHolder.scaleMask
            return (nanosOrMillis shl 1) + 1
        }

        // Packs a nanosecond value with the low bit clear, so 5 becomes 10; that bit separates
        // this form from the one encodeMillisDuration builds.
        @JvmStatic
        fun encodeNanosDuration(nanos: Long): Long {
            val unit = DurationUnitHolder.unitMask
            val scale = DurationScaleHolder.scaleMask
            return nanos shl 1
        }

        // Builds the body from the UTF-8 bytes of value and also keeps the original string in
        // content.
        @JvmStatic
        fun toRequestBody(value: String): RequestBody {
            val body = RequestBody(value.toByteArray(Charsets.UTF_8))
            body.content = value
            return body
        }

        // use closes the reader when iteration ends or block throws. constrainOnce makes the line
        // sequence single-pass, and block is called once per line with the line terminator
        // stripped.
        @JvmStatic
        fun forEachLine(input: BufferedReader, block: (Any?) -> Any?) {
            return input.use { reader ->
                val iterator = reader.lineSequence().constrainOnce().iterator()
                while (iterator.hasNext()) block.invoke(iterator.next())
            }
        }

        // Joins in the set's insertion order with '|' between items, the multi-value separator the
        // Wikidata API takes. {"Q1", "Q2"} gives "Q1|Q2", and an empty set gives "".
        @JvmStatic
        fun joinWithPipe(ids: LinkedHashSet<String>): String {
            val joined = StringBuilder()
            for (id in ids) {
                if (joined.isNotEmpty()) {
                    joined.append('|')
                }
                joined.append(id)
            }
            return joined.toString()
        }

        // Returns an immutable one-element list, which may hold null.
        @JvmStatic
        fun singletonListOf(element: Any?): List<Any?> = java.util.Collections.singletonList(element)

        // Emits the range that starts at entry index and runs to the next entry, carrying the
        // targets active at that time. Entries with no targets emit nothing. An entry with targets
        // must not be the last, since it has no end, or IllegalStateException is thrown. Times 0,
        // 100, 250 with index 1 give a range starting at 100 with duration 150; a zero or negative
        // gap emits nothing.
        @JvmStatic
        fun emitSegment(segments: SegmentIndex, index: Int, consumer: SegmentConsumer) {
            val time = segments.timeAt(index)
            val targets = segments.segmentsAt(time)
            if (!targets.isEmpty()) {
                if (index == segments.count() - 1) {
                    throw IllegalStateException()
                }
                val duration = segments.timeAt(index + 1) - segments.timeAt(index)
                if (duration > 0) {
                    consumer.accept(SegmentRange(time, duration, targets))
                }
            }
        }

        // Returns a SearchQuery whose query is a single tt id, whose title comes from the entity,
        // whose type holds the year and whose category holds the kind. It returns null when the
        // input is rejected or no round finds an unambiguous entity. Each round searches, fetches
        // details for new hits, then scans every entity gathered so far, and the first round that
        // yields a match returns it. Network, interruption and JSON failures propagate to the
        // caller.
        @JvmStatic
        @Throws(IOException::class, InterruptedException::class, JSONException::class)
        fun lookupWikidataItem(
            title: String?,
            year: String,
            type: String,
            language: String?,
            fetcher: TextFetcher
        ): SearchQuery? {
            // Rejects titles under two characters after trimming or over 160, years that are not
            // four digits from 1800 to 2099, and any kind other than movie or series.
            if (title == null || title.trim { it <= ' ' }.length < 2 || title.length > 160 ||
                !year.matches(Regex("(?:18|19|20)[0-9]{2}")) ||
                type != "movie" && type != "series"
            ) {
                return null
            }
            // Insertion order sets the search order: a script-derived language first, then the
            // caller's language, then English, with duplicates dropped. For "Москва" with language
            // "es" the order is sr, es, en.
            val languages = LinkedHashSet<String>()
            // Only the first character from a recognised script picks an extra search language.
            for (char in title) {
                val script = when {
                    char >= '\u0600' && char <= '\u06ff' -> "ar"
                    char >= '\u4e00' && char <= '\u9fff' -> "zh"
                    char >= '\u0400' && char <= '\u04ff' -> "sr"
                    char >= '\u3040' && char <= '\u30ff' -> "ja"
                    else -> continue
                }
                languages.add(script)
                break
            }
            // The caller's language is used only if it looks like a lowercase code such as "es" or
            // "pt-br".
            if (language?.matches(Regex("[a-z]{2,3}(?:-[a-z]+)?")) == true) {
                languages.add(language)
            }
            languages.add("en")
            // A separate copy lets search hits widen the detail request while the loop iterates
            // languages; adding to the set being iterated would make its iterator fail.
            val entityLanguages = LinkedHashSet(languages)
            val candidates = LinkedHashSet<String>()
            val normalizedTitle = TextMatcher.normalize(title)
            // Accumulates entity details from every round, keyed by Q id.
            val entities = JSONObject()
            for (lang in languages) {
                val ids = LinkedHashSet<String>()
                // Asks for up to five items in this language; a response without a search array
                // skips to the next language.
                val search = fetchWikidataJson(
                    fetcher,
                    "action=wbsearchentities&type=item&limit=5&language=${
                        URLEncoder.encode(
                            lang,
                            "UTF-8"
                        )
                    }&uselang=en&search=${
                        URLEncoder.encode(
                            title,
                            "UTF-8"
                        )
                    }"
                ).optJSONArray("search") ?: continue
                for (i in 0 until search.length()) {
                    val result = search.optJSONObject(i) ?: continue
                    val match = result.optJSONObject("match")
                    val matchedTitle = match?.optString("text") ?: result.optString("label")
                    // A hit counts only if its matched text, or its label when there is no match
                    // object, normalizes to the same key as the title.
                    if (normalizedTitle != TextMatcher.normalize(matchedTitle)) continue
                    val id = result.optString("id")
                    // Skips malformed ids and ids fetched in an earlier round, so each entity is
                    // requested once.
                    if (!id.matches(Regex("Q[0-9]+")) || candidates.contains(id)) continue
                    ids.add(id)
                    val detectedLanguage = match?.optString("language").orEmpty()
                    // Stops adding languages once eight are queued, which bounds the languages
                    // parameter of the detail request.
                    if (entityLanguages.size < 8 &&
                        detectedLanguage.matches(Regex("[a-z]{2,3}(?:-[a-z]+)?"))
                    ) {
                        entityLanguages.add(detectedLanguage)
                    }
                }
                if (ids.isEmpty()) continue
                // One request fetches labels, aliases and claims for all new ids; %7C is the
                // encoded pipe between the props.
                val details = fetchWikidataJson(
                    fetcher,
                    "action=wbgetentities&props=labels%7Caliases%7Cclaims&ids=${
                        URLEncoder.encode(
                            joinWithPipe(ids),
                            "UTF-8"
                        )
                    }&languages=${URLEncoder.encode(joinWithPipe(entityLanguages), "UTF-8")}"
                ).optJSONObject("entities")
                candidates.addAll(ids)
                if (details != null) {
                    val keys = details.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        // A key that is already present is replaced with the copy from this
                        // response.
                        entities.put(key, details.opt(key))
                    }
                }

                if (type != "movie" && type != "series") continue
                // Holds the single candidate found in this round's scan and starts empty each
                // round.
                var match: SearchQuery? = null
                val titleKey = TextMatcher.normalize(title)
                val entityIds = entities.keys()
                for (entityId in entityIds) {
                    val entity = entities.optJSONObject(entityId) ?: continue
                    var titleMatches = false
                    // The entity must have a P31 claim whose id is one of the classes listed for
                    // the requested kind.
                    for (claimValue in getClaimValues("P31", entity)) {
                        val classId = (claimValue as? JSONObject)?.optString("id") ?: continue
                        if (type == "movie" &&
                            (classId == "Q11424" || classId == "Q24862" || classId == "Q506240") ||
                            type == "series" &&
                            (classId == "Q5398426" || classId == "Q1259759")
                        ) {
                            titleMatches = true
                            break
                        }
                    }
                    if (!titleMatches) continue
                    // Uses P577 values, falling back to P580 only for series when P577 has none.
                    val claim = getClaimValues("P577", entity)
                        .ifEmpty { if (type == "series") getClaimValues("P580", entity) else emptyList() }
                    // Keeps the earliest year from 1880 on. Times look like "+1999-...", so
                    // characters 1 to 4 hold the year; "+2001-..." and "+1999-..." yield 1999.
                    var releaseYear = Int.MAX_VALUE
                    for (value in claim) {
                        val time = (value as? JSONObject)?.optString("time").orEmpty()
                        if (time.matches(Regex("\\+\\d{4}-.*"))) {
                            try {
                                val parsed = time.substring(1, 5).toInt()
                                if (parsed in 1880..<releaseYear) releaseYear = parsed
                            } catch (ignored: NumberFormatException) {
                            }
                        }
                    }
                    // An entity with no usable date maps to "", which never equals a year that
                    // passed the input check, so it is skipped.
                    if (year != if (releaseYear == Int.MAX_VALUE) "" else releaseYear.toString()) continue
                    // The title must match a label, an alias or a title claim of the entity.
                    val labels = entity.optJSONObject("labels")
                    val aliases = entity.optJSONObject("aliases")
                    var nameMatched = false
                    if (labels != null) {
                        val languageKeys = labels.keys()
                        while (languageKeys.hasNext()) {
                            val label = labels.optJSONObject(languageKeys.next())
                            if (label != null && titleKey == TextMatcher.normalize(label.optString("value"))) {
                                nameMatched = true
                                break
                            }
                        }
                    }
                    if (!nameMatched && aliases != null) {
                        val languageKeys2 = aliases.keys()
                        while (!nameMatched && languageKeys2.hasNext()) {
                            val aliasList = aliases.optJSONArray(languageKeys2.next()) ?: continue
                            for (i in 0 until aliasList.length()) {
                                val alias = aliasList.optJSONObject(i)
                                if (alias != null &&
                                    titleKey == TextMatcher.normalize(alias.optString("value"))
                                ) {
                                    nameMatched = true
                                    break
                                }
                            }
                        }
                    }
                    // Title claims are the last resort after labels and aliases in all fetched
                    // languages.
                    if (!nameMatched) {
                        nameMatched = getClaimValues("P1476", entity).any {
                            it is JSONObject && titleKey == TextMatcher.normalize(it.optString("text"))
                        }
                    }
                    if (!nameMatched) continue
                    val matchIds = LinkedHashSet<String>()
                    // Collects distinct tt ids; zero ids or several make the entity unusable.
                    for (value in getClaimValues("P345", entity)) {
                        val id = value.toString()
                        if (id.matches(Regex("tt[0-9]+"))) matchIds.add(id)
                    }
                    if (matchIds.size != 1) continue
                    val matchId = matchIds.iterator().next()
                    // The display title is the first non-empty title claim, then the English
                    // label, then the caller's title.
                    var matchTitle = ""
                    for (value in getClaimValues("P1476", entity)) {
                        val text = (value as? JSONObject)?.optString("text")
                        if (!text.isNullOrEmpty()) {
                            matchTitle = text
                            break
                        }
                    }
                    if (matchTitle.isEmpty()) {
                        matchTitle = entity.optJSONObject("labels")?.optJSONObject("en")
                            ?.optString("value", title) ?: title
                    }
                    // Entities pointing to different IMDb ids make the result ambiguous.
                    if (match != null && match.query != matchId) {
                        // Clearing match and leaving the scan makes this round return nothing, and
                        // the lookup moves on to the next language.
                        match = null
                        break
                    }
                    // Two entities with the same tt id simply overwrite each other here, so they
                    // do not count as ambiguous.
                    match = SearchQuery(0)
                    match.query = matchId
                    match.title = matchTitle
                    match.type = year
                    match.category = type
                }
                if (match != null) return match
            }
            return null
        }

        // Returns the full printed stack trace, causes and suppressed exceptions included. use
        // closes the PrintWriter, which flushes it into the StringWriter before it is read.
        @JvmStatic
        fun stackTraceToString(throwable: Throwable): String {
            val writer = StringWriter()
            PrintWriter(writer).use { printer -> throwable.printStackTrace(printer) }
            return writer.toString()
        }

        // Copies the reader in 8,192-character chunks until read returns -1, and leaves the reader
        // open for the caller.
        @JvmStatic
        @Throws(IOException::class)
        fun readAll(reader: Reader): String {
            val output = StringWriter()
            val buffer = CharArray(8_192)
            var read = reader.read(buffer)
            while (read >= 0) {
                output.write(buffer, 0, read)
                read = reader.read(buffer)
            }
            return output.toString()
        }

        // Checks the interrupt flag before each request, so a cancelled lookup stops between calls
        // with InterruptedIOException. Every query is sent with maxlag=5. A null response or one
        // over 2,000,000 characters, and a JSON body with an error key, become IOException.
        @JvmStatic
        @Throws(IOException::class, InterruptedException::class, JSONException::class)
        fun fetchWikidataJson(fetcher: TextFetcher, query: String): JSONObject {
            if (Thread.currentThread().isInterrupted) {
                throw InterruptedIOException("Title lookup cancelled")
            }
            val text = fetcher.fetch(
                "https://www.wikidata.org/w/api.php?format=json&maxlag=5&$query"
            )
            if (text == null || text.length > 2_000_000) {
                throw IOException("Metadata response too large")
            }
            val response = JSONObject(text)
            if (response.has("error")) throw IOException("Metadata service unavailable")
            return response
        }

        // Returns the values of property's claims in order, skipping deprecated ranks and claims
        // without a value. An entity with no claims or no such property yields an empty list.
        @JvmStatic
        fun getClaimValues(property: String, entity: JSONObject): ArrayList<Any?> {
            val values = ArrayList<Any?>()
            val array = entity.optJSONObject("claims")?.optJSONArray(property)
            if (array != null) {
                for (i in 0..<array.length()) {
                    val claim = array.optJSONObject(i) ?: continue
                    if ("deprecated" == claim.optString("rank")) continue
                    val datavalue = claim.optJSONObject("mainsnak")?.optJSONObject("datavalue")
                    if (datavalue != null && datavalue.has("value")) {
                        values.add(datavalue.opt("value"))
                    }
                }
            }
            return values
        }

        // Emits ranges from info.timeUs to the end of the index; with fillForward it also wraps
        // around, covering from the first entry up to info.timeUs. The start index comes from
        // indexOfTime, where -1 means past the last entry, and it steps back when the previous
        // entry starts exactly at the time.
        @JvmStatic
        fun emitRange(segments: SegmentIndex, info: MediaPeriodInfo, consumer: SegmentConsumer) {
            val time = info.timeUs
            var index: Int
            var emittedPartial = false
            if (time == -9_223_372_036_854_775_807L) {
                index = 0
            } else {
                val insertionIndex = segments.indexOfTime(time)
                index = if (insertionIndex == -1) segments.count() else insertionIndex
                if (index > 0 && segments.timeAt(index - 1) == time) index--
            }
            if (time != -9_223_372_036_854_775_807L && index < segments.count()) {
                val targets = segments.segmentsAt(time)
                val nextTime = segments.timeAt(index)
                // Emits a partial range from the time up to the next entry when the time falls
                // before that entry and has active targets.
                if (!targets.isEmpty() && info.timeUs < nextTime) {
                    consumer.accept(SegmentRange(info.timeUs, nextTime - info.timeUs, targets))
                    emittedPartial = true
                }
            }
            for (i in index..<segments.count()) {
                emitSegment(segments, i, consumer)
            }
            // Example: times 0, 100, 200, time 150 and indexOfTime yielding 2. The partial range
            // is 150 for 50, and entry 2 emits nothing when it has no targets. Wrapping then gives
            // 0 for 100 and finally 100 for 50, ending at 150.
            if (info.fillForward) {
                // Steps back so the wrap loop stops before the entry whose span the partial range
                // cut, leaving the first part of that span for the closing range.
                if (emittedPartial) index--
                for (i in 0..<index) {
                    emitSegment(segments, i, consumer)
                }
                if (emittedPartial) {
                    val targets = segments.segmentsAt(time)
                    val start = segments.timeAt(index)
                    val duration = time - segments.timeAt(index)
                    consumer.accept(SegmentRange(start, duration, targets))
                }
            }
        }

        // Units up to seconds convert straight to nanoseconds, since even Int.MAX_VALUE seconds is
        // about 2.1e18 ns and fits; larger units go through the range check in longToDuration.
        @JvmStatic
        fun intToDuration(value: Int, timeUnit: DurationUnit): Long {
            return if (timeUnit.compareTo(DurationUnit.SECONDS) <= 0) {
                encodeNanosDuration(
                    DurationArithmetic.convert(
                        value.toLong(),
                        timeUnit,
                        DurationUnit.NANOSECONDS
                    )
                )
            } else {
                longToDuration(value.toLong(), timeUnit)
            }
        }

        // Values beyond the bound expressed in timeUnit are stored in milliseconds through a
        // saturating conversion, and the rest are stored in nanoseconds.
        @JvmStatic
        fun longToDuration(nanosOrMillis: Long, timeUnit: DurationUnit): Long {
            val nanosLimit = DurationArithmetic.convert(4611686018426999999L, DurationUnit.NANOSECONDS, timeUnit)
            return if (nanosOrMillis < -nanosLimit || nanosOrMillis > nanosLimit) {
                encodeMillisDuration(
                    DurationUtils.coerceToRange(
                        DurationArithmetic.convertSaturating(
                            nanosOrMillis,
                            timeUnit,
                            DurationUnit.MILLISECONDS
                        )
                    )
                )
            } else {
                encodeNanosDuration(
                    DurationArithmetic.convert(
                        nanosOrMillis,
                        timeUnit,
                        DurationUnit.NANOSECONDS
                    )
                )
            }
        }

        // Returns after the first attempt unless that attempt reports VolumeSettingsFailure.
        @JvmStatic
        fun handleVolumeChange(repository: VolumeSettingsRepository, change: VolumeSettingsChange) {
            if (repository.trySend(change) !is VolumeSettingsFailure) {
                return
            }
            // The immediate attempt failed, so wait until the change can be delivered.
            CoroutineRunner.runSuspend(
                DispatcherHolder.dispatcher,
                VolumeSettingsSyncAction(repository, change, null)
            )
        }

        // Reads each byte as 0 to 255 and escapes it the way a C string literal does. Control
        // characters, quotes and backslash get named escapes, and printable ASCII stays as is.
        // Anything else becomes a backslash and three octal digits: 200 becomes \310, since 200 is
        // 3·64 + 1·8 + 0.
        @JvmStatic
        fun escapeBytes(bytes: zzpm): String {
            val builder = StringBuilder(bytes.j())
            for (i in 0..<bytes.j()) {
                when (val byteCode = bytes.e(i).toInt() and 0xFF) {
                    7 -> builder.append("\\a")
                    8 -> builder.append("\\b")
                    9 -> builder.append("\\t")
                    10 -> builder.append("\\n")
                    11 -> builder.append("\\v")
                    12 -> builder.append("\\f")
                    13 -> builder.append("\\r")
                    34 -> builder.append("\\\"")
                    39 -> builder.append("\\'")
                    92 -> builder.append("\\\\")
                    else -> {
                        if (byteCode in 32..126) {
                            builder.append(byteCode.toChar())
                        } else {
                            builder.append('\\')
                            builder.append(('0'.code + (byteCode ushr 6 and 3)).toChar())
                            builder.append(('0'.code + (byteCode ushr 3 and 7)).toChar())
                            builder.append(('0'.code + (byteCode and 7)).toChar())
                        }
                    }
                }
            }
            return builder.toString()
        }

        // Rejects strings over 10,000 characters before parsing, and results whose scale magnitude
        // reaches 10,000, so "1E-20000" with scale 20000 fails. Malformed text throws
        // NumberFormatException from the BigDecimal constructor.
        @JvmStatic
        fun parseBigDecimal(value: String): BigDecimal {
            checkLength(value)
            val result = BigDecimal(value)
            if (abs(result.scale().toLong()) >= 10000) {
                throw NumberFormatException("Number has unsupported scale: $value")
            }
            return result
        }
    }
}
