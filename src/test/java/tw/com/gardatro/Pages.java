package tw.com.gardatro;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import b8.ImageLoader;
import q7.DownloadManager;
import r7.DownloadTask;

import static org.robolectric.Shadows.shadowOf;

/** Steps of the tests of the reading screens: from the lobby through a shelf to a book's screen. */
public final class Pages {

    private Pages() {
    }

    /** Starts the app signed in as "reader" on the test data, at the lobby. */
    public static ReadingApp start(TemporaryFolder tmp) throws Exception {
        ReadingApp app = ReadingApp.serve(ReadingApp.data(tmp.getRoot())).savedAccount("reader", "secret").guideSeen();
        app.launch();
        return app;
    }

    /**
     * Downloads book id as the app does, enters the shelf of the lobby's category icon and taps the
     * book there; runs until the book's own screen shows.
     */
    public static void open(String icon, String id) throws InterruptedException {
        DownloadManager.enqueue(new DownloadTask(null, id));
        ReadingApp.runUntil(() -> ImageLoader.isDownloaded(id) && DownloadManager.findPreparing(id) == null);
        enter(icon, id);
    }

    /** Enters the shelf of the category icon and taps the downloaded book id there. */
    public static void enter(String icon, String id) throws InterruptedException {
        ReadingApp.tap(ReadingApp.sprite(icon));
        ReadingApp.runFor(1500);
        String shelf = ReadingApp.layerName();
        ReadingApp.tap(ReadingApp.find(s -> id.equals(s.getAddition().get("id")), id));
        ReadingApp.runUntil(() -> !shelf.equals(ReadingApp.layerName()) && ReadingApp.layer() != null);
        ReadingApp.runFor(1000);
    }

    /** Taps the shown sprite of tag. */
    public static void tap(int tag) throws InterruptedException {
        ReadingApp.tap(ReadingApp.find(s -> s.getTag() == tag, "tag " + tag));
    }

    /** The page view's page (node 1005001). */
    public static CCNode page() {
        return ReadingApp.layer().getChildByTag(1005001);
    }

    /** The file name of the page's picture, or null when no page shows. */
    public static String picture() {
        CCNode page = ReadingApp.layer() == null ? null : page();
        return page == null ? null : new File(ReadingApp.image((org.cocos2d.nodes.CCSprite) page)).getName();
    }

    /** A quick horizontal stroke of dx (negative: to the left) across the middle of node. */
    public static void swipe(CCNode node, float dx) throws InterruptedException {
        CGPoint ui = CCDirector.sharedDirector().convertToUI(
                node.convertToWorldSpace(node.getContentSize().width / 2, node.getContentSize().height / 2));
        View view = CCDirector.sharedDirector().getOpenGLView();
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, ui.x, ui.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, ui.x + dx / 2, ui.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, ui.x + dx, ui.y, 0));
        ReadingApp.runFor(100);
    }

    /** Lets sound file f play for millis, then end (Robolectric's player knows no file by itself). */
    public static void sound(File f, int millis) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(f)),
                new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /** Gives every sound of book id's folder the length millis. */
    public static void sounds(String id, int millis) {
        for (File f : ImageLoader.getBookPath(id).listFiles()) {
            if (f.getName().endsWith(".wav")) {
                sound(f, millis);
            }
        }
    }

    /** The file name of the sound the engine started last, or null. */
    public static String playing() throws ReflectiveOperationException {
        Field f = SoundEngine.class.getDeclaredField("players");
        f.setAccessible(true);
        MediaPlayer p = ((Map<Integer, MediaPlayer>) f.get(SoundEngine.sharedEngine()))
                .get(SoundEngine.sharedEngine().getLastPlaySoundId());
        if (p == null) {
            return null;
        }
        Field source = DataSource.class.getDeclaredField("dataSource");
        source.setAccessible(true);
        return Uri.parse((String) source.get(shadowOf(p).getDataSource())).getLastPathSegment();
    }

    /** Rows of table where column is value, in the app's database. */
    public static int rows(String table, String column, String value) {
        try (android.database.Cursor c = j7.AppSession.getInstance().database.query(table, null, column + "=?",
                new String[]{value}, null, null, null)) {
            return c.getCount();
        }
    }
}
