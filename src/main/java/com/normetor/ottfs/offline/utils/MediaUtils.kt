package com.normetor.ottfs.offline.utils

import com.normetor.ottfs.offline.dash.MediaPresentationDescription
import com.normetor.ottfs.offline.dash.Representation

object MediaUtils {

    /**
     * Every segment of every representation, initialization first, in document order. An empty
     * prefix resolves them against the manifest's own location (the urls to fetch); a folder prefix
     * gives the matching local paths, index for index.
     */
    @JvmStatic
    fun getSegmentUrls(mpd: MediaPresentationDescription, prefix: String): List<String> {
        val urls = ArrayList<String>()
        for (period in mpd.periods) {
            for (adaptationSet in period.adaptationSets) {
                for (representation in adaptationSet.representations) {
                    val base = if (prefix.isEmpty()) representation.rootUrl else prefix
                    val template = representation.segmentTemplate
                    val list = representation.segmentList
                    val count = when {
                        template != null -> {
                            if (template.initializationTemplate.isNotEmpty()) urls.add(representation.initialization(base))
                            template.segmentsSize
                        }
                        list != null -> {
                            if (list.initialUrl != null) urls.add(representation.initialization(base))
                            list.segmentUrls.size.toLong()
                        }
                        else -> 0L
                    }
                    for (index in 0 until count) {
                        representation.media(index, base)?.let { urls.add(it) }
                    }
                }
            }
        }
        return urls
    }

    /** The first representation of the first period with this mime type, or null. */
    @JvmStatic
    fun findRepresentation(mpd: MediaPresentationDescription, mimeType: String): Representation? =
        mpd.periods.firstOrNull()?.firstAdaptationSetWithMimeType(mimeType)?.representations?.firstOrNull { it.mimeType == mimeType }
}
