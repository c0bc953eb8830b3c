/*
 * Holds one DASH Representation: its attributes, ContentProtection entries, optional SegmentList
 * and BaseURL text, plus the SegmentTemplate inherited from the enclosing adaptation set. The
 * segment methods consult the template first and the list only when there is no template, deriving
 * segment URLs, durations and index and position conversions from whichever is present; the URL
 * methods resolve paths against rootUrl, the manifest's directory, unless given another base.
 */
package com.normetor.ottfs.offline.dash;

import com.normetor.ottfs.offline.utils.XmlReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import unnamed.StringFormatter;

public class Representation {
    public final String baseUrl;
    public final long bandwidth;
    public final String codecs;
    /**
     * Kept in manifest order, which decides the entry that playreadyProtection and
     * widevineProtection return.
     */
    public final List<ContentProtection> contentProtections;
    public final double frameRate;

    public final String id;
    public final String mimeType;
    public final SegmentList segmentList;
    /**
     * The same instance is passed to every Representation after one SegmentTemplate; it takes
     * precedence over segmentList in every segment method.
     */
    public final SegmentTemplate segmentTemplate;
    public final String rootUrl;
    public final int videoHeight;
    public final int videoWidth;

    public Representation(String rootUrl, String id, long bandwidth, double frameRate, String codecs, String mimeType, int videoWidth, int videoHeight, String baseUrl, ArrayList<ContentProtection> list, SegmentTemplate segmentTemplate, SegmentList segmentList) {
        this.rootUrl = rootUrl;
        this.baseUrl = baseUrl;
        this.id = id;
        this.bandwidth = bandwidth;
        this.frameRate = frameRate;
        this.codecs = codecs;
        this.mimeType = mimeType;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.contentProtections = Collections.unmodifiableList(list);
        this.segmentTemplate = segmentTemplate;
        this.segmentList = segmentList;
    }

    public static Representation create(XmlReader xmlReader, String rootUrl, SegmentTemplate segmentTemplate) {
        ArrayList<ContentProtection> contentProtections = new ArrayList<>();
        XmlPullParser xmlPullParser = xmlReader.xmlPullParser;
        String baseUrl = "";
        SegmentList segmentList = null;
        double frameRate;
        long bandwidth;
        int width;
        int height;
        String codecs;
        String mimeType;
        String id;
        if (xmlReader.isStartTag("Representation")) {
            // -1 is passed as the default for a missing bandwidth.
            bandwidth = xmlReader.getLongAttribute(-1L, "bandwidth");
            String widthValue = xmlPullParser.getAttributeValue(null, "width");
            if (widthValue == null) {
                width = -1;
            } else {
                width = Integer.parseInt(widthValue);
            }
            String heightValue = xmlPullParser.getAttributeValue(null, "height");
            height = heightValue != null ? Integer.parseInt(heightValue) : -1;
            // Missing attributes become "unknown"; the id is what gets passed to the template when
            // building paths.
            codecs = xmlReader.getAttributeOrDefault("codecs", "unknown");
            mimeType = xmlReader.getAttributeOrDefault("mimeType", "unknown");
            id = xmlReader.getAttributeOrDefault("id", "unknown");
            String attribute = xmlReader.getAttribute("frameRate");
            if (attribute != null) {
                // The frame rate may be written as a fraction.
                int indexOf = attribute.indexOf("/");
                if (indexOf >= 0) {
                    String numerator = attribute.substring(0, indexOf);
                    // Example: "24000/1001" gives about 23.976.
                    frameRate = Double.valueOf(numerator).doubleValue() / Double.valueOf(attribute.substring(indexOf + 1)).doubleValue();
                } else {
                    frameRate = Double.parseDouble(attribute);
                }
            } else {
                // A missing frameRate gives 0.0, while input not on a Representation start tag
                // gives -1.0.
                frameRate = 0.0d;
            }
            // The first pass sees the Representation start tag itself; ContentProtection.create
            // returns on its own end tag, which the advance below steps past.
            do {
                if (xmlReader.isStartTag("ContentProtection")) {
                    contentProtections.add(ContentProtection.create(xmlReader));
                } else if (xmlReader.isStartTag("SegmentList")) {
                    segmentList = SegmentList.create(xmlReader);
                } else if (xmlReader.isStartTag("BaseURL")) {
                    xmlReader.advance();
                    if (xmlReader.isText()) {
                        // With several BaseURL children, the last one's text wins.
                        baseUrl = xmlPullParser.getText();
                    }
                }
                xmlReader.advance();
            } while (!xmlReader.isEndTag("Representation"));
        } else {
            // Defaults when not on a Representation start tag; bandwidth is 0 here rather than -1.
            frameRate = -1.0d;
            height = -1;
            id = "unknown";
            segmentList = null;
            codecs = "unknown";
            bandwidth = 0;
            width = -1;
            mimeType = "unknown";
        }
        return new Representation(rootUrl, id, bandwidth, frameRate, codecs, mimeType, width, height, baseUrl, contentProtections, segmentTemplate, segmentList);
    }

    public String initialization() {
        return initialization(this.rootUrl);
    }

    public String media(long index) {
        return media(index, this.rootUrl);
    }

    /**
     * Integer division: with 2000 ms segments, position 6500 gives index 3. A segment duration of
     * 0 makes the division throw ArithmeticException, and with neither template nor list the index
     * is 0.
     */
    public long mediaIndexAtPositionMs(long positionMs) {
        long durationMs;
        SegmentTemplate segmentTemplate = this.segmentTemplate;
        if (segmentTemplate != null) {
            durationMs = segmentTemplate.durationMs();
        } else {
            SegmentList segmentList = this.segmentList;
            if (segmentList != null) {
                durationMs = segmentList.durationMs();
            } else {
                return 0;
            }
        }
        return positionMs / durationMs;
    }

    /**
     * First PlayReady entry in manifest order, or null.
     */
    public ContentProtection playreadyProtection() {
        for (ContentProtection contentProtection : this.contentProtections) {
            if (contentProtection.isPlayReady()) {
                return contentProtection;
            }
        }
        return null;
    }

    /**
     * Inverse of mediaIndexAtPositionMs, giving a segment's start: index 3 with 2000 ms segments
     * gives 6000; with neither template nor list it is always 0.
     */
    public long positionMsAtMediaIndex(long index) {
        long durationMs;
        SegmentTemplate segmentTemplate = this.segmentTemplate;
        if (segmentTemplate != null) {
            durationMs = segmentTemplate.durationMs();
        } else {
            SegmentList segmentList = this.segmentList;
            if (segmentList != null) {
                durationMs = segmentList.durationMs();
            } else {
                durationMs = 0;
            }
        }
        return durationMs * index;
    }

    /**
     * -1 marks that neither a template nor a list is present.
     */
    public long segmentDurationMs() {
        SegmentTemplate segmentTemplate = this.segmentTemplate;
        if (segmentTemplate != null) {
            return segmentTemplate.durationMs();
        }
        SegmentList segmentList = this.segmentList;
        if (segmentList != null) {
            return segmentList.durationMs();
        }
        return -1;
    }

    /**
     * Same search as playreadyProtection, for Widevine.
     */
    public ContentProtection widevineProtection() {
        for (ContentProtection contentProtection : this.contentProtections) {
            if (contentProtection.isWidevine()) {
                return contentProtection;
            }
        }
        return null;
    }

    /**
     * The template builds the path from id, while the list ignores it; with neither, a fixed
     * placeholder name is returned without being resolved against url.
     */
    public String initialization(String url) {
        String path;
        SegmentTemplate segmentTemplate = this.segmentTemplate;
        if (segmentTemplate != null) {
            path = segmentTemplate.initialization(this.id);
        } else {
            SegmentList segmentList = this.segmentList;
            if (segmentList != null) {
                path = segmentList.initialization();
            } else {
                return "not_implemented.mp4";
            }
        }
        return StringFormatter.resolve(url, path);
    }

    /**
     * Returns null when there is neither a template nor a list, or when the chosen source gives no
     * path for index; otherwise the path is resolved against url.
     */
    public String media(long index, String url) {
        String path;
        SegmentTemplate segmentTemplate = this.segmentTemplate;
        if (segmentTemplate != null) {
            path = segmentTemplate.media(this.id, index);
        } else {
            SegmentList segmentList = this.segmentList;
            if (segmentList != null) {
                path = segmentList.media(index);
            } else {
                path = null;
            }
        }
        if (path == null) {
            return null;
        }
        return StringFormatter.resolve(url, path);
    }
}
