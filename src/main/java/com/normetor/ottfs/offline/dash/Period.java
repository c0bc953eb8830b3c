/*
 * Parses a DASH Period: its duration attribute becomes milliseconds, which are handed to each
 * AdaptationSet parsed inside it. The lookup methods search the adaptation sets in document order,
 * matching either the mimeType of any of their representations or the Role's scheme and value.
 */
package com.normetor.ottfs.offline.dash;

import com.normetor.ottfs.offline.utils.XmlReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Period {
    /**
     * Group 10 holds the hours digits, 12 the minutes and 14 the seconds, which may be fractional;
     * the sign, year, month and day groups must still match but are ignored.
     */
    public static final Pattern sDurationPattern = Pattern.compile("^(-)?P(([0-9]*)Y)?(([0-9]*)M)?(([0-9]*)D)?(T(([0-9]*)H)?(([0-9]*)M)?(([0-9.]*)S)?)?$");
    public final List<AdaptationSet> adaptationSets;
    public final long durationMs;

    public Period(long durationMs, ArrayList<AdaptationSet> list) {
        this.durationMs = durationMs;
        this.adaptationSets = Collections.unmodifiableList(list);
    }

    public static Period create(XmlReader xmlReader, String rootUrl) {
        Matcher matcher;
        ArrayList<AdaptationSet> adaptationSets = new ArrayList<>();
        // Stays -1 when duration is missing or does not match the pattern, and that -1 is then
        // passed to every AdaptationSet.
        long durationMs = -1;
        if (xmlReader.isStartTag("Period")) {
            String attribute = xmlReader.getAttribute("duration");
            if (attribute == null) {
                matcher = null;
            } else {
                matcher = sDurationPattern.matcher(attribute);
            }
            // Only the hours, minutes and seconds of the ISO 8601 duration are used.
            if (matcher != null && matcher.matches()) {
                String hours = matcher.group(10);
                String minutes = matcher.group(12);
                String seconds = matcher.group(14);
                double totalSeconds = 0.0d;
                if (hours != null) {
                    totalSeconds = 0.0d + (Double.parseDouble(hours) * 3600.0d);
                }
                if (minutes != null) {
                    totalSeconds += Double.parseDouble(minutes) * 60.0d;
                }
                if (seconds != null) {
                    totalSeconds += Double.parseDouble(seconds);
                }
                // Example: "PT1H2M3.5S" gives 3600 + 120 + 3.5 = 3723.5 s, so 3723500 ms; the cast
                // truncates any fraction of a millisecond.
                durationMs = (long) (totalSeconds * 1000.0d);
            }
            do {
                // Advancing first steps off the Period start tag; AdaptationSet.create returns on
                // its own end tag.
                xmlReader.advance();
                if (xmlReader.isStartTag("AdaptationSet")) {
                    adaptationSets.add(AdaptationSet.create(xmlReader, rootUrl, durationMs));
                }
            } while (!xmlReader.isEndTag("Period"));
        }
        return new Period(durationMs, adaptationSets);
    }

    /**
     * A set is added once, at its first representation with an exactly equal mimeType; the result
     * is empty when none match.
     */
    public List<AdaptationSet> adaptationSetsWithMimeType(String mimeType) {
        ArrayList<AdaptationSet> result = new ArrayList<>();
        for (AdaptationSet adaptationSet : this.adaptationSets) {
            Iterator<Representation> it = adaptationSet.representations.iterator();
            while (true) {
                if (it.hasNext()) {
                    if (mimeType.equals(it.next().mimeType)) {
                        result.add(adaptationSet);
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns null when no representation in any set has the mimeType.
     */
    public AdaptationSet firstAdaptationSetWithMimeType(String mimeType) {
        for (AdaptationSet adaptationSet : this.adaptationSets) {
            Iterator<Representation> it = adaptationSet.representations.iterator();
            while (true) {
                if (it.hasNext()) {
                    if (mimeType.equals(it.next().mimeType)) {
                        return adaptationSet;
                    }
                } else {
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Sets without a Role are skipped; both schemeIdUri and value must match exactly.
     */
    public AdaptationSet firstAdaptationSetWithRole(String schemeIdUri, String value) {
        for (AdaptationSet adaptationSet : this.adaptationSets) {
            Role role = adaptationSet.role;
            if (role != null && role.schemeIdUri.equals(schemeIdUri) && role.value.equals(value)) {
                return adaptationSet;
            }
        }
        return null;
    }

    public AdaptationSet firstAudioAdaptationSet() {
        // Only an exact "audio/mp4" matches; a value carrying extra parameters does not.
        return firstAdaptationSetWithMimeType("audio/mp4");
    }

    public AdaptationSet firstVideoAdaptationSet() {
        return firstAdaptationSetWithMimeType("video/mp4");
    }

    /**
     * Returns every set with a text/vtt representation, possibly none.
     */
    public List<AdaptationSet> videoTextTracksAdaptationSets() {
        return adaptationSetsWithMimeType("text/vtt");
    }
}
