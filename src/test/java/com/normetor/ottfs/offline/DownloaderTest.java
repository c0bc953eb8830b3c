/*
 * Drives Downloader against a live DashTestServer while advancing the Robolectric main looper by
 * hand. The listener stores every progress report and the last success, failure and error in
 * fields that await polls. The first test removes one audio segment to force a failure, restores
 * it and resumes. The second asks for a manifest that is not there, then removes the download.
 */
package com.normetor.ottfs.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.normetor.ottfs.DashTestServer;
import com.normetor.ottfs.offline.downloader.Downloader;
import com.normetor.ottfs.offline.model.Download;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    private DashTestServer server;
    private Downloader downloader;
    private final List<Download> progress = new ArrayList<>();
    private Download succeeded;
    private Download failed;
    private Downloader.Error error;

    @Before
    public void setUp() throws Exception {
        server = new DashTestServer();
        server.put("/dash/movie.mpd", DashTestServer.mpd(true));
        server.putSegments();
        downloader = new Downloader(RuntimeEnvironment.getApplication(), new Downloader.Listener() {
            @Override
            public void onProgress(Download download) {
                progress.add(download);
            }

            @Override
            public void onSuccess(Download download) {
                succeeded = download;
            }

            @Override
            public void onError(Download download, Downloader.Error e) {
                failed = download;
                error = e;
            }
        });
    }

    @After
    public void tearDown() {
        downloader.release();
        server.close();
    }

    /**
     * Up to 1000 rounds, each advancing the main looper by 10 ms and sleeping 5 ms of real time so
     * the download threads move on; after that the assertion fails with "timed out".
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void downloadsTheFirstVideoAndAudioAndResumesAfterAFailedSegment() throws Exception {
        // The server now answers 404 for this one segment, the eighth of the ten.
        server.files.remove("/dash/audio/seg-3.m4s");
        Download added = downloader.add(server.url("/dash/movie.mpd"), null);
        await(() -> failed != null);

        assertEquals(Downloader.Error.TYPE.NETWORK_ERROR, error.getType());
        assertEquals(Download.State.FAILED, failed.getState());
        File folder = new File(added.getMpdFilePath()).getParentFile();
        String saved = new String(Files.readAllBytes(new File(added.getMpdFilePath()).toPath()), StandardCharsets.UTF_8);
        // The saved manifest keeps only the chosen video and audio representations.
        assertTrue(saved.contains("\"v2\"") && saved.contains("\"a1\""));
        assertFalse(saved.contains("\"v1\"") || saved.contains("\"t1\""));
        assertTrue(new File(folder, "audio/seg-2.m4s").isFile());
        assertFalse(new File(folder, "audio/seg-3.m4s").exists());
        // The five video files plus audio init, seg-1 and seg-2 make 8 of 10 saved, which is 80.
        assertEquals(80, progress.get(progress.size() - 1).getProgress());

        // the segment comes back: only what is missing is fetched, the saved manifest is reused
        server.put("/dash/audio/seg-3.m4s", "audio/seg-3.m4s");
        // Cleared so that only requests made by the resume are checked.
        server.requests.clear();
        assertTrue(downloader.resume(added.getId(), null));
        await(() -> succeeded != null);

        // Only the two audio segments still missing are fetched; neither the manifest nor any
        // saved segment is asked for again.
        assertEquals(Arrays.asList("/dash/audio/seg-3.m4s", "/dash/audio/seg-4.m4s"), server.requests);
        assertEquals(100, succeeded.getProgress());
        for (String segment : DashTestServer.SEGMENTS) {
            // Each saved file must hold its own path as bytes, as putSegments served it.
            assertArrayEquals(segment, segment.getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(folder, segment).toPath()));
        }
        assertEquals(Download.State.COMPLETED, succeeded.getState());
    }

    @Test
    public void anUnreachableManifestFailsAndRemoveDeletesTheDownload() throws Exception {
        // No file is served at this path, so the manifest request gets a 404.
        Download added = downloader.add(server.url("/dash/missing.mpd"), null);
        await(() -> failed != null);
        assertEquals(Downloader.Error.TYPE.NETWORK_ERROR, error.getType());
        // No manifest was saved, though the download's folder exists, as the next check shows.
        assertFalse(new File(added.getMpdFilePath()).exists());

        File folder = new File(added.getMpdFilePath()).getParentFile();
        assertTrue(folder.isDirectory());
        downloader.remove(added.getId());
        // Removal is awaited because the folder may be deleted after remove returns.
        await(() -> !folder.exists());
        // A removed download can no longer be resumed.
        assertFalse(downloader.resume(added.getId(), null));
    }
}
