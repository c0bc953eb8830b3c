/*
 * Robolectric tests sign in through the app session against a local web API server, check what the
 * sign-in left in the session and the book database, and download books through the download
 * manager. The session and the database helper are static singletons, so start clears both by
 * reflection before it starts a server in a new temporary folder and registers the listener. Every
 * event the session raises is appended to events. Tests wait on those events with heard inside
 * pump, which runs the main looper one task at a time while the download worker waits on that
 * looper.
 */
package controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import b8.ImageLoader;
import event.AlertEvent;
import event.EventType;
import j7.AppSession;
import n7.FlowRequest;
import q7.DownloadManager;
import r7.DownloadTask;
import token.LoginToken;
import tw.com.gardatro.db.DBRunner;
import tw.com.gardatro.db.DbBookHelper;
import tw.com.gardatro.db.model.Contents;
import tw.com.gardatro.layer.RunningObjectUIListener;
import tw.com.gardatro.stub.WebApiData;
import tw.com.gardatro.stub.WebApiServer;

/** Sign-in, catalogue sync, usage upload and book download against the web API replacement. */
@RunWith(RobolectricTestRunner.class)
public class SignInSyncTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private WebApiServer server;
    /**
     * Events are added by the listener while the test thread reads them, so the list is
     * synchronized; iterating it still has to hold the list's lock, as heard and the download test
     * do.
     */
    private final List<Object[]> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Each entry pairs the event source with its argument array, which is the shape heard unpacks.
     */
    private final RunningObjectUIListener listener = (source, args) -> events.add(new Object[]{source, args});

    @Before
    public void start() throws Exception {
        // the session and the database helper outlive a test: start both afresh
        for (Field f : new Field[]{AppSession.class.getDeclaredField("instance"),
                DbBookHelper.class.getDeclaredField("_dbHelper")}) {
            // setAccessible lets the private static fields be written, and a null target is how a
            // static field is set through reflection.
            f.setAccessible(true);
            f.set(null, null);
        }
        server = WebApiData.start(RuntimeEnvironment.getApplication(), tmp.getRoot());
        AppSession.getInstance().addListener(listener);
    }

    @After
    public void stop() throws InterruptedException {
        // the worker must not be left waiting on this test's main looper
        boolean[] done = {false};
        // done is a one-element array because the anonymous class can only capture an effectively
        // final local, so it sets the element instead; pump then runs the looper until
        // afterExecute has done so.
        DownloadManager.enqueue(new FlowRequest(new tw.com.gardatro.flow.step.RefreshBookStep() {
            @Override
            public void afterExecute(Object result) {
                done[0] = true;
            }
        }));
        pump(() -> done[0]);
        server.stop();
    }

    private boolean heard(Object source, Object arg) {
        synchronized (events) {
            for (Object[] e : events) {
                Object[] args = (Object[]) e[1];
                // && binds tighter than ||, so a null arg matches any event from source, even one
                // with no arguments; otherwise the first argument must be equal, and because 100f
                // is boxed to a Float, a Double 100.0 in args[0] would not match.
                if (e[0].equals(source) && (arg == null || args.length > 0 && arg.equals(args[0]))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper one task at a time (the worker waits on it) until done holds. */
    private static void pump(BooleanSupplier done) throws InterruptedException {
        // The deadline is 20,000 ms; once it passes, the assertion below fails the test with
        // "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // One queued task runs per pass so that done is checked between tasks; with nothing
            // queued, the thread sleeps 5 ms to give the worker time to post more work.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                Thread.sleep(5);
            }
        }
    }

    /** Signs in and waits until the flow has ended (the lobby is due: progress 100). */
    private void signIn(String password) throws InterruptedException {
        // Clearing first stops a progress-100 event from an earlier sign-in in the same test from
        // ending this wait at once.
        events.clear();
        AppSession.getInstance().login(new LoginToken("reader", password));
        pump(() -> heard(EventType.SPLASH_PROGRESS, 100f));
    }

    @Test
    public void signInSyncsTheCatalogueIntoTheDatabase() throws Exception {
        signIn("secret");
        AppSession session = AppSession.getInstance();
        assertTrue(session.isOnlineMode());
        assertEquals("reader", session.loginData.account);
        assertEquals("https://ads.example/1", session.adList.get(0).getLinkUrl());

        DBRunner db = DBRunner.shareInstance();
        assertEquals(2, db.getContentsCount());
        assertEquals(Integer.valueOf(1), db.getCategoryBookSize(Contents.Category.STORY));
        assertEquals("3-5", db.getAgesKeyValue()[1][0]);
        String[][] subCategories = db.getSubCategoriesKeyValue();
        assertEquals("Fairy tales", subCategories[1][0]);
        assertEquals("story", subCategories[2][0]);
        assertEquals("b1", db.getMonthRecommend("a1").get(0).get("id"));
        assertEquals("Borrowed Two", db.getBorrowBook("reader").get(0).get("name"));
        assertFalse(db.getOfflineResponse("reader", "login").isEmpty());
        assertEquals("reader", session.getString(AppSession.KEY_ACCOUNT));
    }

    @Test
    public void aRefusedSignInLeavesTheServersMessageAndAnOfflineOneNeedsTheRightPassword() throws Exception {
        signIn("guess");
        assertEquals("帳號或密碼錯誤", AppSession.getInstance().getString("LoginMessage"));
        assertEquals("", AppSession.getInstance().loginData.account);
        assertEquals(0, DBRunner.shareInstance().getContentsCount());

        // After one good online sign-in the server is stopped; offline, the wrong password still
        // leaves the account empty, while the right one signs in with online mode off.
        signIn("secret");
        server.stop();
        signIn("guess");
        assertEquals("", AppSession.getInstance().loginData.account);
        signIn("secret");
        assertEquals("reader", AppSession.getInstance().loginData.account);
        assertFalse(AppSession.getInstance().isOnlineMode());
    }

    @Test
    public void aBookIsDownloadedWholeAndOneNotAvailableIsRefused() throws Exception {
        signIn("secret");
        events.clear();
        // The task reports to the test's own listener, so its events land in events too; the wait
        // ends at the first AlertEvent for b1.
        DownloadManager.enqueue(new DownloadTask(listener, "b1"));
        pump(() -> {
            synchronized (events) {
                for (Object[] e : events) {
                    if (e[0] instanceof AlertEvent && ((AlertEvent) e[0]).bookId.equals("b1")) {
                        return true;
                    }
                }
            }
            return false;
        });
        assertTrue(ImageLoader.isDownloaded("b1"));
        assertEquals(2, library.Book.getVersion("b1"));
        assertNotNull(ImageLoader.findFile(ImageLoader.getBookPath("b1")));

        DownloadManager.enqueue(new DownloadTask(listener, "b3"));
        // Because arg is null, any alert-message event ends this wait, whatever its argument.
        pump(() -> heard(EventType.SHOW_ALERT_MESSAGE, null));
        assertFalse(ImageLoader.isDownloaded("b3"));
    }
}
