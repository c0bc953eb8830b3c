/*
 * Parses the text from DashTestServer.mpd directly, with no server, and checks the parsed periods,
 * adaptation sets, representations, segment addressing and protections. The second test strips the
 * timescales to check the seconds default, and the third filters the manifest with
 * GenSelectedRepMPD and parses the result again.
 */
package com.normetor.ottfs.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.normetor.ottfs.DashTestServer;
import com.normetor.ottfs.offline.dash.AdaptationSet;
import com.normetor.ottfs.offline.dash.MediaPresentationDescription;
import com.normetor.ottfs.offline.dash.Period;
import com.normetor.ottfs.offline.dash.Representation;
import com.normetor.ottfs.offline.downloader.GenSelectedRepMPD;
import com.normetor.ottfs.offline.utils.MediaUtils;
import com.normetor.ottfs.player.data.BVDrmScheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashManifestTest {
    /**
     * Never fetched; relative segment paths resolve against its folder, as the expected addresses
     * below show.
     */
    private static final String URL = "http://media.test/dash/movie.mpd";

    @Test
    public void parsesPeriodsSetsRepresentationsSegmentsAndProtections() {
        MediaPresentationDescription mpd = MediaPresentationDescription.create(URL, DashTestServer.mpd(true));

        assertEquals("Test movie", mpd.title);
        assertFalse(mpd.isLocal);
        assertEquals(1, mpd.periods.size());
        Period period = mpd.periods.get(0);
        // PT8S is 8 seconds, so 8000 ms.
        assertEquals(8000, period.durationMs);
        assertEquals(3, period.adaptationSets.size());

        AdaptationSet video = period.firstVideoAdaptationSet();
        // The maxFrameRate attribute "30000/1001" is read as a fraction.
        assertEquals(30000 / 1001.0, video.maxFrameRate, 1e-9);
        // These are the size of v1, the larger of the two video representations.
        assertEquals(640, video.maxWidth);
        assertEquals(360, video.maxHeight);
        assertEquals("main", video.role.value);
        assertEquals(video, period.firstAdaptationSetWithRole("urn:mpeg:dash:role:2011", "main"));
        // sorted by bandwidth: v2 (200 kbit/s) before v1
        Representation v2 = video.representations.get(0);
        assertEquals("v2", v2.id);
        assertEquals("v1", video.representations.get(1).id);
        // Duration 2 at timescale 1 is 2 s, so 2000 ms.
        assertEquals(2000, v2.segmentDurationMs());
        // 8000 ms divided by 2000 ms gives four segments.
        assertEquals(4, v2.segmentTemplate.segmentsSize);
        assertEquals("http://media.test/dash/video/v2/init.mp4", v2.initialization());
        assertEquals("http://media.test/dash/video/v2/seg-1.m4s", v2.media(0));
        assertEquals("http://media.test/dash/video/v2/seg-4.m4s", v2.media(3));
        // Index 4 is one past seg-4, so no address is given.
        assertNull(v2.media(4));
        // 5000 ms divided by 2000 ms is 2.5, which falls in index 2, seg-3.
        assertEquals(2, v2.mediaIndexAtPositionMs(5000));
        assertEquals(BVDrmScheme.WIDEVINE, v2.widevineProtection().drmScheme);
        assertEquals(8, v2.widevineProtection().pssh.length);
        assertNull(v2.playreadyProtection());

        AdaptationSet audio = period.firstAudioAdaptationSet();
        assertEquals("en", audio.lang);
        Representation a1 = audio.representations.get(0);
        // The audio uses a SegmentList, yet its 2000 at timescale 1000 still gives 2000 ms.
        assertNull(a1.segmentTemplate);
        assertEquals(2000, a1.segmentDurationMs());
        assertEquals("http://media.test/dash/audio/init.mp4", a1.initialization());
        // Index 2 is the third SegmentURL in the list.
        assertEquals("http://media.test/dash/audio/seg-3.m4s", a1.media(2));

        List<AdaptationSet> text = period.videoTextTracksAdaptationSets();
        assertEquals(1, text.size());
        // Unlike initialization and media, the subtitle's BaseURL is kept as written, not resolved
        // against URL.
        assertEquals("subs/zh.vtt", text.get(0).representations.get(0).baseUrl);
    }

    @Test
    public void segmentsWithoutATimescaleAreCountedInSeconds() {
        // The first replace removes the template's timescale and the second swaps the audio's 2000
        // at 1000 for a bare 2, so both durations depend on a default timescale of one second and
        // must still come out at 2000 ms.
        String manifest = DashTestServer.mpd(true).replace("timescale=\"1\" ", "")
                .replace("timescale=\"1000\" duration=\"2000\"", "duration=\"2\"");
        Period period = MediaPresentationDescription.create(URL, manifest).periods.get(0);

        Representation v2 = period.firstVideoAdaptationSet().representations.get(0);
        assertEquals(4, v2.segmentTemplate.segmentsSize);
        assertEquals(2000, v2.segmentDurationMs());
        assertEquals(2000, period.firstAudioAdaptationSet().representations.get(0).segmentDurationMs());
    }

    @Test
    public void genSelectedRepMpdKeepsOnlyTheChosenRepresentations() {
        StringWriter out = new StringWriter();
        // Keeps only the video v2 and the audio a1, writing the filtered manifest to out.
        new GenSelectedRepMPD(Arrays.asList("v2", "a1"), new StringReader(DashTestServer.mpd(true)), out).generate();

        String filtered = out.toString();
        assertTrue(filtered, filtered.contains("<SegmentTemplate"));
        MediaPresentationDescription mpd = MediaPresentationDescription.create(URL, filtered);
        Period period = mpd.periods.get(0);
        // All three adaptation sets survive; the subtitle set stays with no representations.
        assertEquals(3, period.adaptationSets.size());
        assertEquals(1, period.adaptationSets.get(0).representations.size());
        assertEquals("v2", period.adaptationSets.get(0).representations.get(0).id);
        // The kept representation still carries its Widevine protection after filtering.
        assertEquals(BVDrmScheme.WIDEVINE, period.adaptationSets.get(0).representations.get(0).contentProtections.get(0).drmScheme);
        assertEquals("a1", period.adaptationSets.get(1).representations.get(0).id);
        assertEquals(4, period.adaptationSets.get(1).representations.get(0).segmentList.segmentUrls.size());
        assertTrue(period.adaptationSets.get(2).representations.isEmpty());
        // v2 and a1 each give an init segment and four media segments, ten addresses in all, the
        // same count as SEGMENTS.
        assertEquals(Arrays.asList(DashTestServer.SEGMENTS).size(), MediaUtils.getSegmentUrls(mpd, "").size());
    }
}
