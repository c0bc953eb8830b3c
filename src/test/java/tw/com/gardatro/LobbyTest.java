/*
 * Robolectric tests on a 1024x768 landscape mdpi screen launch the app already signed in and drive
 * its lobby: the shelf icons, a venue account's blocked icons, unread counts, the AR icon, and the
 * banner, pay, recommend and settings entries. start serves data from a temporary folder, with a
 * saved account and the guide marked as seen. back taps the back sprite and asserts that the lobby
 * shows again, so every shelf visit must return. setOnline changes the network state through the
 * connectivity manager's shadow, which is how the video and music hub is tested offline.
 */
package tw.com.gardatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import r7.ContentUsageRecord;
import q7.DownloadManager;

/** Job 3: the lobby, signed in from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class LobbyTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ReadingApp app;

    private void start(String account, String password) throws Exception {
        app = ReadingApp.serve(ReadingApp.data(tmp.getRoot())).savedAccount(account, password).guideSeen();
        app.launch();
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    private static void back() throws InterruptedException {
        ReadingApp.tap(ReadingApp.sprite("total/back.png"));
        ReadingApp.runFor(1000);
        assertEquals("LobbyLayer", ReadingApp.layerName());
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing false sets the active network to null, so the app sees no connection; passing
        // true sets it to the network already reported.
        shadowOf(cm).setActiveNetworkInfo(online ? cm.getActiveNetworkInfo() : null);
    }

    @Test
    public void eachCategoryIconEntersItsShelfAndTheVideoMusicHubNeedsTheNetwork() throws Exception {
        start("reader", "secret");
        String[][] shelves = {{"icon_story", "StoryLayer"}, {"icon_magazine", "MagazineLayer"},
                {"icon_study", "StudyLayer"}, {"icon_english", "EnglishLayer"}, {"icon_poem", "PoemLayer"},
                {"icon_videomusic", "VideoMusicChooseLayer"}};
        // Each pair is an icon sprite and the layer it must open; calling back after each one
        // keeps the next tap on the lobby.
        for (String[] s : shelves) {
            ReadingApp.tap(ReadingApp.sprite(s[0]));
            ReadingApp.runFor(1000);
            assertEquals(s[1], ReadingApp.layerName());
            back();
        }

        setOnline(false);
        // Resetting first makes the latest dialog the one this tap opens, not one left over from
        // earlier.
        ShadowAlertDialog.reset();
        ReadingApp.tap(ReadingApp.sprite("icon_videomusic"));
        ReadingApp.runFor(1000);
        // Offline, the tap keeps the lobby in place and raises a dialog whose positive button
        // leads to the wireless settings screen.
        assertEquals("LobbyLayer", ReadingApp.layerName());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("開啟網路連線", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ReadingApp.runFor(100);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS,
                shadowOf(app.login()).getNextStartedActivity().getAction());
    }

    @Test
    public void aVenueAccountFindsTheCategoriesWithoutBooksBlocked() throws Exception {
        start("venue", "venue");
        List<String> images = ReadingApp.images();
        assertTrue(images.toString(), images.contains("Lobby/icon_story_01.png"));
        // Each of the five other categories must show its blocked icon.
        for (String blocked : new String[]{"magazine", "study", "english", "poem", "videomusic"}) {
            assertTrue(blocked + " in " + images, images.contains("Lobby/icon_block_" + blocked + "_01.png"));
        }
        assertFalse("a venue has no AR icon", images.contains("Lobby/icon_AR_01.png"));
        ReadingApp.tap(ReadingApp.sprite("icon_story"));
        ReadingApp.runFor(1000);
        assertEquals("StoryLayer", ReadingApp.layerName());
    }

    @Test
    public void theUnreadCountsLeaveOutWhatTheChildRead() throws Exception {
        start("reader", "secret");
        assertEquals("[2]", ReadingApp.labels(ReadingApp.sprite("icon_story")).toString());
        // The usage record names the same sub-user as the session, so once the shelf is visited
        // and left, the story count drops from 2 to 1.
        j7.AppSession.getInstance().putString("_sub_user_logon_id_", "kid1");
        DownloadManager.recordUsage(new ContentUsageRecord("kid1", "20240101100000", "20240101101000", "story-1"));
        ReadingApp.tap(ReadingApp.sprite("icon_story"));
        ReadingApp.runFor(1000);
        back();
        assertEquals("[1]", ReadingApp.labels(ReadingApp.sprite("icon_story")).toString());
    }

    @Test
    public void theArIconOffersTheStorePageOrTheAppItself() throws Exception {
        start("reader", "secret");
        ReadingApp.tap(ReadingApp.sprite("tutorial/002.png")); // the tip over it goes first
        ReadingApp.tap(ReadingApp.sprite("icon_AR"));
        // The first positive tap comes while the package is not installed, so the store page's URL
        // is started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ReadingApp.runFor(100);
        Intent store = shadowOf(app.login()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=tw.com.gardatro.funparkar", store.getDataString());

        // With the package installed and a launcher entry added for it, the same tap starts the
        // app itself, with a fromFP extra ending in fp1.
        PackageInfo ar = new PackageInfo();
        ar.packageName = "tw.com.gardatro.funparkar";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(ar);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ar.packageName);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(main,
                new android.content.pm.ResolveInfo() {{
                    activityInfo = new android.content.pm.ActivityInfo();
                    activityInfo.packageName = ar.packageName;
                    activityInfo.name = "Main";
                }});
        ReadingApp.tap(ReadingApp.sprite("icon_AR"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ReadingApp.runFor(100);
        Intent launch = shadowOf(app.login()).getNextStartedActivity();
        assertEquals(ar.packageName, launch.getComponent().getPackageName());
        assertTrue(launch.getStringExtra("fromFP").endsWith("fp1"));
    }

    @Test
    public void theBannerPayButtonGuideAndSettingsOpenOverTheLobby() throws Exception {
        start("reader", "secret");
        // the rotation's first tick loads the shown ad again; a tap during that load races its count
        ReadingApp.runUntil(() -> ReadingApp.touchables().stream().anyMatch(s -> ReadingApp.image(s).startsWith("kad")));
        // The banner is picked by an image named kad followed by digits.
        ReadingApp.tap(ReadingApp.find(s -> ReadingApp.image(s).matches("kad\\d+"), "the banner"));
        ReadingApp.runFor(300);
        WebView ad = ReadingApp.view(app.login(), WebView.class);
        assertNotNull("the banner's page shows", ad);
        assertEquals("https://ads.example/1", shadowOf(ad).getLastLoadedUrl());
        app.login().resetViews();

        ReadingApp.tap(ReadingApp.sprite("total/payicon.png"));
        ReadingApp.runFor(300);
        WebView pay = ReadingApp.view(app.login(), WebView.class);
        assertEquals("https://www.vendor.example/buy.jsp", shadowOf(pay).getLastLoadedUrl());
        app.login().resetViews();

        ReadingApp.tap(ReadingApp.sprite("Lobby/btn_recommend.png"));
        // The recommend panel is closed once by the itribe icon and once by the close button, and
        // each time its background image must be gone.
        ReadingApp.tap(ReadingApp.sprite("icon_select_itribe"));
        assertFalse(ReadingApp.images().contains("Lobby/img_recommend_bg.png"));
        ReadingApp.tap(ReadingApp.sprite("Lobby/btn_recommend.png"));
        assertTrue(ReadingApp.images().contains("Lobby/img_recommend_bg.png"));
        ReadingApp.tap(ReadingApp.sprite("total/btn_index_close.png"));
        assertFalse(ReadingApp.images().contains("Lobby/img_recommend_bg.png"));

        // The settings menu background must be absent before its button is tapped and present
        // afterwards.
        assertFalse(ReadingApp.images().contains("setting/main_menubg.jpg"));
        ReadingApp.tap(ReadingApp.sprite("total/btn_set.png"));
        assertTrue(ReadingApp.images().contains("setting/main_menubg.jpg"));
    }
}
