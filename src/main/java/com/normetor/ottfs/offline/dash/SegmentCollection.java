/*
 * Parses a DASH segment description from a pull parser into runs of equal-length segments, then
 * resolves a tick position to one concrete segment with its media and initialization URLs. create
 * looks at the current start tag and hands off to one of three builders: a SegmentTemplate with a
 * fixed duration, a SegmentTemplate with a SegmentTimeline, or a SegmentList. Each builder
 * produces SegmentsInternal runs holding a start index, begin tick, per-segment duration and
 * count. The instance method segmentAtTick walks these runs in order and takes the first whose end
 * lies after the tick. It then substitutes $RepresentationID$, plus $Number$ or $Time$ according
 * to kind.
 */
package com.normetor.ottfs.offline.dash;

import com.normetor.ottfs.offline.utils.XmlReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SegmentCollection {
    // 0: SegmentTemplate with $Number$, 1: SegmentTemplate with SegmentTimeline ($Time$), 2: SegmentList
    public final int kind;
    /**
     * Initialization URL or template; null for a SegmentList without an Initialization child, and
     * empty when a template lacks the attribute.
     */
    public final String initialization;
    /**
     * Raw list of SegmentsInternal runs in document order; segmentAtTick casts each element and
     * expects the begin ticks to ascend.
     */
    public final ArrayList segments;
    /**
     * Added to a segment index to form $Number$; it is -1 for SegmentList and 0 for a timeline,
     * kinds that never read it.
     */
    public final long startNumber;
    public final long timescale;

    /**
     * One resolved segment; its tick values count in units of its timescale.
     */
    public static class Segment {
        public final long beginTimeTick;
        public final long durationTick;
        public final long index;
        public final String initializationUrl;
        public final String mediaUrl;
        public final long representationIndex;
        public final long timescale;

        public Segment(long representationIndex, long index, long beginTimeTick, long durationTick, long timescale, String initializationUrl, String mediaUrl) {
            this.representationIndex = representationIndex;
            this.index = index;
            this.beginTimeTick = beginTimeTick;
            this.durationTick = durationTick;
            this.timescale = timescale;
            this.initializationUrl = initializationUrl;
            this.mediaUrl = mediaUrl;
        }
    }

    /**
     * A run of count consecutive segments, each tickDuration long, starting at beginTick and
     * numbered from startIndex. For example, startIndex 4, beginTick 1000, tickDuration 500 and
     * count 3 cover ticks 1000 to 2500 with indexes 4 to 6.
     */
    public static class SegmentsInternal {
        public final long beginTick;
        public final long count;
        public final String mediaUrl;
        public final long startIndex;
        public final long tickDuration;

        public SegmentsInternal(long startIndex, long beginTick, long tickDuration, long count, String mediaUrl) {
            this.startIndex = startIndex;
            this.beginTick = beginTick;
            this.tickDuration = tickDuration;
            this.count = count;
            this.mediaUrl = mediaUrl;
        }

        public long beginTimeTick() {
            return this.beginTick;
        }

        public long durationTick() {
            return this.tickDuration * this.count;
        }

        public long endTimeTick() {
            return this.beginTick + (this.tickDuration * this.count);
        }

        /**
         * Divides the tick's offset from the run start by the duration, then clamps the result to
         * 0..count-1, so ticks outside the run map to its first or last segment; a zero duration
         * or zero count gives position 0. With the run above, tick 2100 gives (2100-1000)/500 = 2,
         * so index 6 starting at 2000. The outer segmentAtTick reads only index, begin, duration
         * and media URL from the result.
         */
        public Segment segmentAtTick(long tick) {
            long beginTick = this.beginTick;
            long offset = this.tickDuration > 0 ? (tick - beginTick) / this.tickDuration : 0L;
            long position = Math.max(0L, Math.min(this.count - 1, offset));
            long tickDuration = this.tickDuration;
            return new Segment(-1L, this.startIndex + position, beginTick + (tickDuration * position), tickDuration, -1L, "You could at least recognize me!", this.mediaUrl);
        }
    }

    public SegmentCollection(int kind, long timescale, long startNumber, String initialization, ArrayList segments) {
        this.kind = kind;
        this.timescale = timescale;
        this.startNumber = startNumber;
        this.initialization = initialization;
        this.segments = segments;
    }

    /**
     * Advances one event; end of document or any read error returns false, which ends the caller's
     * loop instead of throwing.
     */
    private static boolean next(XmlReader xmlReader) {
        try {
            return xmlReader.xmlPullParser.next() != XmlPullParser.END_DOCUMENT;
        } catch (IOException | XmlPullParserException e) {
            return false;
        }
    }

    /**
     * Expects the parser on a SegmentTemplate or SegmentList start tag and returns null for any
     * other event; only the fixed-duration path uses durationMs.
     */
    public static SegmentCollection create(XmlReader xmlReader, long durationMs) {
        if (xmlReader.isStartTag("SegmentTemplate")) {
            // an empty SegmentTemplate element, or one with a duration, carries no SegmentTimeline
            boolean isEmpty = false;
            // isEmptyElementTag throws unless the event is START_TAG; the tag was checked above,
            // and an ignored exception leaves isEmpty false.
            try {
                isEmpty = xmlReader.xmlPullParser.isEmptyElementTag();
            } catch (XmlPullParserException ignored) {
            }
            if (isEmpty || xmlReader.getLongAttribute(0L, "duration") > 0) {
                return createWithSegmentTemplate(xmlReader, durationMs);
            }
            return createWithSegmentTimeline(xmlReader);
        } else if (xmlReader.isStartTag("SegmentList")) {
            return createWithSegmentList(xmlReader);
        } else {
            return null;
        }
    }

    /**
     * Reads timescale (default 1) and per-segment duration (default -1), then steps until the
     * SegmentList end tag, making a one-segment run for each SegmentURL with begin ticks
     * accumulating by duration. With duration 4 and three SegmentURLs, the runs start at ticks 0,
     * 4 and 8 with indexes 0 to 2. Kind 2 gets no $Number$ or $Time$ substitution.
     */
    public static SegmentCollection createWithSegmentList(XmlReader xmlReader) {
        long timescale = xmlReader.getLongAttribute(1L, "timescale");
        long duration = xmlReader.getLongAttribute(-1L, "duration");
        ArrayList segments = new ArrayList();
        String initialization = null;
        long index = 0;
        long beginTick = 0;
        // The first pass sees the SegmentList tag itself, which matches neither child name.
        do {
            if (xmlReader.isStartTag("Initialization")) {
                initialization = xmlReader.getAttribute("sourceURL");
            } else if (xmlReader.isStartTag("SegmentURL")) {
                segments.add(new SegmentsInternal(index, beginTick, duration, 1L, xmlReader.getAttribute("media")));
                beginTick += duration;
                index++;
            }
            if (!next(xmlReader)) {
                break;
            }
        } while (!xmlReader.isEndTag("SegmentList"));
        return new SegmentCollection(2, timescale, -1L, initialization, segments);
    }

    /**
     * Reads attributes only and leaves the parser where it is. For example, timescale 1000,
     * durationMs 10500 and duration 2000 give totalTicks 10500 and segmentCount
     * (2000+10500-1)/2000 = 6. That makes a first run of indexes 0 to 4 covering ticks 0 to 10000,
     * and a last run of index 5 at 10000 lasting 500 ticks.
     */
    public static SegmentCollection createWithSegmentTemplate(XmlReader xmlReader, long durationMs) {
        long duration = xmlReader.getLongAttribute(0L, "duration");
        long timescale = xmlReader.getLongAttribute(1L, "timescale");
        long startNumber = xmlReader.getLongAttribute(1L, "startNumber");
        String media = xmlReader.getAttributeOrDefault("media", "");
        String initialization = xmlReader.getAttributeOrDefault("initialization", "");
        long totalTicks = (timescale * durationMs) / 1000;
        // With duration 0, segmentCount is 1, so the first run has count 0 and the last run holds
        // all ticks from 0.
        long segmentCount = duration > 0 ? ((duration + totalTicks) - 1) / duration : 1L;
        ArrayList segments = new ArrayList();
        // full-length segments first, then a last one holding the remaining ticks
        segments.add(new SegmentsInternal(0L, 0L, duration, segmentCount - 1, media));
        segments.add(new SegmentsInternal(segmentCount - 1, duration * (segmentCount - 1), totalTicks - (duration * (segmentCount - 1)), 1L, media));
        return new SegmentCollection(0, timescale, startNumber, initialization, segments);
    }

    /**
     * Each S element inside SegmentTimeline becomes a run of r+1 segments. A missing t continues
     * from the end of the previous run, and a missing d reuses the previous duration. For example,
     * S t=0 d=90 r=2 followed by S d=45 give runs (index 0, tick 0, 90, count 3) and (index 3,
     * tick 270, 45, count 1).
     */
    public static SegmentCollection createWithSegmentTimeline(XmlReader xmlReader) {
        long timescale = xmlReader.getLongAttribute(1L, "timescale");
        String media = xmlReader.getAttributeOrDefault("media", "");
        String initialization = xmlReader.getAttributeOrDefault("initialization", "");
        ArrayList segments = new ArrayList();
        long nextTime = 0;
        long duration = 0;
        long index = 0;
        // Entered on the SegmentTemplate start tag; the loop ends at its end tag or when the
        // parser stops. After the inner loop stops on the SegmentTimeline end tag, the outer next
        // moves past it.
        while (true) {
            if (xmlReader.isEndTag("SegmentTemplate")) {
                break;
            }
            if (xmlReader.isStartTag("SegmentTimeline")) {
                do {
                    if (xmlReader.isStartTag("S")) {
                        long time = xmlReader.getLongAttribute(nextTime, "t");
                        long segmentDuration = xmlReader.getLongAttribute(duration, "d");
                        long repeatCount = xmlReader.getLongAttribute(0L, "r") + 1;
                        segments.add(new SegmentsInternal(index, time, segmentDuration, repeatCount, media));
                        nextTime = time + segmentDuration * repeatCount;
                        index += repeatCount;
                        duration = segmentDuration;
                    }
                    if (!next(xmlReader)) {
                        break;
                    }
                } while (!xmlReader.isEndTag("SegmentTimeline"));
            }
            if (!next(xmlReader)) {
                break;
            }
        }
        return new SegmentCollection(1, timescale, 0, initialization, segments);
    }

    /**
     * Requires at least one run, since ArrayList.get(0) throws on an empty list. Returns null when
     * the tick lies before the first run or at or after the end of the last one.
     */
    public Segment segmentAtTick(long tick, long representationIndex, String representationId) {
        ArrayList segments = this.segments;
        SegmentsInternal first = (SegmentsInternal) segments.get(0);
        Iterator iterator = segments.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            SegmentsInternal segmentsInternal = (SegmentsInternal) iterator.next();
            if (tick < segmentsInternal.endTimeTick()) {
                if (tick < first.beginTimeTick()) {
                    break;
                }
                Segment segment = segmentsInternal.segmentAtTick(tick);
                String mediaUrl = segment.mediaUrl;
                // A null initialization stays null, as for a SegmentList without an Initialization
                // child.
                String initializationUrl = this.initialization != null ? this.initialization.replace("$RepresentationID$", representationId) : null;
                int kind = this.kind;
                // For kind 0, $Number$ is startNumber plus index, so startNumber 1 and index 5
                // give "6"; for kind 1, $Time$ is the begin tick; kind 2 URLs keep their media
                // text unchanged.
                if (kind == 0) {
                    mediaUrl = mediaUrl.replace("$RepresentationID$", representationId).replace("$Number$", String.valueOf(this.startNumber + segment.index));
                } else if (kind == 1) {
                    mediaUrl = mediaUrl.replace("$RepresentationID$", representationId).replace("$Time$", String.valueOf(segment.beginTimeTick));
                }
                return new Segment(representationIndex, segment.index, segment.beginTimeTick, segment.durationTick, this.timescale, initializationUrl, mediaUrl);
            }
        }
        return null;
    }
}
