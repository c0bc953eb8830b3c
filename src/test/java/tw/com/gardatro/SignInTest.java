/*
 * Robolectric tests of the sign-in forms shown over the lobby when nobody is signed in: the
 * account form, the library form with its portal web login, the school form, the Cht web login
 * with its binding form, and logout. Before each test, start builds a ReadingApp from data in a
 * temporary folder, launches it, and fetches the LoginView lying over the lobby; stop ends the app
 * afterwards. Each sign-in or sign-out rebuilds the lobby, so the helpers untilNewLobby and logout
 * run the app until a different LobbyLayer instance shows. Each test then checks the outcome
 * through the AppSession singleton and through which login views are still attached to the
 * activity.
 */
package tw.com.gardatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;

import org.cocos2d.nodes.CCNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import j7.AppSession;
import tw.com.gardatro.android.login.BindingFunParkView;
import tw.com.gardatro.android.login.ChtLoginView;
import tw.com.gardatro.android.login.LoginView;
import tw.com.gardatro.utilities.NoDefaultSpinner;

/** Job 2: the sign-in forms over the lobby, from the start with nobody signed in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class SignInTest {

    /**
     * Gives each test a fresh root folder for the served data, which JUnit deletes after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Built anew in start for every test, and ended in stop.
     */
    private ReadingApp app;
    /**
     * Refers to one form instance only, so after anything that rebuilds the lobby the test must
     * fetch the form again before typing into it.
     */
    private LoginView form;

    @Before
    public void start() throws Exception {
        // The data is served from the temporary root, and the guide is marked seen before launch;
        // the assertion below relies on the launch ending with the login form over the lobby.
        app = ReadingApp.serve(ReadingApp.data(tmp.getRoot())).guideSeen();
        app.launch();
        form = ReadingApp.view(app.login(), LoginView.class);
        assertNotNull(form);
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /**
     * Unlike Runnable, this allows the lambdas passed to untilNewLobby to throw checked exceptions
     * such as those from performClick helpers or HttpURLConnection.
     */
    private interface Action {
        void run() throws Exception;
    }

    /** Does action, then runs until a new lobby replaced the one shown before it. */
    private static void untilNewLobby(Action action) throws Exception {
        // Captured before the action because the old and new lobbies are both named LobbyLayer, so
        // only identity (!=) tells a rebuilt lobby from the one already shown.
        CCNode before = ReadingApp.layer();
        action.run();
        ReadingApp.runUntil(() -> ReadingApp.layer() != before && "LobbyLayer".equals(ReadingApp.layerName()));
        // Lets work that follows the layer swap run before callers make their assertions.
        ReadingApp.runFor(300);
    }

    /** Logs out through the settings menu and its dialog; runs until the new lobby shows. */
    private static void logout() throws Exception {
        // Opens the settings menu from the lobby.
        ReadingApp.tap(ReadingApp.sprite("total/btn_set.png"));
        // Requiring exactly two labels, one of them the logout text, narrows the match to a single
        // sprite before it is tapped.
        ReadingApp.tap(ReadingApp.find(s -> ReadingApp.labels(s).contains("登出") && ReadingApp.labels(s).size() == 2, "登出"));
        // The confirmation is the most recent AlertDialog; its message is checked before yes is
        // pressed.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您確定要登出嗎？", shadowOf(ask).getMessage().toString());
        // Pressing the positive button is what signs out, so it runs inside untilNewLobby, which
        // returns only once the lobby has been rebuilt.
        untilNewLobby(() -> ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
    }

    /** The text of the login form's account field. */
    private LoginView accountShown(String account) {
        // After a logout the form must be attached again; a null here fails with the message
        // given.
        LoginView shown = ReadingApp.view(app.login(), LoginView.class);
        assertNotNull("the login form is back", shown);
        // Finds the account field by a hint that contains 帳號; String.valueOf turns a missing hint
        // into the text "null" instead of throwing.
        for (EditText e : ReadingApp.views(shown, EditText.class)) {
            if (String.valueOf(e.getHint()).contains("帳號")) {
                assertEquals(account, e.getText().toString());
                // Returns the form so the caller can type into it again without fetching it a
                // second time.
                return shown;
            }
        }
        // Reached only when no EditText in the form has such a hint.
        throw new AssertionError("no account field");
    }

    @Test
    public void theFunParkFormSignsInWithTheRightPasswordOnly() throws Exception {
        // Clears dialogs left from launch, so the assertNull below sees only what this click
        // opened.
        ShadowAlertDialog.reset();
        ReadingApp.click(form, "LoginButtonListener", 0);
        ReadingApp.runFor(1000);
        // With both fields blank, pressing login opens no dialog within 1000 of running and leaves
        // the session account empty.
        assertNull("a blank account starts no sign-in", ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("", AppSession.getInstance().loginData.account);

        ReadingApp.type(form, "請輸入帳號", "reader");
        ReadingApp.type(form, "請輸入密碼", "guess");
        // A refused password still ends in a new lobby; the refusal arrives as a dialog carrying
        // the server's message, and the account stays empty.
        untilNewLobby(() -> ReadingApp.click(form, "LoginButtonListener", 0));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("帳號或密碼錯誤", shadowOf(refused).getMessage().toString());
        assertEquals("", AppSession.getInstance().loginData.account);

        // The refused attempt rebuilt the lobby, so the form in the field is stale and is fetched
        // again from the login activity.
        form = ReadingApp.view(app.login(), LoginView.class);
        ReadingApp.type(form, "請輸入帳號", "reader");
        ReadingApp.type(form, "請輸入密碼", "secret");
        // With the right password the account becomes reader, and no LoginView remains over the
        // new lobby.
        untilNewLobby(() -> ReadingApp.click(form, "LoginButtonListener", 0));
        assertEquals("reader", AppSession.getInstance().loginData.account);
        assertNull(ReadingApp.view(app.login(), LoginView.class));
    }

    @Test
    public void theLibraryFormListsTheServersLibrariesAndAPortalTokenSignsIn() throws Exception {
        // This listener brings up the library form, whose NoDefaultSpinner fills from the served
        // list of libraries.
        ReadingApp.click(form, "ConfirmClickListener", 0);
        NoDefaultSpinner libraries = ReadingApp.view(app.login(), NoDefaultSpinner.class);
        // The spinner's adapter is filled some time after the form opens, so the test waits until
        // it holds two entries; entry 1 is the served library.
        ReadingApp.runUntil(() -> libraries.getAdapter().getCount() == 2);
        assertEquals("HK Library", libraries.getAdapter().getItem(1));

        ReadingApp.runFor(500);
        // Selecting nothing by default matters: position -1 keeps the portal closed until
        // setSelection(1) below picks the library.
        assertEquals("no library is chosen before the user picks one", -1, libraries.getSelectedItemPosition());
        libraries.setSelection(1);
        ReadingApp.runFor(500);
        WebView portal = ReadingApp.view(app.login(), WebView.class);
        assertNotNull("the portal's web login lies over the lobby", portal);
        // The WebView placed over the lobby must have loaded the library's authentication site.
        assertTrue(shadowOf(portal).getLastLoadedUrl().startsWith("https://ebookauth.hkpl.gov.hk/"));

        // the portal returns to the app with its token
        untilNewLobby(() -> shadowOf(portal).getWebViewClient().shouldOverrideUrlLoading(portal,
                "https://library.portal.example/api_login?token=libtok"));
        assertEquals("borrower", AppSession.getInstance().loginData.account);
        assertTrue(AppSession.getInstance().isBorrowMode());
        // Besides the account, the session turns on borrow mode and saves library as the
        // multi-login type.
        assertEquals("library", AppSession.getInstance().getString("SHAREDPREFERENCES_LOGININFO_SAVE_MULTILOGINTYPE"));

        // After logout the form shows the remembered account, and the library spinner comes back
        // with no library chosen.
        logout();
        accountShown("borrower");
        NoDefaultSpinner again = ReadingApp.view(app.login(), NoDefaultSpinner.class);
        ReadingApp.runUntil(() -> again.getAdapter().getCount() == 2);
        ReadingApp.runFor(500);
        assertEquals("the library form comes back with none chosen", -1, again.getSelectedItemPosition());
    }

    @Test
    public void theSchoolFormSignsInAsASchool() throws Exception {
        // Moves to the school form; its own listener, LoginViewClickListener, sends the sign-in.
        ReadingApp.click(form, "CloseClickListener", 0);
        ReadingApp.type(form, "請輸入帳號", "reader");
        ReadingApp.type(form, "請輸入密碼", "secret");
        untilNewLobby(() -> ReadingApp.click(form, "LoginViewClickListener", 0));
        assertEquals("reader", AppSession.getInstance().loginData.account);
        // A school sign-in sets isSchool, and the lobby shows the FunPark school logo image.
        assertTrue(AppSession.getInstance().getBoolean("isSchool"));
        assertTrue(ReadingApp.images().contains("Lobby/img_login_FunParkSchool.png"));
    }

    @Test
    public void aSchoolsFlagEndsWithItsLogoutAndTheGuestKeepsTheDefaultLogo() throws Exception {
        ReadingApp.click(form, "CloseClickListener", 0);
        ReadingApp.type(form, "請輸入帳號", "funparkguest");
        ReadingApp.type(form, "請輸入密碼", "guest");
        untilNewLobby(() -> ReadingApp.click(form, "LoginViewClickListener", 0));
        // The guest account is also flagged as a school, yet the lobby keeps its default logo.
        assertTrue(AppSession.getInstance().getBoolean("isSchool"));
        assertTrue(ReadingApp.images().contains("Lobby/img_lobby_logo.png"));

        logout();
        // Logging out clears isSchool, so the next sign-in as reader through the plain form shows
        // no school logo.
        assertFalse(AppSession.getInstance().getBoolean("isSchool"));
        form = accountShown("funparkguest");
        ReadingApp.type(form, "請輸入帳號", "reader");
        ReadingApp.type(form, "請輸入密碼", "secret");
        untilNewLobby(() -> ReadingApp.click(form, "LoginButtonListener", 0));
        assertFalse(ReadingApp.images().contains("Lobby/img_login_FunParkSchool.png"));
    }

    @Test
    public void theChtWebLoginOpensTheBindingFormWhosePassSignsIn() throws Exception {
        // Opens ChtLoginView, whose first WebView loads the served page at the path asserted
        // below.
        ReadingApp.click(form, "PassClickListener", 0);
        ChtLoginView cht = ReadingApp.view(app.login(), ChtLoginView.class);
        assertNotNull(cht);
        WebView page = ReadingApp.views(cht, WebView.class).get(0);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(app.server.getBaseUrl() + "cht_login_to_cht_service.jsp", url);

        // what the page's form sends, and where the page then goes
        HttpURLConnection c = (HttpURLConnection) new URL(app.server.getBaseUrl() + "cht_return").openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.getOutputStream().write("account=reader&password=secret".getBytes(StandardCharsets.UTF_8));
        assertEquals(302, c.getResponseCode());
        String back = c.getHeaderField("Location");
        // true means the app takes over this URL rather than letting the WebView load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, back));
        ReadingApp.runFor(200);

        // The Cht view gives way to BindingFunParkView; its PassClickListener completes the
        // sign-in as reader.
        BindingFunParkView binding = ReadingApp.view(app.login(), BindingFunParkView.class);
        assertNotNull(binding);
        assertNull(ReadingApp.view(app.login(), ChtLoginView.class));
        untilNewLobby(() -> ReadingApp.click(binding, "PassClickListener", 0));
        assertEquals("reader", AppSession.getInstance().loginData.account);
    }

    @Test
    public void logoutSignsOutAfterTheDialogSaysYes() throws Exception {
        // Signs in first so that the logout below has a session to clear.
        ReadingApp.type(form, "請輸入帳號", "reader");
        ReadingApp.type(form, "請輸入密碼", "secret");
        untilNewLobby(() -> ReadingApp.click(form, "LoginButtonListener", 0));
        logout();

        // Logout empties both the account and the saved password, and the login form is back over
        // the lobby.
        assertEquals("", AppSession.getInstance().loginData.account);
        assertEquals("", AppSession.getInstance().getString(AppSession.KEY_PASSWORD));
        assertNotNull(ReadingApp.view(app.login(), LoginView.class));
    }
}
