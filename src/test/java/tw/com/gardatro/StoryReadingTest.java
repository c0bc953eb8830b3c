/*
 * Robolectric tests, with native graphics, of reading story-1 in three ways: by hand page by page,
 * in sleep mode where pages turn by themselves, and through the toolbar's subtitle, voice, mode,
 * page, mute and share controls. Each test goes through read, which starts the app, opens the
 * story's preview, sets how long the book's sounds last, and enters the page view through the
 * chosen mode sprite. Assertions read the shown picture, labels and playing sound through Pages,
 * and the book state through the AppSession singleton.
 */
package tw.com.gardatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.ccColor3B;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import j7.AppSession;
import v7.StoryBook;

/** Job 1: a story from its preview, read page by page, by itself, and through its toolbar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryReadingTest {

    /**
     * Gives each test a fresh data root, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ReadingApp app;

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /**
     * soundMillis sets the length of the story's sounds: 60000 keeps a page's sound going through
     * the test, and 1000 lets sleep mode reach the end of each page's sound quickly.
     */
    private void read(String mode, int soundMillis) throws Exception {
        app = Pages.start(tmp);
        Pages.open("icon_story", "story-1");
        assertEquals("StoryPreviewLayer", ReadingApp.layerName());
        Pages.sounds("story-1", soundMillis);
        ReadingApp.tap(ReadingApp.sprite(mode));
        ReadingApp.runFor(1000);
        assertEquals("StoryPageViewLayer", ReadingApp.layerName());
    }

    @Test
    public void aStoryIsReadPageByPageAndLeftByItsBackButton() throws Exception {
        read("Story/hand.png", 60000);
        assertEquals("p1.png", Pages.picture());
        assertEquals("[小兔子找朋友：第一頁]", ReadingApp.labels(Pages.page()).toString());
        assertEquals("p1-zhTW.wav", Pages.playing());
        assertTrue("shown on entering", ReadingApp.images().stream().anyMatch(i -> i.endsWith("/cloud.png")));
        // Tapping the hotspot with tag 101 plays its own sound over the page's sound.
        Pages.tap(101);
        assertEquals("the hotspot's sound", "ding.wav", Pages.playing());

        // Swiping by -400 goes to the next page, where the book's current index becomes 1; swiping
        // by +400 comes back.
        Pages.swipe(Pages.page(), -400);
        ReadingApp.runFor(1000);
        assertEquals("p2.png", Pages.picture());
        assertEquals(1, AppSession.getInstance().getBook().getCurrentPageIndex());
        assertEquals("[小兔子找朋友：第二頁]", ReadingApp.labels(Pages.page()).toString());
        assertEquals("p2-zhTW.wav", Pages.playing());
        Pages.swipe(Pages.page(), 400);
        ReadingApp.runFor(1000);
        assertEquals("p1.png", Pages.picture());

        ReadingApp.tap(ReadingApp.sprite("total/back.png"));
        ReadingApp.runFor(1000);
        assertEquals("StoryPreviewLayer", ReadingApp.layerName());
        // Leaving the story records exactly one row for the book in each of bookBabycoin and
        // AlreadyReadBook.
        assertEquals(1, Pages.rows("bookBabycoin", "bookID", "story-1"));
        assertEquals(1, Pages.rows("AlreadyReadBook", "bookID", "story-1"));
    }

    @Test
    public void inSleepModeEachPageTurnsWhenItsSoundEndsUnderADimCover() throws Exception {
        read("total/sleep.png", 1000);
        // The dim cover is found as the layer child with z-order 105, and the book is locked while
        // the cover shows.
        assertTrue("the cover", ReadingApp.layer().getChildren().stream().anyMatch(n -> n.getZOrder() == 105));
        assertTrue(((StoryBook) AppSession.getInstance().getBook()).isLocked());
        assertEquals("p1.png", Pages.picture());
        // With 1000-long sounds each page turns when its sound ends; after the last page the app
        // returns to the preview and sets read123.
        ReadingApp.runUntil(() -> "p2.png".equals(Pages.picture()));
        assertEquals("p2-zhTW.wav", Pages.playing());
        ReadingApp.runUntil(() -> "StoryPreviewLayer".equals(ReadingApp.layerName()));
        assertTrue(AppSession.getInstance().getBoolean("read123"));
    }

    @Test
    public void theToolbarSetsSubtitleVoiceAndModeJumpsToAPageMutesAndShares() throws Exception {
        read("Story/hand.png", 60000);
        ReadingApp.tap(ReadingApp.sprite("toolbar/language.png"));
        // The option sprite with tag 1008112 holds its label under tag 1; blue marks it as the
        // current language, and after tapping 1008114 the subtitle turns to the English text
        // asserted below.
        CCLabel zh = (CCLabel) ReadingApp.find(s -> s.getTag() == 1008112, "zh").getChildByTag(1);
        assertEquals("the language of the settings is marked", ccColor3B.ccBLUE.r, zh.getColor().r);
        Pages.tap(1008114);
        ReadingApp.runFor(500);
        assertEquals("[The Little Rabbit: page one]", ReadingApp.labels(Pages.page()).toString());

        ReadingApp.tap(ReadingApp.sprite("toolbar/sound.png"));
        // After tapping tag 1008119 the voice becomes the enUS recording of page 1.
        Pages.tap(1008119);
        ReadingApp.runFor(500);
        assertEquals("p1-enUS.wav", Pages.playing());

        ReadingApp.tap(ReadingApp.sprite("toolbar/read.png"));
        // After tapping tag 1008115 the book is set to autoplay.
        Pages.tap(1008115);
        ReadingApp.runFor(500);
        assertTrue(((StoryBook) AppSession.getInstance().getBook()).isAutoPlay());

        Thread.sleep(350); // the fast pages open 300 ms after the last time at the earliest
        ReadingApp.tap(ReadingApp.sprite("toolbar/pages.png"));
        ReadingApp.runFor(500);
        // In the page list, tag 1001 jumps to the second page.
        Pages.tap(1001);
        ReadingApp.runFor(500);
        assertEquals("p2.png", Pages.picture());

        // Mute sets the shared SoundEngine's mute flag, and tag 1005106 clears it again before the
        // share sprite with tag 1005107 starts a chooser.
        ReadingApp.tap(ReadingApp.sprite("toolbar/icon_mute.png"));
        assertTrue(SoundEngine.sharedEngine().isMute());
        Pages.tap(1005106);
        assertFalse(SoundEngine.sharedEngine().isMute());
        ReadingApp.tap(ReadingApp.find(s -> s.getTag() == 1005107, "share"));
        Intent share = shadowOf(app.login()).getNextStartedActivity();
        assertNotNull(share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
    }
}
