/*
 * A Robolectric test, with native graphics, of reading-time logs: leaving a magazine, and leaving
 * the painting reached from a story, each log the time and upload it to the served API. The
 * server's usage list for reader grows by one row per visit, and afterwards the local database
 * holds no rows still waiting to be uploaded.
 */
package tw.com.gardatro;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import tw.com.gardatro.db.DBRunner;

/** Job 9: the reading time of a book, logged when it is left and uploaded, then marked uploaded. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsageTest {

    /**
     * Gives the test a fresh data root, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ReadingApp app;

    @After
    public void stop() throws Exception {
        app.stop();
    }

    @Test
    public void theTimeOfAMagazineAndOfAStoryLeftForPaintingIsUploadedOnce() throws Exception {
        app = Pages.start(tmp);
        Pages.open("icon_magazine", "magazine-1");
        // Taps the sprite with tag 13 in the magazine before leaving it by the back button.
        Pages.tap(13);
        ReadingApp.runFor(1000);
        ReadingApp.tap(ReadingApp.sprite("total/back.png"));
        // Leaving the magazine sends one usage row, whose contentUID is the magazine and whose
        // startTime is 14 characters long.
        ReadingApp.runUntil(() -> app.server.getUsage("reader").size() == 1);
        JSONObject row = app.server.getUsage("reader").get(0);
        assertEquals("magazine-1", row.getString("contentUID"));
        assertEquals(14, row.getString("startTime").length());
        ReadingApp.runFor(1000);

        ReadingApp.tap(ReadingApp.sprite("total/back.png"));
        ReadingApp.runUntil(() -> "LobbyLayer".equals(ReadingApp.layerName()));
        Pages.open("icon_story", "story-1");
        ReadingApp.tap(ReadingApp.sprite("Story/hand.png"));
        ReadingApp.runFor(1000);
        ReadingApp.tap(ReadingApp.sprite("toolbar/paint.png"));
        ReadingApp.runFor(1000);
        // Entering painting from the story logs the story's time locally before anything is sent.
        assertEquals("logged, not yet sent", 1, DBRunner.shareInstance().getUnuploadContentUsageLog("reader").size());
        Pages.tap(200);
        ReadingApp.runFor(1000);
        ReadingApp.tap(ReadingApp.sprite("total/back.png"));
        // Leaving painting uploads the story's row as the second one, and after a short run the
        // local log holds no rows still to be uploaded.
        ReadingApp.runUntil(() -> app.server.getUsage("reader").size() == 2);
        List<JSONObject> sent = app.server.getUsage("reader");
        assertEquals("story-1", sent.get(1).getString("contentUID"));
        ReadingApp.runFor(500);
        assertEquals(0, DBRunner.shareInstance().getUnuploadContentUsageLog("reader").size());
    }
}
