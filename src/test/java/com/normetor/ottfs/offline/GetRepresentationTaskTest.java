/*
 * Runs GetRepresentationTask against a local DashTestServer and checks what reaches its callback:
 * the representation ids of a served manifest, or a typed Downloader.Error when the manifest is
 * missing or empty. Each test stores a body on the server, then calls run, which starts the task
 * and polls until one of the two callback fields is set. A fresh server is created before every
 * test and closed after it.
 */
package com.normetor.ottfs.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.normetor.ottfs.DashTestServer;
import com.normetor.ottfs.offline.dash.Representation;
import com.normetor.ottfs.offline.downloader.Downloader;
import com.normetor.ottfs.offline.downloader.GetRepresentationTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GetRepresentationTaskTest {
    private DashTestServer server;
    private List<String> ids;
    private Downloader.Error error;

    @Before
    public void setUp() throws Exception {
        server = new DashTestServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Clears both results first, so a second call in the same test cannot pass on the previous
     * call's values. The loop ends once either callback has fired, or after 500 rounds. Each round
     * advances the main looper by 10 ms so that anything posted to it runs, then sleeps 5 ms of
     * real time so the task's own thread can make progress. On a timeout both fields stay null.
     */
    private void run(String path) throws InterruptedException {
        ids = null;
        error = null;
        new GetRepresentationTask(server.url(path), new GetRepresentationTask.Callback() {
            @Override
            public void onSuccess(List<? extends Representation> representations) {
                ids = new ArrayList<>();
                for (Representation representation : representations) {
                    ids.add(representation.id);
                }
            }

            @Override
            public void onError(Downloader.Error e) {
                error = e;
            }
        }).execute();
        for (int i = 0; i < 500 && ids == null && error == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    @Test
    public void answersTheRepresentationsOfTheFirstPeriod() throws Exception {
        server.put("/dash/movie.mpd", DashTestServer.mpd(false));
        run("/dash/movie.mpd");
        assertNull(error);
        // The list is compared in order, so a change in the order the task hands back its
        // representations fails here as well.
        assertEquals(List.of("v2", "v1", "a1", "t1"), ids);
    }

    @Test
    public void reportsAMissingManifestAndAnEmptyBody() throws Exception {
        // Nothing is stored at this path, and the task reports NETWORK_ERROR. An empty body is a
        // different case: it is reported as MPD_FORMAT_ERROR with a message about an empty period.
        run("/dash/missing.mpd");
        assertNull(ids);
        assertEquals(Downloader.Error.TYPE.NETWORK_ERROR, error.getType());

        server.put("/dash/empty.mpd", "");
        run("/dash/empty.mpd");
        assertNull(ids);
        assertEquals(Downloader.Error.TYPE.MPD_FORMAT_ERROR, error.getType());
        assertTrue(error.getMsg().contains("period is empty"));
    }
}
