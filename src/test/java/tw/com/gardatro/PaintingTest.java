/*
 * Drives the reading app through colouring a story page: it opens story-1, goes from the page view
 * to the paint layer and reads the paint canvas's colour, stroke width and reload count by
 * reflection, since the drawing itself leaves nothing visible. Tagged sprites pick a colour, a
 * brush, the eraser, clearing, saving and leaving, and reopening the paint layer must load the
 * saved page back.
 */
package tw.com.gardatro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import b8.ImageLoader;

/**
 * Job 5: colouring a page. The engine stand-in draws nothing (no GL), so the strokes themselves are
 * not seen; the chosen colour and brush, the saved file and its reloading are.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ReadingApp app;

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /**
     * Reads a private field of the canvas held in the running layer's mPaintCanvas, both by
     * reflection. It throws NoSuchFieldException unless the paint layer is the running layer.
     */
    private static Object canvas(String field) throws ReflectiveOperationException {
        Field c = ReadingApp.layer().getClass().getDeclaredField("mPaintCanvas");
        c.setAccessible(true);
        Object canvas = c.get(ReadingApp.layer());
        Field f = canvas.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(canvas);
    }

    @Test
    public void aPageIsColouredSavedToTheBookAndReloaded() throws Exception {
        app = Pages.start(tmp);
        Pages.open("icon_story", "story-1");
        ReadingApp.tap(ReadingApp.sprite("Story/hand.png"));
        ReadingApp.runFor(1000);
        ReadingApp.tap(ReadingApp.sprite("toolbar/paint.png"));
        ReadingApp.runFor(1000);
        assertEquals("StoryPaintLayer", ReadingApp.layerName());
        assertTrue("the page under the paint", ReadingApp.images().stream().anyMatch(i -> i.endsWith("story-1/p1.png")));
        // A fresh page has no saved colouring to load, so the count starts at 0.
        assertEquals(0, canvas("reloadCount"));

        ReadingApp.tap(ReadingApp.sprite("Storypaint/draw_color_3.png"));
        assertArrayEquals(new float[]{1f, 50 / 255f, 150 / 255f, 255f}, (float[]) canvas("paintColor"), 1e-6f);
        ReadingApp.tap(ReadingApp.sprite("Storypaint/sp_draw_brush_3.png"));
        assertEquals(12f, canvas("strokeWidth"));
        Pages.tap(201);
        assertArrayEquals("the eraser paints white", new float[]{1f, 1f, 1f, 255f}, (float[]) canvas("paintColor"), 1e-6f);
        Pages.tap(203);
        assertEquals("清除完成", ShadowToast.getTextOfLatestToast());

        // Tag 202 saves: the page lands in the book's paintsaves folder and one picture goes to
        // the public DCIM folder.
        Pages.tap(202);
        assertTrue(new File(ImageLoader.getBookPath("story-1"), "paintsaves/page1.png").isFile());
        assertEquals(1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).list().length);
        // Tag 200 leaves for the page view. Opening paint again must find the file saved above,
        // which raises the count to 1.
        Pages.tap(200);
        ReadingApp.runFor(1000);
        assertEquals("StoryPageViewLayer", ReadingApp.layerName());
        ReadingApp.tap(ReadingApp.sprite("toolbar/paint.png"));
        ReadingApp.runFor(1000);
        assertEquals("the saved colouring loaded", 1, canvas("reloadCount"));
    }
}
