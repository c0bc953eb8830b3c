package tw.com.gardatro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import j7.AppSession;
import n7.FlowRequest;
import org.cocos2d.nodes.CCDirector;
import q7.DownloadManager;
import tw.com.gardatro.db.DbBookHelper;
import tw.com.gardatro.flow.step.RefreshBookStep;
import tw.com.gardatro.layer.LobbyLayer;
import tw.com.gardatro.stub.WebApiData;
import tw.com.gardatro.stub.WebApiServer;

/**
 * The reading app started (Login, signed in as "reader" on the web API replacement, the lobby
 * shown), with the player screens' contents added to the replacement's data.
 */
final class PlayerFixture {

    /** The screens are landscape (manifest): a landscape tablet. */
    static final String DEVICE = "w1280dp-h720dp-land-mdpi";

    final File data;
    final WebApiServer server;
    Login login;
    ActivityController<Login> loginController;
    /** The URLs the device's media player was given, in order. */
    final List<String> played = Collections.synchronizedList(new ArrayList<>());

    PlayerFixture(File tmp) throws Exception {
        forgetSession();
        server = WebApiData.start(RuntimeEnvironment.getApplication(), tmp);
        data = new File(tmp, "webapi");
        // the device's media player: it plays what the server serves, and fails on what it refuses
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String url = url(source);
            played.add(url);
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 10);
            if (status(url) != 200) {
                info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, Integer.MIN_VALUE);
            }
            return info;
        });
        AppSession.getInstance().putString(AppSession.KEY_ACCOUNT, "reader");
        AppSession.getInstance().putString(AppSession.KEY_PASSWORD, "secret");
    }

    /** Starts the reading app and waits for the lobby. */
    void start() throws InterruptedException {
        loginController = Robolectric.buildActivity(Login.class).setup();
        login = loginController.get();
        pump(() -> CCDirector.sharedDirector().getRunningScene() != null
                && CCDirector.sharedDirector().getRunningScene().getChildByTag(9527) instanceof LobbyLayer);
    }

    /** Makes content id readable by "reader": content.json, and the account's availability. */
    void addContent(String id, String name, String category) throws Exception {
        write("contents/" + id + "/content.json", new JSONObject().put("id", id).put("name", name)
                .put("version", 1).put("category_id", category).toString().getBytes(StandardCharsets.UTF_8));
        File account = new File(data, "accounts/reader.json");
        JSONObject a = new JSONObject(new String(Files.readAllBytes(account.toPath()), StandardCharsets.UTF_8));
        a.getJSONArray("available").put(new JSONObject().put("content_id", id).put("buyout", 0).put("tag", ""));
        Files.write(account.toPath(), a.toString().getBytes(StandardCharsets.UTF_8));
    }

    void write(String path, byte[] bytes) throws IOException {
        File f = new File(data, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
    }

    /** The screen the reading app started last, built and shown. */
    <T extends Activity> ActivityController<T> next(Class<T> type) {
        ShadowActivity.IntentForResult i = shadowOf(login).getNextStartedActivityForResult();
        assertTrue("no screen started", i != null && i.intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, i.intent).setup();
    }

    void stop() throws Exception {
        // the worker must not be left waiting on this test's main looper
        boolean[] done = {false};
        DownloadManager.enqueue(new FlowRequest(new RefreshBookStep() {
            @Override
            public void afterExecute(Object result) {
                done[0] = true;
            }
        }));
        pump(() -> done[0]);
        if (loginController != null) {
            // the engine is one per process: the next start finds it stopped
            loginController.pause().stop().destroy();
        }
        server.stop();
        forgetSession();
    }

    /** The session and the database helper outlive a test: each test starts both afresh. */
    private static void forgetSession() throws ReflectiveOperationException {
        for (Field f : new Field[]{AppSession.class.getDeclaredField("instance"),
                DbBookHelper.class.getDeclaredField("_dbHelper")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private static String url(DataSource source) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return String.valueOf(f.get(source));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int status(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            int code = c.getResponseCode();
            c.disconnect();
            return code;
        } catch (IOException e) {
            return -1;
        }
    }

    /** The window shows a player's surface (the device creates it). */
    static void showSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) {
            c.surfaceCreated(holder);
        }
    }

    /** The view under root, shown or not, whose content description is word. */
    static View find(View root, String word) {
        if (word.contentEquals(String.valueOf(root.getContentDescription()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), word);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** A tap on the middle of view, given to its window. */
    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs the main looper one task at a time (the worker waits on it), time going on, until done holds. */
    static void pump(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                // nothing due: time goes on (the engine's frames, the players' timers)
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
                Thread.sleep(2);
            }
        }
    }
}
