/*
 * Robolectric tests, with native graphics, that drive the Story King page editor from a story
 * book. The test copies two of the book's images into template folders, places one on the page,
 * drags it, pinches and turns it, sets a scene, and saves; it then adds a second page by swiping
 * twice and shares. Finally it reopens the editor to check that page 1 comes back as saved. The
 * helpers build MotionEvents at a node's centre, converted from cocos2d world space into view
 * coordinates, and dispatch them to the director's OpenGL view; each helper then runs the app for
 * 100 so the scene handles the touches.
 */
package tw.com.gardatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import b8.ImageLoader;

/** Job 7: Story King pages made from templates, saved as storyking<N>.xml, loaded again, shared. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryKingTest {

    /**
     * Gives the test a fresh root for its data, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ReadingApp app;

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /** A slow drag of node by dx. */
    private static void drag(CCNode node, float dx) throws InterruptedException {
        // The node's centre goes to world space and then, through convertToUI, to the view
        // coordinates that MotionEvents carry.
        CGPoint ui = CCDirector.sharedDirector().convertToUI(
                node.convertToWorldSpace(node.getContentSize().width / 2, node.getContentSize().height / 2));
        View view = CCDirector.sharedDirector().getOpenGLView();
        // Event times of down, +500 and +1000 make the gesture slow; they are stamps on the events
        // only, so the test does not wait in real time.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, ui.x, ui.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_MOVE, ui.x + dx, ui.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, ui.x + dx, ui.y, 0));
        ReadingApp.runFor(100);
    }

    /**
     * Builds one MotionEvent with n = xy.length / 2 pointers, where pointer i has id i at (xy[2i],
     * xy[2i+1]); (x, y, x+40, y) gives pointers 0 and 1 forty apart.
     */
    private static MotionEvent event(long down, long at, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The trailing arguments are metaState 0, buttonState 0, x and y precision 1, deviceId 0,
        // edgeFlags 0, source 0 and flags 0.
        return MotionEvent.obtain(down, at, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers 40 apart across node's middle; the second moves to 80 straight above the first. */
    private static void pinchAndTurn(CCNode node) throws InterruptedException {
        CGPoint c = CCDirector.sharedDirector().convertToUI(
                node.convertToWorldSpace(node.getContentSize().width / 2, node.getContentSize().height / 2));
        View view = CCDirector.sharedDirector().getOpenGLView();
        long t = SystemClock.uptimeMillis();
        // With the first finger 20 left of the centre and the second 40 to its right, the two
        // fingers straddle the node's middle.
        float x = c.x - 20;
        view.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, x, c.y));
        // Shifting 1 into the pointer-index bits marks the second pointer as the one going down.
        view.dispatchTouchEvent(event(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, c.y, x + 40, c.y));
        // The second finger moves from (x+40, c.y) to (x, c.y-80): the gap grows from 40 to 80,
        // which is scale 2, and turns from pointing right to pointing up on screen, which the test
        // expects as rotation -90.
        view.dispatchTouchEvent(event(t, t + 500, MotionEvent.ACTION_MOVE, x, c.y, x, c.y - 80));
        // The second pointer lifts first, and then the last event, ACTION_UP, lifts the first
        // finger.
        view.dispatchTouchEvent(event(t, t + 510, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, c.y, x, c.y - 80));
        view.dispatchTouchEvent(event(t, t + 520, MotionEvent.ACTION_UP, x, c.y));
        ReadingApp.runFor(100);
    }

    /** The sprite of image part on the page (not among the templates). */
    private static CCNode onPage(String part) {
        // The page is the 1024-wide parent, matching the test's 1024dp-wide landscape
        // configuration; a template sprite with the same image ends the same way but has another
        // parent.
        return ReadingApp.find(s -> ReadingApp.image(s).endsWith(part) && s.getParent().getContentSize().width == 1024, part);
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String read(String name) throws Exception {
        // Saved pages are read as UTF-8 from the book's own folder, where the editor writes
        // storyking<N>.xml.
        return new String(Files.readAllBytes(new File(ImageLoader.getBookPath("story-1"), name).toPath()), "UTF-8");
    }

    @Test
    public void pagesAreMadeFromTemplatesSavedLoadedAgainAndShared() throws Exception {
        app = Pages.start(tmp);
        Pages.open("icon_story", "story-1");
        File book = ImageLoader.getBookPath("story-1");
        File people = new File(ImageLoader.getTemplateDir(), "storyking/people");
        File scenes = new File(ImageLoader.getTemplateDir(), "story-1-story/bg");
        // Copying star.png into storyking/people and p2.png into story-1-story/bg is what makes
        // them appear among the editor's templates, which the taps below find by those paths.
        people.mkdirs();
        scenes.mkdirs();
        Files.copy(new File(book, "star.png").toPath(), new File(people, "star.png").toPath());
        Files.copy(new File(book, "p2.png").toPath(), new File(scenes, "p2.png").toPath());

        ReadingApp.tap(ReadingApp.sprite("toolbar/storyking.png"));
        ReadingApp.runFor(1000);
        assertEquals("StoryKingLayer", ReadingApp.layerName());
        ReadingApp.tap(ReadingApp.sprite("people/star.png"));
        CCNode added = onPage("people/star.png");
        // A tapped template lands at x 512, half the 1024 page width; the drag by 100 then moves
        // it to 612.
        assertEquals(512f, added.getPosition().x, 0.1f);
        drag(added, 100);
        assertEquals(612f, added.getPosition().x, 0.1f);
        pinchAndTurn(added);
        assertEquals(2f, added.getScaleX(), 0.01f);
        assertEquals(-90f, added.getRotation(), 0.5f);
        // After select03, tapping the copied scene sets bg/p2.png as the page's background, which
        // the saved XML then records.
        ReadingApp.tap(ReadingApp.sprite("storyking/storyking_select03.png"));
        ReadingApp.tap(ReadingApp.sprite("story-1-story/bg/p2.png"));
        ReadingApp.tap(ReadingApp.sprite("storyking/storyking_save.png"));
        // The saved file writes numbers with six decimals, hence 612.000000 and a scale of
        // 2.000000 after the pinch.
        assertTrue(read("storyking1.xml").contains("bg/p2.png"));
        assertTrue(read("storyking1.xml").contains("x=\"612.000000\""));
        assertTrue(read("storyking1.xml").contains("<scale value=\"2.000000\""));

        // The layer's second child is taken as the surface to swipe.
        CCNode background = ReadingApp.layer().getChildren().get(1);
        Pages.swipe(background, -400);
        ReadingApp.runFor(500);
        assertEquals("a first swipe past the last page only asks", "再次滑動新增頁面", message());
        // The second swipe adds page 2, and its dialog shows the new page number.
        Pages.swipe(ReadingApp.layer().getChildren().get(1), -400);
        ReadingApp.runFor(1000);
        assertEquals("2", message());
        ReadingApp.tap(ReadingApp.sprite("storyking/storyking_select01.png"));
        ReadingApp.tap(ReadingApp.sprite("people/star.png"));
        ReadingApp.tap(ReadingApp.sprite("storyking/storyking_save.png"));
        // Page 2 got no scene, so it saves the default storyking_bg.jpg background.
        assertTrue(read("storyking2.xml").contains("storyking/storyking_bg.jpg"));
        ReadingApp.tap(ReadingApp.sprite("toolbar/icon_share.png"));
        // Sharing starts a chooser whose wrapped intent carries the book's share text in
        // EXTRA_TEXT.
        Intent share = shadowOf(app.login()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("the book's share text", "小兔子找朋友",
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // After leaving to the lobby and opening the editor again, page 1 shows first with the
        // saved scene, position and rotation.
        ReadingApp.tap(ReadingApp.sprite("total/back.png"));
        ReadingApp.runUntil(() -> "LobbyLayer".equals(ReadingApp.layerName()));
        Pages.enter("icon_story", "story-1");
        ReadingApp.tap(ReadingApp.sprite("toolbar/storyking.png"));
        ReadingApp.runFor(1000);
        assertTrue("page 1 first", ReadingApp.images().stream().anyMatch(i -> i.endsWith("bg/p2.png")));
        assertEquals(612f, onPage("people/star.png").getPosition().x, 0.1f);
        assertEquals(-90f, onPage("people/star.png").getRotation(), 0.5f);
    }
}
