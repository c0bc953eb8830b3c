/*
 * Robolectric tests on a 1024x768 landscape mdpi screen serve the app its data from a temporary
 * folder, sign in with a saved account, and skip the guide. They then drive the book page reached
 * from the story shelf. open leaves the app on BookcityBookbriefLayer, which the brief, guest and
 * ad tests start from; the cancel test launches the app itself after it replaces the book's
 * archive. Each test assigns app so that stop can shut it down afterwards.
 */
package tw.com.gardatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import b8.ImageLoader;
import event.DownloadProgressEvent;
import j7.AppSession;
import q7.DownloadManager;
import r7.DownloadTask;
import tw.com.gardatro.layer.RunningObjectUIListener;
import tw.com.gardatro.utilities.cocos2d.SFAndroidViewSprite;

/** Job 5: a book's page, reached from its shelf. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class BookDetailTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ReadingApp app;

    /** Signs in as account and opens the page of story book id from the story shelf. */
    private void open(String account, String password, String id) throws Exception {
        app = ReadingApp.serve(ReadingApp.data(tmp.getRoot())).savedAccount(account, password).guideSeen();
        app.launch();
        ReadingApp.tap(ReadingApp.sprite("icon_story"));
        ReadingApp.runFor(1500);
        // The book sprite is found by the "id" entry in its additions, matched against the id
        // passed in.
        ReadingApp.tap(ReadingApp.find(s -> id.equals(s.getAddition().get("id")), id));
        ReadingApp.runFor(2000);
        // Every test that calls open starts from this layer, so a wrong tap fails here rather than
        // later.
        assertEquals("BookcityBookbriefLayer", ReadingApp.layerName());
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    @Test
    public void thePageShowsTheBriefDownloadsTheBookAndReadsIt() throws Exception {
        open("reader", "secret", "story-2");
        String brief = String.join("\n", ReadingApp.labels(ReadingApp.layer()));
        // The joined labels serve as the failure message, so a failure shows the whole brief.
        assertTrue(brief, brief.contains("月亮晚安") && brief.contains("作者 : 作者 2") && brief.contains("出版社 : FunPark"));
        assertEquals(4, Collections.frequency(ReadingApp.images(), "bookcity/star_yellow.png"));

        // The list is synchronized because the listener adds to it while the test reads it.
        List<Float> progress = Collections.synchronizedList(new ArrayList<>());
        AppSession.getInstance().addListener((RunningObjectUIListener) (source, args) -> {
            if (source instanceof DownloadProgressEvent) {
                progress.add(((DownloadProgressEvent) source).progress);
            }
        });
        ReadingApp.tap(ReadingApp.sprite("bookcity/btn_download.png"));
        // The download counts as finished once the read button's image appears.
        ReadingApp.runUntil(() -> ReadingApp.images().contains("bookcity/btn_read.png"));
        assertTrue(ImageLoader.isDownloaded("story-2"));
        // The last progress value reported must be exactly 100, with no tolerance.
        assertEquals(100f, progress.get(progress.size() - 1), 0f);

        ReadingApp.tap(ReadingApp.sprite("bookcity/btn_read.png"));
        ReadingApp.runFor(1500);
        assertEquals("StoryPreviewLayer", ReadingApp.layerName());
    }

    @Test
    public void aDownloadCancelledAsTheLobbyDoesStopsAndLeavesNothingBehind() throws Exception {
        File data = ReadingApp.data(tmp.getRoot());
        // 1 << 20 is 1,048,576 bytes of random data from a fixed seed; random bytes barely
        // compress, so the archive stays near a megabyte.
        byte[] noise = new byte[1 << 20];
        new Random(1).nextBytes(noise);
        // The archive is written into the served data before the server starts, replacing
        // story-2's book.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(data, "contents/story-2/book.zip")))) {
            zip.putNextEntry(new ZipEntry("noise.bin"));
            zip.write(noise);
            zip.closeEntry();
        }
        app = ReadingApp.serve(data).savedAccount("reader", "secret").guideSeen();
        app.launch();
        List<Object> told = Collections.synchronizedList(new ArrayList<>());
        // On its first event the listener cancels every download and records the source, so any
        // later event would show up as a second entry.
        DownloadManager.enqueue(new DownloadTask((source, args) -> {
            DownloadManager.cancelAll(); // as the lobby does when it is entered
            told.add(source);
        }, "story-2"));
        ReadingApp.runUntil(() -> !told.isEmpty());
        // Pending work is drained before counting, so any late event is caught.
        ReadingApp.drain();
        assertEquals("only the first part's progress, no end and no message", 1, told.size());
        assertFalse(ImageLoader.isDownloaded("story-2"));
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // Neither the finished archive nor its .part file may remain in the cache directory.
        assertFalse(new File(cache, "book-story-2.zip").exists() || new File(cache, "book-story-2.zip.part").exists());
    }

    @Test
    public void aGuestGetsTheBuyPageForABookOutsideItsList() throws Exception {
        open("funparkguest", "guest", "story-2");
        // A guest has no download button for this book, so the buy sprite is tapped instead.
        assertFalse(ReadingApp.images().contains("bookcity/btn_download.png"));
        ReadingApp.tap(ReadingApp.sprite("bookcity/buy-01.png"));
        ReadingApp.runFor(300);
        WebView buy = ReadingApp.view(app.login(), WebView.class);
        assertEquals("https://www.vendor.example/buy.jsp", shadowOf(buy).getLastLoadedUrl());
    }

    @Test
    public void bothAdsOpenTheirPageAndItsBackButtonReturns() throws Exception {
        open("reader", "secret", "story-2");
        // Each pair holds an ad sprite's image name and the URL its page must load.
        String[][] ads = {{"kwordsAD", "https://ads.example/1"}, {"padAD", "https://ads.example/pad"}};
        for (String[] ad : ads) {
            ReadingApp.runUntil(() -> ReadingApp.images().contains(ad[0]));
            ReadingApp.tap(ReadingApp.sprite(ad[0]));
            ReadingApp.runFor(1500);
            assertEquals("ASWebViewLayer", ReadingApp.layerName());
            WebView page = ReadingApp.view(app.login(), WebView.class);
            assertEquals(ad[1], shadowOf(page).getLastLoadedUrl());

            // The web sprite is captured while the page is showing, so its visibility can be
            // checked after the return.
            SFAndroidViewSprite web = (SFAndroidViewSprite) ReadingApp.node(n -> n instanceof SFAndroidViewSprite);
            ReadingApp.click(app.login().getWindow().getDecorView(), "PassClickListener", 0);
            ReadingApp.runFor(1500);
            assertEquals("BookcityBookbriefLayer", ReadingApp.layerName());
            assertFalse(web.getVisible());
        }
    }
}
