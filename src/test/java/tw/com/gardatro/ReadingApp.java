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
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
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
        forgetSession();
        WebApiServer server = WebApiServer.start(data, 0);
        RuntimeEnvironment.getApplication().getSharedPreferences(BackupUrlProvider.PREFS, 0).edit()
                .putString(BackupUrlProvider.KEY_BASE_URL, server.getBaseUrl()).commit();
        return new ReadingApp(server);
    }

    /**
     * Test data for the replacement, in a new folder under dir: served books story-1, story-2,
     * poem-1, magazine-1, study-1, english-1 (copied from the replacement's own data) and
     * accounts: "reader" (password "secret"; a parent with two children, all six books, story-1
     * bought, story-2 lent to child kid1), "venue" (a shared venue account: stories only), "borrower"
     * (a library account, sign-in token "libtok", story-2 lent), "funparkguest" (a guest: story-1, and
     * story-2 to buy); libraries "lib1" and "hkpl"; two ages; week and month rankings.
     */
    public static File data(File dir) throws IOException {
        File data = new File(dir, "webapi");
        for (String id : new String[]{"story-1", "story-2", "poem-1", "magazine-1", "study-1", "english-1"}) {
            copy(new File(SERVED, "contents/" + id).toPath(), new File(data, "contents/" + id).toPath());
        }
        String all = "[{\"content_id\": \"story-1\", \"buyout\": 1, \"tag\": \"New\"},"
                + " {\"content_id\": \"story-2\", \"buyout\": 0, \"tag\": \"Hot\"},"
                + " {\"content_id\": \"poem-1\", \"buyout\": 0, \"tag\": \"Free\"},"
                + " {\"content_id\": \"magazine-1\", \"buyout\": 0, \"tag\": \"\"},"
                + " {\"content_id\": \"study-1\", \"buyout\": 0, \"tag\": \"\"},"
                + " {\"content_id\": \"english-1\", \"buyout\": 0, \"tag\": \"\"}]";
        write(data, "accounts/reader.json", "{\"password\": \"secret\", \"displayName\": \"Reader\", \"userType\": 1,"
                + " \"maxAccounts\": 3, \"monthRecommend\": 1, \"billboard\": 1,"
                + " \"baseUrl\": \"https://www.vendor.example/member.jsp\", \"memberCode\": \"m1\", \"funparkId\": \"fp1\","
                + " \"buyUrl\": \"https://www.vendor.example/buy.jsp\","
                + " \"subAccounts\": [{\"id\": \"kid1\", \"account\": \"Kid One\"}, {\"id\": \"kid2\", \"account\": \"Kid Two\"}],"
                + " \"services\": [{\"id\": \"svc1\", \"name\": \"Books\"}],"
                + " \"ads\": [{\"id\": \"ad1\", \"imageUrl\": \"ads/ad1.png\", \"linkUrl\": \"https://ads.example/1\"}],"
                + " \"padAds\": [{\"id\": \"pad1\", \"imageUrl\": \"ads/ad1.png\", \"linkUrl\": \"https://ads.example/pad\"}],"
                + " \"available\": " + all + ","
                + " \"assignments\": [{\"sub_account\": \"kid1\", \"content_id\": \"story-2\", \"read\": 0, \"due_date\": \"20991231\"}]}");
        write(data, "accounts/venue.json", "{\"password\": \"venue\", \"displayName\": \"Venue\", \"loginType\": 2,"
                + " \"services\": [{\"id\": \"svc2\", \"name\": \"Venue\"}],"
                + " \"available\": [{\"content_id\": \"story-1\", \"buyout\": 0, \"tag\": \"\"}]}");
        write(data, "accounts/borrower.json", "{\"password\": \"lend\", \"displayName\": \"Borrower\", \"loginType\": 1,"
                + " \"monthRecommend\": 1, \"billboard\": 1, \"services\": [{\"id\": \"svc3\", \"name\": \"Library\"}],"
                + " \"available\": [{\"content_id\": \"story-2\", \"buyout\": 0, \"tag\": \"\"}],"
                + " \"assignments\": [{\"sub_account\": \"\", \"content_id\": \"story-2\", \"read\": 0, \"due_date\": \"20991231\"}]}");
        write(data, "accounts/funparkguest.json", "{\"password\": \"guest\", \"displayName\": \"Guest\", \"loginType\": 1,"
                + " \"buyUrl\": \"https://www.vendor.example/buy.jsp\", \"services\": [{\"id\": \"svc4\", \"name\": \"Guest\"}],"
                + " \"available\": [{\"content_id\": \"story-1\", \"buyout\": 0, \"tag\": \"\"}]}");
        write(data, "tokens.json", "{\"libtok\": \"borrower\"}");
        write(data, "libraries.json", "[{\"code\": \"lib1\", \"name\": \"City Library\"}, {\"code\": \"hkpl\", \"name\": \"HK Library\"}]");
        write(data, "catalogue.json", "{\"ages\": [{\"id\": \"a1\", \"name\": \"3-5\", \"sort\": 1}, {\"id\": \"a2\", \"name\": \"6-8\", \"sort\": 2}],"
                + " \"ageShip\": [{\"content_id\": \"story-1\", \"age_id\": \"a1\"}, {\"content_id\": \"story-2\", \"age_id\": \"a2\"}],"
                + " \"subCategories\": [{\"id\": \"s1\", \"name\": \"Fairy tales\", \"category\": \"故事繪本\"}],"
                + " \"paid\": [{\"id\": \"story-2\", \"uid\": \"p1\"}],"
                + " \"monthLike\": [{\"content_id\": \"story-1\", \"age_id\": \"a1\", \"category\": \"story\", \"subject\": \"friends\", \"eight\": \"1\"},"
                + " {\"content_id\": \"english-1\", \"age_id\": \"a2\", \"category\": \"english\", \"subject\": \"ABC\", \"eight\": \"2\"}]}");
        write(data, "ranking.json", "{\"week\": [\"story-2\", \"poem-1\"], \"month\": [\"english-1\", \"story-1\"]}");
        copy(new File(SERVED, "ads").toPath(), new File(data, "ads").toPath());
        return data;
    }

    /** Adds book id of category to the data, listed for account (a catalogue row only, no files). */
    public static void addBook(File data, String account, String id, String category, String subCategory)
            throws Exception {
        write(data, "contents/" + id + "/content.json", new org.json.JSONObject().put("id", id).put("name", "Book " + id)
                .put("version", 1).put("category_id", category).put("sub_category", subCategory).put("stars", "1")
                .put("tag", "").toString());
        File f = new File(data, "accounts/" + account + ".json");
        org.json.JSONObject acc = new org.json.JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        acc.getJSONArray("available").put(new org.json.JSONObject().put("content_id", id).put("buyout", 0).put("tag", ""));
        write(data, "accounts/" + account + ".json", acc.toString());
    }

    public static void write(File data, String path, String text) throws IOException {
        File f = new File(data, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path t = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(t);
                } else {
                    Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** The session and the database helper outlive a test: each test starts and ends without them. */
    private static void forgetSession() throws ReflectiveOperationException {
        for (Field f : new Field[]{AppSession.class.getDeclaredField("instance"),
                DbBookHelper.class.getDeclaredField("_dbHelper")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Saves a sign-in, as a former run would have. */
    public ReadingApp savedAccount(String account, String password) {
        AppSession.getInstance().putString(AppSession.KEY_ACCOUNT, account);
        AppSession.getInstance().putString(AppSession.KEY_PASSWORD, password);
        return this;
    }

    /** The lobby's first-use guide was seen on a former run. */
    public ReadingApp guideSeen() {
        RuntimeEnvironment.getApplication().getSharedPreferences("login_info", 0).edit()
                .putBoolean("login_isFirstUse", false).commit();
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

    /** Ends the app: the activity destroyed, the worker left idle, the server stopped. */
    public void stop() throws InterruptedException {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        CCDirector.sharedDirector().resume(); // the engine is left as a new host finds it
        runFor(100);
        // the worker must not be left waiting on this test's main looper
        DownloadManager.cancelAll();
        drain();
        server.stop();
        try {
            forgetSession();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs until the worker has done what was queued before. */
    public static void drain() throws InterruptedException {
        boolean[] done = {false};
        DownloadManager.enqueue(new FlowRequest(new RefreshBookStep() {
            @Override
            public void afterExecute(Object result) {
                done[0] = true;
            }
        }));
        runUntil(() -> done[0]);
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

    /** The last (topmost) shown touchable sprite whose image path contains part. */
    public static ClickableSprite sprite(String part) {
        return find(s -> image(s).contains(part), part);
    }

    /** The last (topmost) shown touchable sprite that p accepts. */
    public static ClickableSprite find(Predicate<ClickableSprite> p, String what) {
        List<ClickableSprite> all = touchables();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (p.test(all.get(i))) {
                return all.get(i);
            }
        }
        throw new AssertionError("no touchable sprite " + what + " in " + layerName() + ": " + describe());
    }

    public static String image(CCSprite s) {
        return s.getTexture() == null ? "" : s.getTexture().getKey();
    }

    /** The first shown node of the running scene that p accepts, in tree order. */
    public static CCNode node(Predicate<CCNode> p) {
        List<CCNode> all = new ArrayList<>();
        nodes(CCDirector.sharedDirector().getRunningScene(), all);
        for (CCNode n : all) {
            if (p.test(n)) {
                return n;
            }
        }
        throw new AssertionError("no such node in " + layerName());
    }

    private static void nodes(CCNode n, List<CCNode> out) {
        if (n == null || !n.getVisible()) {
            return;
        }
        out.add(n);
        for (CCNode c : new ArrayList<>(n.getChildren())) {
            nodes(c, out);
        }
    }

    /** The images of the shown sprites of the running scene. */
    public static List<String> images() {
        List<String> out = new ArrayList<>();
        images(CCDirector.sharedDirector().getRunningScene(), out);
        return out;
    }

    private static void images(CCNode n, List<String> out) {
        if (n == null || !n.getVisible()) {
            return;
        }
        if (n instanceof CCSprite && !(n instanceof CCLabel)) {
            out.add(image((CCSprite) n));
        }
        for (CCNode c : new ArrayList<>(n.getChildren())) {
            images(c, out);
        }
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

    /** A fast horizontal drag by dx across the middle of node s, through the engine's view. */
    public static void swipe(CCNode s, float dx) throws InterruptedException {
        drag(s, dx, 0);
    }

    /** A fast drag by (dx, dy) in view pixels (y down) from the middle of node s. */
    public static void drag(CCNode s, float dx, float dy) throws InterruptedException {
        CGPoint world = s.convertToWorldSpace(s.getContentSize().width / 2, s.getContentSize().height / 2);
        CGPoint ui = CCDirector.sharedDirector().convertToUI(world);
        View view = CCDirector.sharedDirector().getOpenGLView();
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, ui.x, ui.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, ui.x + dx / 2, ui.y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, ui.x + dx, ui.y + dy, 0));
        runFor(100);
    }

    /** Writes a zip at f holding one entry name with text. */
    public static void zip(File f, String name, String text) throws IOException {
        f.getParentFile().mkdirs();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(f))) {
            out.putNextEntry(new java.util.zip.ZipEntry(name));
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
    }

    /** POSTs form to url and returns the answer's text. */
    public static String post(String url, String form) throws IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A tap (down, then up after 50 ms) on the middle of sprite s, through the engine's view. */
    public static void tap(CCNode s) throws InterruptedException {
        press(s);
        runFor(100);
    }

    /** Touches s down and up; what the touch posts waits until the looper runs. */
    public static void press(CCNode s) {
        CGPoint world = s.convertToWorldSpace(s.getContentSize().width / 2, s.getContentSize().height / 2);
        CGPoint ui = CCDirector.sharedDirector().convertToUI(world);
        View view = CCDirector.sharedDirector().getOpenGLView();
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, ui.x, ui.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, ui.x, ui.y, 0));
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
