package tw.com.gardatro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import tw.com.gardatro.android.login.LoginView;

/**
 * Start of the reading app: launches its start activity, Login, with the web API replacement on
 * 127.0.0.1 serving its own data (the served books and the demo account). Nobody is signed in at
 * first, so the lobby shows with the login form over it; the example signs in as the demo account
 * through that form, and the lobby shows again with its books. Each time it prints the running
 * scene's layer and its touchable sprites (tag, image, labels).
 * Run: mvn -q test -Dtest=StartReadingApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartReadingApp {

    @Test
    public void start() throws Exception {
        ReadingApp app = ReadingApp.serve(ReadingApp.SERVED);
        try {
            Login login = app.launch();
            System.out.println("== started: " + ReadingApp.describe());
            LoginView form = ReadingApp.view(login, LoginView.class);
            System.out.println("== over it: " + (form == null ? "nothing" : "the login form"));
            if (form != null) {
                org.cocos2d.nodes.CCNode before = ReadingApp.layer();
                ReadingApp.type(form, "請輸入帳號", "demo");
                ReadingApp.type(form, "請輸入密碼", "demo1234");
                ReadingApp.click(form, "LoginButtonListener", 0);
                ReadingApp.runUntil(() -> ReadingApp.layer() != before && "LobbyLayer".equals(ReadingApp.layerName()));
                ReadingApp.runFor(1000);
                System.out.println("== signed in as demo: " + ReadingApp.describe());
            }
        } finally {
            app.stop();
        }
    }
}
