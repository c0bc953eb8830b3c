/*
 * Walks one reading of magazine-1 on a 1024x768 landscape screen. Pages.start signs in, Pages.open
 * downloads the magazine and enters its preview layer, and tag 13 opens the page view on p1.png
 * while recording the book as read. The test then bookmarks page 0, draws on p1 with a stroke that
 * must not turn the page, and turns to p2. It jumps back to p1 through the bookmark list and
 * leaves by the back button, checking database rows through Pages.rows along the way.
 */
package tw.com.gardatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.cocos2d.nodes.CCNode;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import b8.ImageLoader;

/** Job 3: a magazine: its attachments checked, its pages, a bookmark and a drawing on a page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagazineReadingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ReadingApp app;

    @After
    public void stop() throws Exception {
        app.stop();
    }

    @Test
    public void aMagazinePageIsBookmarkedAndDrawnOnAndItsLinesAreKept() throws Exception {
        app = Pages.start(tmp);
        Pages.open("icon_magazine", "magazine-1");
        assertEquals("MagazinePreviewLayer", ReadingApp.layerName());
        // The preview is tapped only once the toolbar picture has loaded.
        ReadingApp.runUntil(() -> ReadingApp.images().contains("toolbar/brain.png"));
        Pages.tap(13);
        ReadingApp.runFor(1000);
        assertEquals("MagPageViewLayer", ReadingApp.layerName());
        assertEquals("p1.png", Pages.picture());
        assertEquals(1, Pages.rows("AlreadyReadBook", "bookID", "magazine-1"));

        Pages.tap(1005100);
        Pages.tap(1005105);
        assertEquals(1, Pages.rows("MyBookmarkMagazine", "page", "0"));
        // Tag 230010 switches drawing on here and off at its second tap; only after that tap is
        // the stroke checked for under maglines, as text with point elements.
        Pages.tap(230010);
        Pages.swipe(Pages.page(), -300);
        ReadingApp.runFor(1000);
        assertEquals("drawing, not turning", "p1.png", Pages.picture());
        Pages.tap(230010);
        File lines = new File(ImageLoader.getBookPath("magazine-1"), "maglines/p1.png");
        assertTrue(new String(Files.readAllBytes(lines.toPath()), "UTF-8").contains("<point"));

        Pages.swipe(Pages.page(), -300);
        ReadingApp.runFor(1000);
        assertEquals("p2.png", Pages.picture());
        Thread.sleep(350);
        Pages.tap(1005100);
        Pages.tap(1005101);
        ReadingApp.runFor(500);
        // Tag 1000 is the list entry of page 1; at least two mark icons must be drawn before it is
        // tapped.
        CCNode first = ReadingApp.find(s -> s.getTag() == 1000, "page 1");
        assertTrue("marked", ReadingApp.images().stream().filter(i -> i.equals("toolbar/mark_icon.png")).count() >= 2);
        ReadingApp.tap(first);
        ReadingApp.runFor(1000);
        assertEquals("p1.png", Pages.picture());

        ReadingApp.tap(ReadingApp.sprite("total/back.png"));
        ReadingApp.runFor(1000);
        assertEquals("MagazinePreviewLayer", ReadingApp.layerName());
        assertEquals(1, Pages.rows("bookBabycoin", "bookID", "magazine-1"));
    }
}
