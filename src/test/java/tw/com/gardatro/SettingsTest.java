/*
 * Checks the settings menu opened from the lobby and each screen its items lead to, driving the
 * cocos2d scene under Robolectric. Each test launches the app with a saved account through start,
 * opens an item through menu, and checks the resulting layer by name. The screens covered are the
 * about panels, the system settings dialogs, the rankings, the borrowed books, the guide pages,
 * the member web pages and the child account picker. Dialogs are read through ShadowAlertDialog,
 * web pages through the WebView's shadow, and background music through SoundEngine's private
 * player map.
 */
package tw.com.gardatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebView;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.sound.SoundEngine;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import b8.ImageLoader;
import j7.AppSession;
import j7.LanguageSettings;
import q7.DownloadManager;
import r7.DownloadTask;
import tw.com.gardatro.funpark.R;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

/** Job 6: the settings menu over the lobby and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class SettingsTest {

    /**
     * Gives each test a fresh folder that ReadingApp.data fills with the served account and book
     * data.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ReadingApp app;

    /**
     * Serves data built in the temporary folder, stores the given login, marks the guide as seen
     * and launches the app; every test calls it before anything else.
     */
    private void start(String account, String password) throws Exception {
        app = ReadingApp.serve(ReadingApp.data(tmp.getRoot())).savedAccount(account, password).guideSeen();
        app.launch();
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /** Opens the settings menu and taps its item, scrolling the menu to it if need be. */
    private static void menu(String item) throws InterruptedException {
        // The settings button opens the menu; the loop below only scrolls when the item is not
        // already visible.
        ReadingApp.tap(ReadingApp.sprite("total/btn_set.png"));
        // Drags at most six times: the first three drag by -400 and the last three by 400, so
        // items on either side of the start position can be reached.
        for (int i = 0; i < 6 && !hasItem(item); i++) {
            ReadingApp.drag(ReadingApp.sprite("setting/main_menubg.jpg"), 0, i < 3 ? -400 : 400);
        }
        // ReadingApp.find is given the item as a description along with the match, and the 1500 ms
        // afterwards lets the new layer come up.
        ReadingApp.tap(ReadingApp.find(s -> isItem(s, item), item));
        ReadingApp.runFor(1500);
    }

    private static boolean isItem(ClickableSprite s, String item) {
        List<String> l = ReadingApp.labels(s);
        // A match needs the item as its first label, at most two labels, and a world y from 0 up
        // to but not including 700; a sprite at y = 750 still lies outside this band and is
        // skipped.
        return !l.isEmpty() && l.get(0).equals(item) && l.size() <= 2 && s.convertToWorldSpace(0, 0).y >= 0
                && s.convertToWorldSpace(0, 0).y < 700;
    }

    private static boolean hasItem(String item) {
        // Tests every touchable sprite in the scene with isItem, which is the stop condition for
        // menu's scrolling.
        return ReadingApp.touchables().stream().anyMatch(s -> isItem(s, item));
    }

    /**
     * Taps back, waits 1500 ms for the change of layer, and asserts the layer that was reached.
     */
    private static void back(String to) throws InterruptedException {
        ReadingApp.tap(ReadingApp.sprite("total/back.png"));
        ReadingApp.runFor(1500);
        assertEquals(to, ReadingApp.layerName());
    }

    private static List<String> titles() {
        // The bookcase is the node tagged 3000100, and its labels give the screen's heading
        // followed by its titles.
        return ReadingApp.labels(ReadingApp.find(s -> s.getTag() == 3000100, "the bookcase"));
    }

    @Test
    public void aboutAndFunsterShowTheirPanelsAndLeadBackToTheLobby() throws Exception {
        start("reader", "secret");
        menu("關於KidReader");
        assertEquals("InfoLayer", ReadingApp.layerName());
        ReadingApp.tap(ReadingApp.sprite("info/about_funpark.png"));
        assertTrue(ReadingApp.images().contains("info/funster_03.png"));
        ReadingApp.tap(ReadingApp.sprite("total/btn_index_close.png"));
        assertFalse(ReadingApp.images().contains("info/funster_03.png"));

        ReadingApp.tap(ReadingApp.sprite("info/about_funster.png"));
        ReadingApp.runFor(1500);
        assertEquals("FunsterLayer", ReadingApp.layerName());
        ReadingApp.tap(ReadingApp.sprite("funster/funster_nini.png"));
        assertTrue(ReadingApp.images().contains("funster/intro/img_intro_nini.png"));
        ReadingApp.tap(ReadingApp.sprite("total/btn_index_close.png"));
        back("LobbyLayer");
    }

    /** The engine's player of the app's background music, or null. */
    @SuppressWarnings("unchecked")
    private static MediaPlayer bgMusic() throws ReflectiveOperationException {
        // Reads SoundEngine's private players map through reflection, because the test needs the
        // player itself and not just a flag.
        Field players = SoundEngine.class.getDeclaredField("players");
        players.setAccessible(true);
        // Looks the player up by the raw resource id of the background music; the result is null
        // once that player has left the map.
        return ((Map<Integer, MediaPlayer>) players.get(SoundEngine.sharedEngine())).get(R.raw.index);
    }

    @Test
    public void systemSettingsKeepWhatTheirDialogsChoseAndApplyIt() throws Exception {
        // Every media source reports a 60000 ms length with no preparation delay, so the
        // background music can start playing at launch.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        start("reader", "secret");
        assertTrue("the background music plays from the start", bgMusic().isPlaying());
        menu("系統設定");
        assertEquals("SystemSettingLayer", ReadingApp.layerName());
        // Each pair gives the sprite to tap and the title its choice dialog must show.
        String[][] items = {{"Android_bgmusic", "APP背景音樂"}, {"Android_subtitle", "預設閱讀字幕"},
                {"Android_readsound", "預設閱讀聲音"}, {"Android_readmode", "預設閱讀模式"}};
        for (String[] it : items) {
            ReadingApp.tap(ReadingApp.sprite(it[0]));
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(it[1], shadowOf(d).getTitle().toString());
            // Item 1 is the second choice in each dialog, which is why every setting is read back
            // as 1 below.
            shadowOf(d).clickOnItem(1);
            // The 100 ms lets the chosen item take effect before the next dialog opens.
            ReadingApp.runFor(100);
        }
        LanguageSettings s = LanguageSettings.getInstance();
        assertEquals(1, s.getBgMusic());
        assertEquals(1, s.getSubtitleLanguage());
        assertEquals(1, s.getVoiceLanguage());
        assertEquals(1, s.getReadMode());
        // A null player means choosing item 1 for background music removed the player rather than
        // pausing it.
        assertNull("關閉 stopped the background music", bgMusic());
        back("LobbyLayer");

        // The settings chosen above must hold when a story page is opened afterwards.
        Pages.open("icon_story", "story-1");
        ReadingApp.tap(ReadingApp.sprite("Story/hand.png"));
        ReadingApp.runFor(1000);
        assertEquals("[The Little Rabbit: page one]", ReadingApp.labels(Pages.page()).toString());
    }

    @Test
    public void theRankingsMyBooksAndTheMonthsPicksListTheirBooks() throws Exception {
        start("reader", "secret");
        menu("排行榜");
        assertEquals("TopRankLayer", ReadingApp.layerName());
        // The rankings load asynchronously, so the test waits until the list alternates heading
        // labels and titles as expected.
        ReadingApp.runUntil(() -> titles().equals(List.of("排行榜", "Top 1", "月亮晚安", "Top 2", "靜夜思")));
        // the month tab shows what the month's sync stored; a tap before that sync ends finds none
        ReadingApp.drain();
        ReadingApp.tap(ReadingApp.sprite("btn_chart_month"));
        ReadingApp.runUntil(() -> titles().equals(List.of("排行榜", "Top 1", "ABC", "Top 2", "小兔子找朋友")));
        back("LobbyLayer");

        menu("已兌換書籍");
        assertEquals("SFMyBooksLayer", ReadingApp.layerName());
        assertEquals(List.of("已兌換書籍", "小兔子找朋友"), titles());
        back("LobbyLayer");

        menu("本月學習計劃");
        // Picks the 6-8 age group, whose monthly list must include english-1 and leave out
        // story-1.
        ReadingApp.tap(ReadingApp.find(s -> ReadingApp.labels(s).equals(List.of("6-8")), "6-8"));
        ReadingApp.runFor(1500);
        assertEquals("MonthRecommendLayer", ReadingApp.layerName());
        assertTrue(ReadingApp.touchables().stream().anyMatch(s -> "english-1".equals(s.getAddition().get("id"))));
        assertFalse(ReadingApp.touchables().stream().anyMatch(s -> "story-1".equals(s.getAddition().get("id"))));

        // a download goes on while the shelf redraws its cells for another age
        DownloadManager.enqueue(new DownloadTask(null, "story-2"));
        ReadingApp.tap(ReadingApp.find(s -> ReadingApp.labels(s).equals(List.of("3-5")), "3-5"));
        // Passes only if the download finishes even though the shelf redraws its cells in the
        // meantime.
        ReadingApp.runUntil(() -> ImageLoader.isDownloaded("story-2"));
    }

    @Test
    public void theBorrowedBooksOpenAndAreGivenBack() throws Exception {
        start("borrower", "lend");
        // Downloads story-2 first so that the borrowed book is on the device; the wait also covers
        // the task leaving the preparing state.
        DownloadManager.enqueue(new DownloadTask(null, "story-2"));
        ReadingApp.runUntil(() -> ImageLoader.isDownloaded("story-2") && DownloadManager.findPreparing("story-2") == null);
        menu("借書卡");
        assertEquals("BorrowBookLayer", ReadingApp.layerName());
        assertTrue(titles().toString(), titles().contains("月亮晚安"));

        // A tap on the borrowed book opens its preview, and back returns to the borrow layer.
        ReadingApp.tap(ReadingApp.find(s -> "story-2".equals(s.getAddition().get("id")), "story-2"));
        ReadingApp.runFor(1500);
        assertEquals("StoryPreviewLayer", ReadingApp.layerName());
        ReadingApp.tap(ReadingApp.sprite("total/back.png"));
        ReadingApp.runFor(1500);
        assertEquals("BorrowBookLayer", ReadingApp.layerName());

        // The borrow button enters a mode in which a tap on a book chooses it and
        // btn_books_delete02 gives it back.
        ReadingApp.tap(ReadingApp.sprite("btn_books_borrow"));
        ReadingApp.tap(ReadingApp.find(s -> "story-2".equals(s.getAddition().get("id")), "story-2"));
        ReadingApp.tap(ReadingApp.sprite("btn_books_delete02"));
        // Giving the book back takes effect asynchronously, so the test waits until its title
        // leaves the list and then checks that its files are gone.
        ReadingApp.runUntil(() -> !titles().contains("月亮晚安"));
        assertFalse(ImageLoader.isDownloaded("story-2"));
    }

    @Test
    public void theGuideHasNinePages() throws Exception {
        start("reader", "secret");
        menu("操作說明");
        // Checks pages 1 to 9 in order, tapping right after each check, so the ninth tap wraps
        // round to page 1.
        for (int i = 1; i <= 9; i++) {
            assertTrue(ReadingApp.images().contains("guide/manual_00" + i + ".png"));
            ReadingApp.tap(ReadingApp.sprite("CategorySpecial/right.png"));
        }
        assertTrue("after the last page the first", ReadingApp.images().contains("guide/manual_001.png"));
        // Left from the first page wraps round to the last one.
        ReadingApp.tap(ReadingApp.sprite("CategorySpecial/left.png"));
        assertTrue(ReadingApp.images().contains("guide/manual_009.png"));
        ReadingApp.tap(ReadingApp.sprite("total/btn_index_close.png"));
        assertFalse(ReadingApp.images().contains("guide/manual_009.png"));
    }

    @Test
    public void theMemberPagesCarryTheAccountAndNeedTheNetwork() throws Exception {
        start("reader", "secret");
        // Each pair gives a menu item and the value its web page must carry as p4.
        String[][] pages = {{"閱讀記錄", "2"}, {"優惠兌換", "7"}, {"資料修改", "6"}};
        for (String[] p : pages) {
            menu(p[0]);
            // The member page is a WebView added to the login activity, and its last loaded URL is
            // parsed to check the query.
            WebView page = ReadingApp.view(app.login(), WebView.class);
            Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
            // Checks only the scheme, host and path, because the query holds the account,
            // password, session key, page number and a fixed m1.
            assertEquals("https://www.vendor.example/member.jsp", url.getScheme() + "://" + url.getHost() + url.getPath());
            assertEquals("reader", url.getQueryParameter("p1"));
            assertEquals("secret", url.getQueryParameter("p2"));
            assertEquals(AppSession.getInstance().loginData.getSessionKey(), url.getQueryParameter("p3"));
            assertEquals(p[1], url.getQueryParameter("p4"));
            assertEquals("m1", url.getQueryParameter("p5"));
            // Clears the added views and removes the sprite that hosts the web view, so the next
            // item opens in a lobby without a page left over.
            app.login().resetViews();
            ReadingApp.node(n -> n instanceof tw.com.gardatro.utilities.cocos2d.SFAndroidViewSprite).removeFromParentAndCleanup(true);
        }

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means there is no connection, so the member item has to ask before
        // opening.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Clears earlier dialogs, so the latest one is the network prompt.
        ShadowAlertDialog.reset();
        menu("閱讀記錄");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("開啟網路連線", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button only closes the prompt, and the 100 ms lets the dismissal take
        // effect.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ReadingApp.runFor(100);
        assertFalse(ask.isShowing());
        menu("閱讀記錄");
        // The positive button sends the user to the system's wireless settings, which is read back
        // as the next started activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ReadingApp.runFor(100);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app.login()).getNextStartedActivity().getAction());
    }

    @Test
    public void aChildAccountChosenFromTheMenuReadsFromThenOn() throws Exception {
        start("reader", "secret");
        menu("寶貝帳號");
        // Choosing Kid Two from the list stores kid2 as the session's sub account.
        ReadingApp.tap(ReadingApp.find(s -> ReadingApp.labels(s).equals(List.of("Kid Two")), "Kid Two"));
        ReadingApp.runFor(500);
        assertEquals("kid2", AppSession.getInstance().getString(AppSession.KEY_SUB_ACCOUNT));
    }
}
