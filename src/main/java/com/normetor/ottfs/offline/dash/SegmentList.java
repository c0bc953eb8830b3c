/*
 * Reads a SegmentList element into its timescale, per-segment tick duration, Initialization
 * sourceURL and the ordered media URLs of its SegmentURL children, held as an unmodifiable list.
 * create steps the parser from the SegmentList start tag to its end tag. On any other event it
 * returns an empty list with -1 timescale and duration.
 */
package com.normetor.ottfs.offline.dash;

import com.normetor.ottfs.offline.utils.XmlReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SegmentList {
    public final String initialUrl;
    public final List<String> segmentUrls;
    public final long timescale;
    public final long durationTick;

    public SegmentList(long timescale, long durationTick, String initialUrl, ArrayList list) {
        this.timescale = timescale;
        this.durationTick = durationTick;
        this.initialUrl = initialUrl;
        this.segmentUrls = Collections.unmodifiableList(list);
    }

    private static boolean next(XmlReader xmlReader) {
        try {
            return xmlReader.xmlPullParser.next() != XmlPullParser.END_DOCUMENT;
        } catch (IOException | XmlPullParserException e) {
            return false;
        }
    }

    public static SegmentList create(XmlReader xmlReader) {
        String initialUrl;
        ArrayList urls = new ArrayList();
        if (xmlReader.isStartTag("SegmentList")) {
            long timescale = xmlReader.getLongAttribute(1L, "timescale");
            long durationTick = xmlReader.getLongAttribute(-1L, "duration");
            initialUrl = null;
            // The first pass sees the SegmentList tag itself; the loop stops at the end tag or
            // when next reports end of document or an error.
            do {
                if (xmlReader.isStartTag("Initialization")) {
                    initialUrl = xmlReader.getAttribute("sourceURL");
                } else if (xmlReader.isStartTag("SegmentURL")) {
                    urls.add(xmlReader.getAttribute("media"));
                }
                if (!next(xmlReader)) {
                    break;
                }
            } while (!xmlReader.isEndTag("SegmentList"));
            return new SegmentList(timescale, durationTick, initialUrl, urls);
        }
        initialUrl = null;
        return new SegmentList(-1L, -1L, initialUrl, urls);
    }

    public long durationMs() {
        // Multiplies before dividing so sub-second parts survive; for example, 180000 ticks at
        // timescale 90000 give 2000 ms.
        return (this.durationTick * 1000) / this.timescale;
    }

    public String initialization() {
        return this.initialUrl;
    }

    public String media(long index) {
        // Index is zero-based and cast to int; List.get throws IndexOutOfBoundsException past the
        // last URL.
        return this.segmentUrls.get((int) index);
    }
}
