/*
 * Parses a DASH AdaptationSet element into an immutable value: create reads the frame-rate, size
 * and alignment attributes, then walks child elements until the matching end tag, passing the
 * latest SegmentTemplate to each Representation it parses. The constructor sorts the
 * representations by ascending bandwidth and fills missing size bounds from them. Given a reader
 * not on an AdaptationSet start tag, create returns a set with no representations and default
 * values.
 */
package com.normetor.ottfs.offline.dash;

import com.normetor.ottfs.offline.utils.XmlReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AdaptationSet {
    public final String lang;
    public final double maxFrameRate;
    public final int maxHeight;
    public final int maxWidth;
    public final List<Representation> representations;
    public final Role role;
    public final boolean segmentAlignment;

    /**
     * Orders by ascending bandwidth; comparing instead of subtracting keeps large long values from
     * overflowing the int result.
     */
    public class RepresentationComparator implements Comparator<Representation> {
        @Override // java.util.Comparator
        public int compare(Representation r1, Representation r2) {
            long bandwidth1 = r1.bandwidth;
            long bandwidth2 = r2.bandwidth;
            if (bandwidth1 == bandwidth2) {
                return 0;
            }
            return bandwidth1 > bandwidth2 ? 1 : -1;
        }
    }

    /**
     * The caller's list is sorted in place and stored behind an unmodifiable view, so the caller
     * must not change it afterwards.
     */
    public AdaptationSet(String lang, Role role, double maxFrameRate, int maxWidth, int maxHeight, boolean segmentAlignment, ArrayList<Representation> list) {
        Collections.sort(list, new RepresentationComparator());
        // Without declared bounds, take the largest representation size.
        if (maxWidth <= 0 || maxHeight <= 0) {
            for (Representation representation : list) {
                maxWidth = Math.max(maxWidth, representation.videoWidth);
                maxHeight = Math.max(maxHeight, representation.videoHeight);
            }
            // If the representations carry no sizes either, both bounds become -1. Example: a
            // declared maxWidth of 1920 without maxHeight, with representations 1280x720 and
            // 1920x1080, gives 1920 and 1080.
            if (maxWidth <= 0 || maxHeight <= 0) {
                maxWidth = -1;
                maxHeight = -1;
            }
        }
        this.lang = lang;
        this.role = role;
        this.maxFrameRate = maxFrameRate;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.segmentAlignment = segmentAlignment;
        this.representations = Collections.unmodifiableList(list);
    }

    public static AdaptationSet create(XmlReader xmlReader, String rootUrl, long periodDurationMs) {
        ArrayList<Representation> representations = new ArrayList<>();
        double maxFrameRate = 0.0d;
        String lang = "unknown";
        int maxWidth = -1;
        int maxHeight = -1;
        boolean segmentAlignment = true;
        Role role = null;
        if (xmlReader.isStartTag("AdaptationSet")) {
            lang = xmlReader.getAttributeOrDefault("lang", "unknown");
            XmlPullParser xmlPullParser = xmlReader.xmlPullParser;
            String frameRateValue = xmlPullParser.getAttributeValue(null, "maxFrameRate");
            if (frameRateValue != null) {
                // The frame rate may be written as a fraction.
                int indexOf = frameRateValue.indexOf("/");
                if (indexOf >= 0) {
                    String numerator = frameRateValue.substring(0, indexOf);
                    String denominator = frameRateValue.substring(indexOf + 1);
                    // Example: "30000/1001" gives about 29.97.
                    maxFrameRate = Double.valueOf(numerator).doubleValue() / Double.valueOf(denominator).doubleValue();
                } else {
                    maxFrameRate = Double.parseDouble(frameRateValue);
                }
            }
            String maxWidthValue = xmlPullParser.getAttributeValue(null, "maxWidth");
            // Integer.parseInt throws NumberFormatException on a non-numeric value, and that
            // exception propagates out of create.
            maxWidth = maxWidthValue == null ? -1 : Integer.parseInt(maxWidthValue);
            String maxHeightValue = xmlPullParser.getAttributeValue(null, "maxHeight");
            maxHeight = maxHeightValue != null ? Integer.parseInt(maxHeightValue) : -1;
            String segmentAlignmentValue = xmlPullParser.getAttributeValue(null, "segmentAlignment");
            // A missing attribute means true; otherwise only "true", in any letter case, gives
            // true.
            segmentAlignment = segmentAlignmentValue != null ? Boolean.parseBoolean(segmentAlignmentValue) : true;
            // A SegmentTemplate applies only to Representations that come after it; earlier ones
            // receive null.
            SegmentTemplate segmentTemplate = null;
            // The first pass sees the AdaptationSet start tag itself, which matches none of the
            // branches; Representation.create returns on its own end tag, which the advance below
            // steps past.
            do {
                if (xmlReader.isStartTag("SegmentTemplate")) {
                    segmentTemplate = SegmentTemplate.create(xmlReader, periodDurationMs);
                } else if (xmlReader.isStartTag("Representation")) {
                    representations.add(Representation.create(xmlReader, rootUrl, segmentTemplate));
                } else if (xmlReader.isStartTag("Role")) {
                    // A later Role replaces an earlier one.
                    role = Role.create(xmlReader);
                }
                xmlReader.advance();
            } while (!xmlReader.isEndTag("AdaptationSet"));
        }
        return new AdaptationSet(lang, role, maxFrameRate, maxWidth, maxHeight, segmentAlignment, representations);
    }
}
