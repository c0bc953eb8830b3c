/*
 * Robolectric tests with native graphics, on a 1024x768 landscape mdpi screen, open the study and
 * English level screens through the Pages helpers and read a lesson. The first two tests share
 * readFirstLesson. It needs the level layer already showing; it opens the sprite tagged 49001,
 * swipes through the pages, works the drawing toolbar and swipes on until the level layer returns.
 * The tests then check the database rows written for the visit, the song activity started from the
 * last boat, and a lesson that still opens while offline after a second tap.
 */
package tw.com.gardatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import j7.AppSession;

/** Job 4: the study and English level screens, their lessons with the drawing toolbar and media. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelScreensTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ReadingApp app;

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /** Taps the first boat or car: its lesson is fetched and opens; it is read to its end. */
    private void readFirstLesson(String level, String page) throws Exception {
        assertEquals(level, ReadingApp.layerName());
        Pages.tap(49001);
        ReadingApp.runUntil(() -> page.equals(ReadingApp.layerName()));
        ReadingApp.runFor(1000);
        assertEquals("p1.png", Pages.picture());
        // On the first page no touchable carries tag 1005100, so the toolbar sprite tapped below
        // is absent there.
        assertFalse("no drawing on a plain page", ReadingApp.touchables().stream().anyMatch(s -> s.getTag() == 1005100));
        Pages.swipe(Pages.page(), -300);
        ReadingApp.runFor(1000);
        Pages.tap(1005100);
        ReadingApp.runFor(600);
        assertTrue("the yellow and brown pair", ReadingApp.images().contains("toolbar/f6e71f_643200.png"));
        Pages.tap(1005101);
        Pages.tap(1005110);
        Pages.swipe(Pages.page(), -300);
        ReadingApp.runUntil(() -> level.equals(ReadingApp.layerName()));
        ReadingApp.runFor(1000);
    }

    @Test
    public void aStudyBoatOpensItsLessonCountsTheVisitAndTheLastOnePlaysItsSong() throws Exception {
        app = Pages.start(tmp);
        Pages.open("icon_study", "study-1");
        assertTrue(ReadingApp.images().contains("study/mouse_bk.png"));
        readFirstLesson("StudyLevelLayer", "StudyPageViewLayer");
        // Each table must hold exactly one row for this lesson, so a visit counted twice would
        // fail.
        assertEquals(1, Pages.rows("StudyBoat", "boat_id", "study-1-lesson.zip"));
        assertEquals(1, Pages.rows("AlreadyReadBook", "bookID", "study-1"));
        assertEquals(1, Pages.rows("bookBabycoin", "bookID", "study-1"));
        assertTrue("entered: in colour", ReadingApp.images().contains("study/mouse_color.png"));

        Pages.tap(49051);
        // peek leaves the started activity queued, so the get below can still take it.
        ReadingApp.runUntil(() -> shadowOf(app.login()).peekNextStartedActivity() != null);
        Intent play = shadowOf(app.login()).getNextStartedActivity();
        assertTrue(play.getStringExtra("path"), play.getStringExtra("path").endsWith("study-1-song.wav"));
        assertTrue("every boat entered", play.getBooleanExtra("boolean_isClickFinalBoatCar", false));
    }

    @Test
    public void finishingAnEnglishLessonCountsForTheReward() throws Exception {
        app = Pages.start(tmp);
        Pages.open("icon_english", "english-1");
        readFirstLesson("EnglishLevelLayer", "EnglishPageViewLayer");
        assertTrue(AppSession.getInstance().getBoolean("read123"));
        assertEquals(1, Pages.rows("bookBabycoin", "bookID", "english-1"));
        assertTrue(ReadingApp.images().contains("english/01_car_color.png"));
    }

    @Test
    public void anEnglishLessonOpensWhenItComesThoughAnotherCarWasTappedMeanwhile() throws Exception {
        app = Pages.start(tmp);
        Pages.open("icon_english", "english-1");
        // offline, the song car only takes the tap
        shadowOf((ConnectivityManager) app.login().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With the connection down, the lesson car is pressed first and the song car right after
        // it.
        ReadingApp.press(ReadingApp.find(s -> s.getTag() == 49001, "the lesson car"));
        ReadingApp.press(ReadingApp.find(s -> s.getTag() == 49011, "the song car"));
        // The test passes only if the page view layer opens despite the second press.
        ReadingApp.runUntil(() -> "EnglishPageViewLayer".equals(ReadingApp.layerName()));
    }
}
