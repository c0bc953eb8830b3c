package tw.com.gardatro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.cocos2d.nodes.CCNode;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import event.AlertEvent;
import j7.AppSession;
import q7.DownloadManager;
import r7.DownloadTask;
import tw.com.gardatro.db.DbBookHelper;

/**
 * The reading app (ReadingApp: Login on the web API replacement, signed in as "reader") with
 * contents of the player screens added to the replacement's data, and the device's parts the
 * screens need: the media player (it plays what the server serves, and fails on what it refuses or
 * serves empty) and the players' surfaces.
 */
final class PlayerFixture {

    /** The screens are landscape (manifest). */
    static final String DEVICE = "w1024dp-h768dp-land-mdpi";

    final File data;
    final ReadingApp app;
    Login login;
    /** The URLs the device's media player was given, in order. */
    final List<String> played = Collections.synchronizedList(new ArrayList<>());

    PlayerFixture(File tmp) throws Exception {
        data = ReadingApp.data(tmp);
        app = ReadingApp.serve(data).savedAccount("reader", "secret").guideSeen();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String url = url(source);
            if (!url.startsWith("android.resource:")) { // the background music is another player
                played.add(url);
            }
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 10);
            if (length(url) <= 0) {
                info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, Integer.MIN_VALUE);
            }
            return info;
        });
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

    void write(String path, String text) throws IOException {
        write(path, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves the book archive of content id, with these files (name, bytes, name, bytes, ...). */
    void book(String id, Object... files) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            for (int i = 0; i < files.length; i += 2) {
                z.putNextEntry(new ZipEntry((String) files[i]));
                z.write((byte[]) files[i + 1]);
                z.closeEntry();
            }
        }
        write("contents/" + id + "/book.zip", zip.toByteArray());
    }

    /** A small picture (a cover). */
    static byte[] png() {
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Starts the reading app and waits for the lobby. */
    void start() throws InterruptedException {
        login = app.launch();
    }

    /** Downloads book id as the book page does. */
    void download(String id) throws InterruptedException {
        boolean[] done = {false};
        DownloadManager.enqueue(new DownloadTask((source, args) -> done[0] |= source instanceof AlertEvent
                && id.equals(((AlertEvent) source).bookId), id));
        ReadingApp.runUntil(() -> done[0]);
    }

    /** From the lobby, taps the icons in turn (e.g. the video and music hub, then its music shelf). */
    void toShelf(String shelf, String... icons) throws InterruptedException {
        for (String icon : icons) {
            ReadingApp.tap(ReadingApp.sprite(icon));
            ReadingApp.runFor(600);
        }
        ReadingApp.runUntil(() -> shelf.equals(ReadingApp.layerName()));
        ReadingApp.runFor(500);
    }

    /** Taps book id on the shelf shown. */
    void tapBook(String id) throws InterruptedException {
        ReadingApp.tap(ReadingApp.find(s -> {
            CCNode p = s.getParent();
            return p != null && id.equals(p.getUserData());
        }, "book " + id));
    }

    /** Taps book id on the shelf shown, and waits for the screen it starts. */
    void openBook(String id) throws InterruptedException {
        tapBook(id);
        ReadingApp.runUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
    }

    /** The screen the reading app started last, built and shown. */
    <T extends Activity> ActivityController<T> next(Class<T> type) {
        ShadowActivity.IntentForResult i = shadowOf(login).getNextStartedActivityForResult();
        assertTrue("no screen started", i != null && i.intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, i.intent).setup();
    }

    void stop() throws Exception {
        app.stop();
        // the session and the database helper outlive a test: none is left to the next one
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

    /** The length of what the server serves at url; -1 when it refuses. */
    private static long length(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            long n = c.getResponseCode() == 200 ? c.getContentLengthLong() : -1;
            c.disconnect();
            return n;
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
}
