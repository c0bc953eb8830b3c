package tw.com.gardatro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import account.BackupUrlProvider;
import j7.AppSession;
import n7.FlowRequest;
import q7.DownloadManager;
import tw.com.gardatro.db.DbBookHelper;
import tw.com.gardatro.flow.step.RefreshBookStep;
import tw.com.gardatro.stub.WebApiServer;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

/** Runs the reading app from its start activity against the web API replacement, for starts and tests. */
public final class ReadingApp {

    /** The replacement's own data: the served books and a demo account (demo / demo1234). */
    public static final File SERVED = new File("stubs/tw/com/gardatro/stub/data");

    public final WebApiServer server;
    public ActivityController<Login> controller;

    private ReadingApp(WebApiServer server) {
        this.server = server;
    }

    /** Starts the web API replacement on data and points the app at it; the app is not launched yet. */
    public static ReadingApp serve(File data) throws Exception {
        // the session and the database helper outlive a test: start both afresh
        for (Field f : new Field[]{AppSession.class.getDeclaredField("instance"),
                DbBookHelper.class.getDeclaredField("_dbHelper")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        WebApiServer server = WebApiServer.start(data, 0);
        RuntimeEnvironment.getApplication().getSharedPreferences(BackupUrlProvider.PREFS, 0).edit()
                .putString(BackupUrlProvider.KEY_BASE_URL, server.getBaseUrl()).commit();
        return new ReadingApp(server);
    }

    /** Saves a sign-in, as a former run would have. */
    public ReadingApp savedAccount(String account, String password) {
        AppSession.getInstance().putString(AppSession.KEY_ACCOUNT, account);
        AppSession.getInstance().putString(AppSession.KEY_PASSWORD, password);
        return this;
    }

    /** Launches the start activity and runs until the lobby is the running scene. */
    public Login launch() throws InterruptedException {
        controller = Robolectric.buildActivity(Login.class).setup();
        runUntil(() -> "LobbyLayer".equals(layerName()));
        runFor(500);
        return controller.get();
    }

    public Login login() {
        return controller.get();
    }

    /** Ends the app: the worker is left idle, the activity destroyed, the server stopped. */
    public void stop() throws InterruptedException {
        boolean[] done = {false};
        DownloadManager.enqueue(new FlowRequest(new RefreshBookStep() {
            @Override
            public void afterExecute(Object result) {
                done[0] = true;
            }
        }));
        runUntil(() -> done[0]);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Lets the main looper's clock run (the worker threads run meanwhile) until done holds. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(2);
        }
    }

    /** Lets the main looper's clock run for millis. */
    public static void runFor(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(2);
        }
    }

    /** The running scene's layer (tag 9527). */
    public static CCNode layer() {
        CCScene scene = CCDirector.sharedDirector().getRunningScene();
        return scene == null ? null : scene.getChildByTag(9527);
    }

    public static String layerName() {
        CCNode l = layer();
        return l == null ? null : l.getClass().getSimpleName();
    }

    /** The running scene's touchable sprites that are shown, in tree order. */
    public static List<ClickableSprite> touchables() {
        List<ClickableSprite> out = new ArrayList<>();
        collect(CCDirector.sharedDirector().getRunningScene(), out);
        return out;
    }

    private static void collect(CCNode n, List<ClickableSprite> out) {
        if (n == null || !n.getVisible()) {
            return;
        }
        if (n instanceof ClickableSprite && ((ClickableSprite) n).isTouchEnabled()) {
            out.add((ClickableSprite) n);
        }
        for (CCNode c : new ArrayList<>(n.getChildren())) {
            collect(c, out);
        }
    }

    /** The first shown touchable sprite whose image path contains part. */
    public static ClickableSprite sprite(String part) {
        return find(s -> image(s).contains(part), part);
    }

    public static ClickableSprite find(Predicate<ClickableSprite> p, String what) {
        for (ClickableSprite s : touchables()) {
            if (p.test(s)) {
                return s;
            }
        }
        throw new AssertionError("no touchable sprite " + what + " in " + layerName() + ": " + describe());
    }

    public static String image(CCSprite s) {
        return s.getTexture() == null ? "" : s.getTexture().getKey();
    }

    /** The texts of the labels in n and under it. */
    public static List<String> labels(CCNode n) {
        List<String> out = new ArrayList<>();
        if (n instanceof CCLabel) {
            out.add(((CCLabel) n).getString());
        }
        for (CCNode c : n.getChildren()) {
            if (c.getVisible()) {
                out.addAll(labels(c));
            }
        }
        return out;
    }

    /** One line per touchable sprite of the running scene: tag, image and labels. */
    public static String describe() {
        StringBuilder sb = new StringBuilder(String.valueOf(layerName()));
        for (ClickableSprite s : touchables()) {
            sb.append("\n  tag ").append(s.getTag()).append("  ").append(image(s));
            List<String> l = labels(s);
            if (!l.isEmpty()) {
                sb.append("  ").append(l);
            }
        }
        return sb.toString();
    }

    /** A tap (down, then up after 50 ms) on the middle of sprite s, through the engine's view. */
    public static void tap(CCNode s) throws InterruptedException {
        CGPoint world = s.convertToWorldSpace(s.getContentSize().width / 2, s.getContentSize().height / 2);
        CGPoint ui = CCDirector.sharedDirector().convertToUI(world);
        View view = CCDirector.sharedDirector().getOpenGLView();
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, ui.x, ui.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, ui.x, ui.y, 0));
        runFor(100);
    }

    // ---- Android views over the engine ----

    /** The views of class c in root and under it, in tree order. */
    public static <T extends View> List<T> views(View root, Class<T> c) {
        List<T> out = new ArrayList<>();
        if (c.isInstance(root)) {
            out.add(c.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), c));
            }
        }
        return out;
    }

    /** The first view of class c in the activity, or null. */
    public static <T extends View> T view(android.app.Activity a, Class<T> c) {
        List<T> l = views(a.getWindow().getDecorView(), c);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Types text into the field of root whose hint is hint. */
    public static void type(View root, String hint, String text) {
        for (EditText e : views(root, EditText.class)) {
            if (hint.equals(String.valueOf(e.getHint()))) {
                e.setText(text);
                return;
            }
        }
        throw new AssertionError("no field " + hint);
    }

    /** Clicks the view of root whose click listener is of the class named listener (the n-th such). */
    public static void click(View root, String listener, int n) throws InterruptedException {
        for (View v : views(root, View.class)) {
            View.OnClickListener l = shadowOf(v).getOnClickListener();
            if (l != null && l.getClass().getSimpleName().equals(listener) && n-- == 0) {
                v.performClick();
                runFor(100);
                return;
            }
        }
        throw new AssertionError("no view with " + listener);
    }
}
