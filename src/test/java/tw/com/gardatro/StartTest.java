/*
 * Robolectric tests of the start, from the splash to the lobby, with a saved account that is
 * either accepted or refused. Each test builds its own ReadingApp from data in a temporary folder,
 * with the saved account and with the guide marked seen, and stop ends it after the test.
 */
package tw.com.gardatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashSet;
import java.util.Set;

import j7.AppSession;
import tw.com.gardatro.android.login.LoginView;
import tw.com.gardatro.db.DBRunner;
import tw.com.gardatro.db.model.Contents;

/** Job 1: the start, from the splash to the lobby, with a saved sign-in or none. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class StartTest {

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

    @Test
    public void theSplashLoadsThenASavedAccountSignsInAndTheLobbyShowsItsBooks() throws Exception {
        app = ReadingApp.serve(ReadingApp.data(tmp.getRoot())).savedAccount("reader", "secret").guideSeen();
        // Here the activity is built directly rather than through launch, so the splash is still
        // showing right after setup; storing the controller lets stop end it.
        app.controller = org.robolectric.Robolectric.buildActivity(Login.class).setup();
        assertEquals("SplashLayer", ReadingApp.layerName());
        Set<String> shown = new LinkedHashSet<>();
        // Gathers every label seen on the splash while waiting for the lobby; LinkedHashSet drops
        // repeats and keeps the order first seen for the failure message.
        ReadingApp.runUntil(() -> {
            if ("SplashLayer".equals(ReadingApp.layerName())) {
                shown.addAll(ReadingApp.labels(ReadingApp.layer()));
            }
            return "LobbyLayer".equals(ReadingApp.layerName());
        });
        ReadingApp.runFor(500);

        // the bar moved on after the logos (3 %), past the update check (5 %) and the sign-in
        assertTrue(shown.toString(), shown.contains("載入中...3%") && shown.contains("載入中...5%"));
        // The test requires only one of the two later progress steps to have been seen.
        assertTrue(shown.toString(), shown.contains("載入中...40%") || shown.contains("載入中...70%"));
        assertEquals("reader", AppSession.getInstance().loginData.account);
        // The served data holds two story books, and the lobby's story icon shows that count as
        // its one label, [2].
        assertEquals(Integer.valueOf(2), DBRunner.shareInstance().getCategoryBookSize(Contents.Category.STORY));
        assertEquals("[2]", ReadingApp.labels(ReadingApp.sprite("icon_story")).toString());
        assertEquals(null, ReadingApp.view(app.login(), LoginView.class));
    }

    @Test
    public void aRefusedSavedSignInShowsTheServersMessageAndTheLoginForm() throws Exception {
        // A saved wrong password leaves no account signed in; the server's message appears in a
        // dialog and the login form lies over the lobby.
        app = ReadingApp.serve(ReadingApp.data(tmp.getRoot())).savedAccount("reader", "wrong").guideSeen();
        app.launch();

        assertEquals("", AppSession.getInstance().loginData.account);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("帳號或密碼錯誤", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        assertNotNull(ReadingApp.view(app.login(), LoginView.class));
    }
}
