/*
 * Holds the attributes of a number-based SegmentTemplate and builds per-representation URLs from
 * them. create reads duration, timescale, startNumber, media and initialization from the current
 * start tag without advancing the parser, or fills in -1 and null when the parser is elsewhere.
 * The constructor derives the segment count from the total duration, and media fills templates
 * only for indexes below that count.
 */
package com.normetor.ottfs.offline.dash;

import com.normetor.ottfs.offline.utils.XmlReader;

public class SegmentTemplate {
    public final long durationTick;
    public final String initializationTemplate;
    public final String mediaTemplate;
    public final long segmentsSize;
    public final long startNumber;
    public final long timescale;

    public SegmentTemplate(long durationTick, long timescale, String initializationTemplate, String mediaTemplate, long startNumber, long totalDurationMs) {
        this.durationTick = durationTick;
        this.timescale = timescale;
        this.initializationTemplate = initializationTemplate;
        this.mediaTemplate = mediaTemplate;
        this.startNumber = startNumber;
        // number of segments, rounded up
        this.segmentsSize = durationTick != 0 ? (((timescale * totalDurationMs) + (durationTick * 1000)) - 1) / (durationTick * 1000) : 0L;
    }

    public static SegmentTemplate create(XmlReader xmlReader, long totalDurationMs) {
        String initialization;
        String media;
        long duration;
        long timescale;
        long startNumber;
        if (xmlReader.isStartTag("SegmentTemplate")) {
            duration = xmlReader.getLongAttribute(0L, "duration");
            timescale = xmlReader.getLongAttribute(1L, "timescale");
            startNumber = xmlReader.getLongAttribute(1L, "startNumber");
            media = xmlReader.getAttributeOrDefault("media", "");
            initialization = xmlReader.getAttributeOrDefault("initialization", "");
        } else {
            initialization = null;
            media = null;
            duration = -1;
            timescale = -1;
            startNumber = -1;
        }
        return new SegmentTemplate(duration, timescale, initialization, media, startNumber, totalDurationMs);
    }

    public long durationMs() {
        // Ticks to milliseconds, multiplying first; 2000 ticks at timescale 1000 give 2000 ms.
        return (this.durationTick * 1000) / this.timescale;
    }

    public String initialization(String representationId) {
        // On an instance made without a SegmentTemplate tag the template is null, and replace
        // throws NullPointerException.
        return this.initializationTemplate.replace("$RepresentationID$", representationId);
    }

    public String media(String representationId, long index) {
        // The index is zero-based, so startNumber 1 and index 0 give "1"; indexes at or past
        // segmentsSize give null.
        if (this.segmentsSize > index) {
            return this.mediaTemplate.replace("$RepresentationID$", representationId).replace("$Number$", String.valueOf(this.startNumber + index));
        }
        return null;
    }
}
