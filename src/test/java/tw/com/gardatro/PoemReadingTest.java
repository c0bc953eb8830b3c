/*
 * Drives a poem from its preview. The toolbar's catalog opens a page, the sound menu picks a
 * voice, and the paint button shows that page under the paint layer before back returns to the
 * page view. Each check reads the running scene's layer, sprites and labels, or the app session's
 * book.
 */
package tw.com.gardatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import j7.AppSession;

/** Job 2: a poem from its preview: the catalog strip, its voices and the painting of a page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PoemReadingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ReadingApp app;

    @After
    public void stop() throws Exception {
        app.stop();
    }

    @Test
    public void theCatalogOpensAPoemWhoseVoiceAndPaintingComeFromTheToolbar() throws Exception {
        app = Pages.start(tmp);
        Pages.open("icon_poem", "poem-1");
        assertEquals("PoemPreviewLayer", ReadingApp.layerName());
        Pages.sounds("poem-1", 60000);
        Thread.sleep(350); // the catalog opens 300 ms after the toolbar is made at the earliest
        ReadingApp.tap(ReadingApp.sprite("toolbar/tb_index.png"));
        ReadingApp.runFor(500);
        // The catalog's first entry sprite carries tag 1000 and the label 01, while tapping tag
        // 1001 opens the poem's second page.
        assertEquals("[01]", ReadingApp.labels(ReadingApp.find(s -> s.getTag() == 1000, "entry 1")).toString());
        Pages.tap(1001);
        ReadingApp.runFor(1000);
        assertEquals("PoemPageViewLayer", ReadingApp.layerName());
        // The page index counts from zero, so index 1 is the second page, whose picture is p2.png.
        assertEquals(1, AppSession.getInstance().getBook().getCurrentPageIndex());
        assertEquals("p2.png", Pages.picture());
        assertEquals("[舉頭望明月]", ReadingApp.labels(Pages.page()).toString());
        assertEquals("the poem's own language", "p2-zhTW.wav", Pages.playing());

        ReadingApp.tap(ReadingApp.sprite("toolbar/sound.png"));
        // Tag 1008120 appearing shows the sound menu is open. The tapped choice 1008117 is stored
        // as the book's maker type, and the page keeps playing its zhTW recording.
        assertTrue(ReadingApp.touchables().stream().anyMatch(s -> s.getTag() == 1008120));
        Pages.tap(1008117);
        ReadingApp.runFor(500);
        assertEquals(1008117, ((v7.PoemBook) AppSession.getInstance().getBook()).getMakerType());
        assertEquals("p2-zhTW.wav", Pages.playing());

        ReadingApp.tap(ReadingApp.sprite("toolbar/paint.png"));
        ReadingApp.runFor(1000);
        assertEquals("StoryPaintLayer", ReadingApp.layerName());
        // The paint layer uses the current page, p2, not the poem's first picture.
        assertTrue(ReadingApp.images().stream().anyMatch(i -> i.endsWith("poem-1/p2.png")));
        ReadingApp.tap(ReadingApp.sprite("total/back.png"));
        ReadingApp.runFor(1000);
        assertEquals("PoemPageViewLayer", ReadingApp.layerName());
    }
}
