/*
 * Turns a DASH manifest string and the player's current media config into an online MediaBundle.
 * invoke reads the config at the manager's current index and resolves DRM. It then parses the
 * manifest into Period, AdaptationSet and Representation models and turns the first video set's
 * representation heights into the list given to the PSE helper. The parse functions share one
 * cursor: each starts on its element's start tag and advances until its own end tag. The cursor is
 * left there for the caller's next advance. Any exception thrown while parsing is caught in invoke
 * and treated as a manifest with no periods.
 */
package com.normetor.player.playback.domain.usecase.online_playback

import android.util.Base64
import android.util.Log
import com.normetor.ottfs.player.data.BVDrmScheme
import com.normetor.player.common.domain.model.playback.Capability
import com.normetor.ottfs.offline.dash.AdaptationSet
import com.normetor.ottfs.offline.dash.ContentProtection
import com.normetor.ottfs.offline.dash.MediaPresentationDescription
import com.normetor.ottfs.offline.dash.Period
import com.normetor.ottfs.offline.dash.Representation
import com.normetor.ottfs.offline.dash.SegmentList
import com.normetor.ottfs.offline.dash.SegmentTemplate
import com.normetor.ottfs.offline.dash.SegmentCollection.SegmentsInternal as SegmentTimeline
import com.normetor.ottfs.offline.utils.XmlReader as XmlParser
import com.normetor.player.playback.data.model.ServerResponseErrorType
import com.normetor.player.playback.domain.model.Content
import com.normetor.player.playback.domain.model.Manifest
import com.normetor.player.playback.domain.model.ManifestData
import com.normetor.player.playback.domain.model.MediaBundle
import com.normetor.player.playback.domain.model.Resolution
import com.normetor.player.playback.domain.usecase.base.FlowBaseUseCase
import com.normetor.player.playback.presentation.error.UniErrorEvent
import com.normetor.player.playback.presentation.model.MediaConfig
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

/**
 * PrepareContentBundleUseCase creates one instance per call, holding that call's manifest text,
 * capability and content.
 */
internal class PrepareContentBundleUseCaseInvoke(
    private val useCase: PrepareContentBundleUseCase,
    private val manifestXml: String,
    private val capability: Capability?,
    private val content: Content,
) {
    suspend fun invoke(): FlowBaseUseCase.Result {
        // The source URL read next is used both as the manifest's location for parsing and as the
        // URL in the resulting manifest data.
        val mediaConfig = useCase.playbackManager.mediaConfigs.get(useCase.playbackManager.currentIndex) as MediaConfig
        val manifestUrl = mediaConfig.source.url

        // Protection is detected by a plain substring search on the raw XML. Any closing
        // ContentProtection tag at any depth sets this true, even if parsing later fails.
        val isAvailableDASH = manifestXml.contains("</ContentProtection>")
        val drm = useCase.getDrm(mediaConfig.source.drmInfo)

        // A failure of any kind sends invoke on with no periods and therefore no manifest heights,
        // rather than returning an error. This includes a bad Base64 payload or a non-numeric
        // frame rate.
        val periods = try {
            parseManifest(manifestUrl)
        } catch (e: Exception) {
            ArrayList<Period>()
        }
        // Only the first period is looked at, and no periods gives an empty list. The !! is
        // outside the try, so a null adaptationSets on that period throws from invoke.
        val allSets = MediaPresentationDescription(manifestUrl, "unknown", periods).periods.firstOrNull()
            ?.let { it.adaptationSets!! } ?: emptyList()

        // A set counts as video only when both maxWidth and maxHeight were parsed. Only the first
        // such set is used. Its representations' heights are deduplicated and sorted ascending, so
        // 720, 1080, 720, 480 becomes [480, 720, 1080]. With no video set the list is empty.
        val adaptationSet = allSets.filter {
            it.maxHeight != -1 && it.maxWidth != -1 // Filter video adaptation set
        }.ifEmpty {
            null
        }?.let {
            (it[0].representations).map { representation ->
                representation.videoHeight
            }.toSet().sortedWith(naturalOrder()).toMutableList()
        } ?: mutableListOf()

        val pseConfig = useCase.pseConfigHelper.createPseConfig(
            isAvailableDASH = isAvailableDASH,
            capability = capability,
            mediaConfig = mediaConfig,
            internalBitrateList = adaptationSet
        )

        // Resolutions are read from the helper only after createPseConfig has run. toList copies
        // them, so later changes to the helper's collection do not reach the manifest.
        val resolutionList = useCase.pseConfigHelper.resolutions.toList()
        val source = mediaConfig.source
        val manifestDataList = listOf(
            ManifestData(
                source.protocol.value,
                source.url,
                resolutionList.map { Resolution(it) },
                isAvailableDASH
            )
        )
        val options = mediaConfig.options
        // The list holds one entry built from the source. If that entry's type is not "dash", the
        // call ends with an UNKNOWN_ERROR server-response error and no bundle.
        val manifestData = manifestDataList.firstOrNull { it.type == "dash" }
            ?: return FlowBaseUseCase.Result.Error(
                UniErrorEvent.ServerResponseError(ServerResponseErrorType.UNKNOWN_ERROR())
            )

        val manifest = Manifest(
            manifestData.type,
            manifestData.resolutions.map { it.value },
            manifestData.url,
            manifestData.isAvailableDASH
        )

        // The fourth argument is always an empty list here. DRM, content, options and the PSE
        // config come from the steps above.
        val bundle = MediaBundle.OnlineMediaBundle(
            drm,
            content,
            manifest,
            emptyList(),
            options,
            pseConfig
        )

        return FlowBaseUseCase.Result.Success(bundle, FlowBaseUseCase.ActionFlag.START_ONLINE)
    }

    /**
     * Returns the MPD's periods in document order. It returns an empty list if no parser can be
     * made or if the first event after advance is not an MPD start tag.
     */
    private fun parseManifest(manifestUrl: String): ArrayList<Period> {
        val reader = StringReader(manifestXml)
        val periods = ArrayList<Period>()
        val lastSlash = manifestUrl.lastIndexOf("/")
        if (lastSlash >= 0) {
            // Base URL of the manifest; not used further
            manifestUrl.substring(0, lastSlash + 1)
        }
        val xmlParser = createXmlParser(reader)
        if (xmlParser != null) {
            val parser = xmlParser.xmlPullParser
            xmlParser.advance()
            if (xmlParser.isStartTag("MPD")) {
                do {
                    xmlParser.advance()
                    if (xmlParser.isStartTag("Period")) {
                        // parsePeriod returns with the cursor on the Period end tag, so the next
                        // advance moves on to the period's next sibling.
                        periods.add(parsePeriod(xmlParser))
                    } else if (xmlParser.isStartTag("ProgramInformation")) {
                        // ProgramInformation is stepped through to its own end tag, so its
                        // children, including Title and its text, are never taken for MPD-level
                        // elements.
                        do {
                            xmlParser.advance()
                            if (xmlParser.isStartTag("Title")) {
                                xmlParser.advance()
                                if (xmlParser.isText()) {
                                    parser.text
                                }
                            }
                        } while (!xmlParser.isEndTag("ProgramInformation"))
                    }
                } while (!xmlParser.isEndTag("MPD"))
            }
        }
        return periods
    }
}

/**
 * Builds a pull parser over the manifest text and caches the factory on XmlParser.factory for
 * later calls to reuse. If creating the factory fails, the field stays null and the next call
 * tries again. A failure in newPullParser or setInput returns null, which parseManifest treats as
 * an empty manifest.
 */
private fun createXmlParser(reader: StringReader): XmlParser? {
    if (XmlParser.factory == null) {
        try {
            XmlParser.factory = XmlPullParserFactory.newInstance()
        } catch (e: XmlPullParserException) {
            XmlParser.factory = null
        }
    }
    val pullParser: XmlPullParser? = try {
        val factory = XmlParser.factory
        if (factory != null) {
            val newParser = factory.newPullParser()
            newParser.setInput(reader)
            newParser
        } else {
            null
        }
    } catch (e: XmlPullParserException) {
        null
    }
    return if (pullParser == null) null else XmlParser(pullParser)
}

// The models are the player core's DASH classes; fields this parser does not keep get the values
// that core parser gives when the element or attribute is absent.
private fun parsePeriod(xmlParser: XmlParser): Period {
    val adaptationSets = ArrayList<AdaptationSet>()
    if (xmlParser.isStartTag("Period")) {
        // The period duration is read once and passed to every adaptation set. A missing or
        // unmatched duration gives -1.
        val durationMs = parseDurationMs(xmlParser.xmlPullParser.getAttributeValue(null, "duration"))
        // Here advance comes before the test, moving off the Period start tag. Each adaptation set
        // returns on its own end tag.
        do {
            xmlParser.advance()
            if (xmlParser.isStartTag("AdaptationSet")) {
                adaptationSets.add(parseAdaptationSet(xmlParser, durationMs))
            }
        } while (!xmlParser.isEndTag("Period"))
    }
    // Only the adaptation sets reach the model. The first argument is -1 whatever the Period's
    // attributes say.
    return Period(-1L, adaptationSets)
}

// Converts an ISO 8601 duration to milliseconds, or -1 if it can't be matched
private fun parseDurationMs(value: String?): Long {
    val matcher = if (value == null) null else Period.sDurationPattern.matcher(value)
    if (matcher == null || !matcher.matches()) {
        return -1L
    }
    // Only groups 10, 12 and 14 of the pattern are read, as hours, minutes and seconds, so any
    // other captured part adds nothing. With hours 1, minutes 2 and seconds 3.5 the total is
    // 3723.5 s, returned as 3723500.
    val hours: String? = matcher.group(10)
    val minutes: String? = matcher.group(12)
    val seconds: String? = matcher.group(14)
    var totalSeconds = 0.0
    if (hours != null) {
        totalSeconds = hours.toDouble() * 3600.0 + totalSeconds
    }
    if (minutes != null) {
        totalSeconds = minutes.toDouble() * 60.0 + totalSeconds
    }
    if (seconds != null) {
        totalSeconds = seconds.toDouble() + totalSeconds
    }
    // toLong drops fractional milliseconds, so 0.0015 s gives 1.
    return (1000.0 * totalSeconds).toLong()
}

// Accepts either a plain number or a "numerator/denominator" fraction
private fun parseFrameRate(value: String?): Double? {
    if (value == null) {
        return null
    }
    // "30000/1001" gives about 29.97 and "25" gives 25.0. A non-numeric part throws
    // NumberFormatException. A zero denominator gives infinity or NaN rather than an error.
    val slash = value.indexOf("/")
    return if (slash >= 0) {
        value.substring(0, slash).toDouble() / value.substring(slash + 1).toDouble()
    } else {
        value.toDouble()
    }
}

private fun parseAdaptationSet(xmlParser: XmlParser, periodDurationMs: Long): AdaptationSet {
    val parser = xmlParser.xmlPullParser
    val representations = ArrayList<Representation>()
    // These stay -1 unless the start tag matches and the attributes give values. invoke treats a
    // set with either dimension at -1 as non-video.
    var maxWidth = -1
    var maxHeight = -1
    if (xmlParser.isStartTag("AdaptationSet")) {
        xmlParser.getAttributeOrDefault("lang", "unknown")
        parseFrameRate(parser.getAttributeValue(null, "maxFrameRate"))
        maxWidth = xmlParser.getLongAttribute(-1, "maxWidth").toInt()
        maxHeight = xmlParser.getLongAttribute(-1, "maxHeight").toInt()
        xmlParser.getAttributeOrDefault("mimeType", "unknown")
        parser.getAttributeValue(null, "segmentAlignment")?.toBoolean()
        // The test runs before advance, so the first pass sees the AdaptationSet start tag itself,
        // which matches none of the branches.
        do {
            if (xmlParser.isStartTag("SegmentTemplate")) {
                parseSegmentTemplate(xmlParser, periodDurationMs)
            } else if (xmlParser.isStartTag("Representation")) {
                representations.add(parseRepresentation(xmlParser))
            } else if (xmlParser.isStartTag("Role")) {
                parseRole(xmlParser)
            }
            xmlParser.advance()
        } while (!xmlParser.isEndTag("AdaptationSet"))
    }
    // Only maxWidth, maxHeight and the representations carry parsed values into the model. Every
    // other argument is fixed.
    return AdaptationSet("unknown", null, 0.0, maxWidth, maxHeight, true, representations)
}

private fun parseSegmentTemplate(xmlParser: XmlParser, periodDurationMs: Long): SegmentTemplate {
    // A matched tag without duration or timescale gives 0 for that value. -1 remains only when the
    // cursor is not on a SegmentTemplate start tag.
    var duration = -1L
    var timescale = -1L
    if (xmlParser.isStartTag("SegmentTemplate")) {
        duration = xmlParser.getLongAttribute(0L, "duration")
        timescale = xmlParser.getLongAttribute(0L, "timescale")
        xmlParser.getLongAttribute(1L, "startNumber")
        xmlParser.getAttributeOrDefault("media", "")
        xmlParser.getAttributeOrDefault("initialization", "")
    }
    // This reads attributes only and never advances. Children such as a timeline are therefore
    // left to parseAdaptationSet's loop, where they match no branch.
    return SegmentTemplate(duration, timescale, null, null, -1L, periodDurationMs)
}

private fun parseRole(xmlParser: XmlParser) {
    if (xmlParser.isStartTag("Role")) {
        xmlParser.getAttributeOrDefault("schemeIdUri", "")
        xmlParser.getAttributeOrDefault("value", "")
    }
}

private fun parseRepresentation(xmlParser: XmlParser): Representation {
    val parser = xmlParser.xmlPullParser
    val contentProtections = ArrayList<ContentProtection>()
    // A matched tag without bandwidth gives -1. 0 remains only when the start tag does not match.
    var bandwidth = 0L
    var width = -1
    var height = -1
    if (xmlParser.isStartTag("Representation")) {
        bandwidth = xmlParser.getLongAttribute(-1L, "bandwidth")
        width = xmlParser.getLongAttribute(-1, "width").toInt()
        height = xmlParser.getLongAttribute(-1, "height").toInt()
        xmlParser.getAttributeOrDefault("codecs", "unknown")
        xmlParser.getAttributeOrDefault("mimeType", "unknown")
        xmlParser.getAttributeOrDefault("id", "unknown")
        parseFrameRate(parser.getAttributeValue(null, "frameRate"))
        do {
            if (xmlParser.isStartTag("ContentProtection")) {
                contentProtections.add(parseContentProtection(xmlParser))
            } else if (xmlParser.isStartTag("SegmentList")) {
                parseSegmentList(xmlParser)
            } else {
                // The BaseURL branch advances onto the text. If the next event is not text, the
                // flag stays false and that event is still checked as a SegmentTemplate, so such a
                // tag is not skipped.
                var baseUrlRead = false
                if (xmlParser.isStartTag("BaseURL")) {
                    xmlParser.advance()
                    if (xmlParser.isText()) {
                        parser.text
                        baseUrlRead = true
                    }
                }
                // A SegmentTemplate inside a Representation is read as a timeline template, unlike
                // one at AdaptationSet level.
                if (!baseUrlRead && xmlParser.isStartTag("SegmentTemplate")) {
                    parseTimelineSegmentTemplate(xmlParser)
                }
            }
            xmlParser.advance()
        } while (!xmlParser.isEndTag("Representation"))
    }
    // Only bandwidth, width, height and the collected content protections carry parsed values into
    // the model.
    return Representation("", "unknown", bandwidth, 0.0, "unknown", "unknown", width, height, "", contentProtections, null, null)
}

private fun parseContentProtection(xmlParser: XmlParser): ContentProtection {
    val parser = xmlParser.xmlPullParser
    var schemeIdUri = ""
    var data = ""
    if (xmlParser.isStartTag("ContentProtection")) {
        schemeIdUri = xmlParser.getAttributeOrDefault("schemeIdUri", "")
        var text = ""
        var pssh = ""
        // The first text event inside the element is kept as the fallback payload. Text from an
        // mspr:pro or cenc:pssh child replaces it, and the last such child wins.
        do {
            if (text.isEmpty() && xmlParser.isText()) {
                text = parser.text
            } else if (xmlParser.isStartTag("mspr:pro") || xmlParser.isStartTag("cenc:pssh")) {
                xmlParser.advance()
                if (xmlParser.isText()) {
                    pssh = parser.text
                }
            }
            xmlParser.advance()
        } while (!xmlParser.isEndTag("ContentProtection"))
        if (pssh.isNotEmpty()) {
            text = pssh
        }
        data = text
    }
    val protection = ContentProtection(schemeIdUri, data)
    // android.util.Base64 throws IllegalArgumentException on malformed input. That ends the whole
    // manifest parse and leaves invoke with no periods. An empty payload decodes to an empty
    // array.
    Base64.decode(data, Base64.DEFAULT)
    val drmScheme = when (schemeIdUri) {
        "urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed" -> BVDrmScheme.NONE
        "urn:uuid:79f0049a-4098-8642-ab92-e65be0885f95",
        "urn:uuid:9a04f079-9840-4286-ab92-e65be0885f95" -> BVDrmScheme.NONE
        else -> BVDrmScheme.NONE
    }
    return protection
}

private fun parseSegmentList(xmlParser: XmlParser): SegmentList {
    val parser = xmlParser.xmlPullParser
    // Each SegmentURL's media attribute is collected in document order. The model gets these URLs
    // with -1 in both numeric slots.
    val segmentUrls = ArrayList<String>()
    if (xmlParser.isStartTag("SegmentList")) {
        xmlParser.getLongAttribute(-1L, "timescale")
        xmlParser.getLongAttribute(-1L, "duration")
        do {
            if (xmlParser.isStartTag("Initialization")) {
                parser.getAttributeValue(null, "sourceURL")
            } else if (xmlParser.isStartTag("SegmentURL")) {
                segmentUrls.add(parser.getAttributeValue(null, "media"))
            }
            xmlParser.advance()
        } while (!xmlParser.isEndTag("SegmentList"))
    }
    return SegmentList(-1L, -1L, null, segmentUrls)
}

private fun parseTimelineSegmentTemplate(xmlParser: XmlParser): SegmentTemplate {
    val timelines = ArrayList<SegmentTimeline>()
    var timescale = -1L
    if (xmlParser.isStartTag("SegmentTemplate")) {
        timescale = xmlParser.getLongAttribute(0L, "timescale")
        xmlParser.getLongAttribute(1L, "startNumber")
        xmlParser.getAttributeOrDefault("media", "")
        xmlParser.getAttributeOrDefault("initialization", "")
        // Each S entry is parsed inside its own try, so one bad entry is logged and skipped while
        // the rest still count.
        do {
            try {
                if (xmlParser.isStartTag("S")) {
                    val t = xmlParser.getLongAttribute(0, "t")
                    val d = xmlParser.getLongAttribute(0, "d")
                    val repeat = xmlParser.getLongAttribute(0, "r")
                    // The index is the number of entries added so far, so skipped entries leave no
                    // gaps. The fourth argument is r + 1: r="2" gives 3, a missing r gives 1 and
                    // r="-1" gives 0.
                    timelines.add(SegmentTimeline(timelines.size.toLong(), t, d, repeat + 1, ""))
                }
            } catch (e: Exception) {
                Log.w("Parser", "Can't parse segment timeline: $e")
            }
            xmlParser.advance()
        } while (!xmlParser.isEndTag("SegmentTemplate"))
    }
    // Each timeline entry stands for itself plus its repeats
    val segmentCount = timelines.sumOf { it.count }
    // Entries with r="2" and with no r give a count of 3 + 1 = 4, passed in the first slot. The
    // last slot is -1 because no period duration reaches this function.
    return SegmentTemplate(segmentCount.toLong(), timescale, null, null, -1L, -1L)
}
