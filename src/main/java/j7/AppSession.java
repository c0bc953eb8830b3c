package j7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.transitions.CCTransitionScene;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import account.BackupUrlProvider;
import controller.LoginController;
import event.EventType;
import model.AdItem;
import model.PadAd;
import token.LoginToken;
import tw.com.gardatro.App;
import tw.com.gardatro.Login;
import tw.com.gardatro.db.DBRunner;
import tw.com.gardatro.db.DbBookHelper;
import tw.com.gardatro.db.model.Contents;
import tw.com.gardatro.layer.LobbyLayer;
import tw.com.gardatro.layer.RunningObjectUIListener;
import v7.Book;

/**
 * The reading app's session, one per process: its settings, the database, the signed-in account,
 * the book being read, the scenes visited, the UI event bus, the rest alert and the host activity.
 */
public class AppSession {

    /** Settings keys of the saved sign-in and of the sub-account reading. */
    public static final String KEY_ACCOUNT = "_user_logon_id_";
    public static final String KEY_PASSWORD = "_user_login_pw_";
    public static final String KEY_SUB_ACCOUNT = "_sub_user_logon_id_";

    /** The settings file: the one the login form and the lobby read ("login_info"). */
    static final String PREFS = "login_info";
    /** Design size of the scenes, scaled to fit the window. */
    private static final float DESIGN_WIDTH = 1024f;
    private static final float DESIGN_HEIGHT = 768f;
    /** Reading time before the rest alert, and the rest it asks for. */
    private static final long REST_INTERVAL_MS = 30 * 60 * 1000L;
    private static final long REST_PAUSE_MS = 5 * 60 * 1000L;

    private static AppSession instance;

    public SQLiteDatabase database;
    /** The signed-in account; its account is "" while nobody is signed in. */
    public BackupUrlProvider loginData = new BackupUrlProvider();
    public List<AdItem> adList = new ArrayList<>();
    public List<PadAd> padAdList = new ArrayList<>();
    /** The book or content the user chose last (shelves, book page, players). */
    public String currentBookId;
    /** The books chosen in a shelf's delete mode. */
    public List<String> selectedBooks = new ArrayList<>();
    /** True while a share chooser is up. */
    public boolean isSharing;

    private Login login;
    private Book book;
    private boolean online;
    private boolean bgPlaying;
    private final List<Object> listeners = new ArrayList<>();
    private Object activeLayer;
    private final LinkedList<Class<?>> history = new LinkedList<>();
    private Class<?> lastPopScene;
    private CCScene sceneBefore;
    private boolean goingBack;
    private final HashMap<String, Object> data = new HashMap<>();
    private final Runnable showRestAlert = () -> {
        post(EventType.SHOW_REST_ALERT);
        main().postDelayed(this::cleanRestAlert, REST_PAUSE_MS);
    };

    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static Handler main() {
        return MAIN;
    }

    // ---- settings ----

    private SharedPreferences prefs() {
        return App.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The setting under key, or "" when none is stored. */
    public String getString(String key) {
        Object v = prefs().getAll().get(key);
        return v == null ? "" : String.valueOf(v);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key) {
        Object v = prefs().getAll().get(key);
        return v instanceof Boolean ? (Boolean) v : Boolean.parseBoolean(String.valueOf(v));
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    /** The setting under key, or 0 when none is stored. */
    public int getInt(String key) {
        Object v = prefs().getAll().get(key);
        if (v instanceof Integer) {
            return (Integer) v;
        }
        try {
            return v == null ? 0 : Integer.parseInt(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public void remove(String key) {
        prefs().edit().remove(key).commit();
    }

    /** Drops the objects kept for the screens (putData); the settings stay. */
    public void clear() {
        data.clear();
    }

    /** Keeps an object (no setting) for the screens that follow. */
    public void putData(String key, Object value) {
        data.put(key, value);
    }

    // ---- account ----

    public boolean isOnlineMode() {
        return online;
    }

    /** A guest account: only the books of the guest list open. */
    public boolean isGuestMode() {
        return loginData.appMode == 1;
    }

    /** A library account: it borrows books. */
    public boolean isBorrowMode() {
        return loginData.loginType == 1;
    }

    /** A venue account shared by its readers: the lobby shows only categories with books. */
    public boolean isFunparkMode() {
        return loginData.loginType == 2;
    }

    /**
     * Opens the database. The sign-in with the saved account follows the splash's update check
     * (UpdateNotifier); the splash hears of its progress through SPLASH_PROGRESS.
     */
    public void startLoading() {
        openDatabase();
    }

    private void openDatabase() {
        if (database == null) {
            database = DbBookHelper.getInstance(App.getContext()).getWritableDatabase();
        }
    }

    /**
     * Signs in with token, or with the saved account when token is null, then syncs and shows a new
     * lobby; without any account the lobby shows at once.
     */
    public void login(LoginToken token) {
        openDatabase();
        if (token == null) {
            String account = getString(KEY_ACCOUNT);
            if (account.isEmpty()) {
                enterLobby();
                return;
            }
            token = new LoginToken(account, getString(KEY_PASSWORD));
        }
        LoginController.login(token);
    }

    /** Called by LoginController: the account is signed in (online, or from its offline copy). */
    public void signedIn(BackupUrlProvider account, List<AdItem> ads, List<PadAd> padAds, boolean online) {
        this.loginData = account;
        this.adList = ads;
        this.padAdList = padAds;
        this.online = online;
        resetRestTimer();
    }

    /** Forgets the signed-in account, its saved password and whether it is a school's. */
    public void logout() {
        LoginController.reset();
        remove(KEY_PASSWORD);
        remove(KEY_SUB_ACCOUNT);
        remove("isSchool");
    }

    /** Called by LoginController when nobody is signed in any more. */
    public void signedOut() {
        loginData = new BackupUrlProvider();
        adList = new ArrayList<>();
        padAdList = new ArrayList<>();
        online = false;
    }

    /**
     * Replaces the running scene with a new lobby in the host activity (the lobby shows the login
     * form when nobody is signed in); without a host activity there is no scene to replace.
     */
    public void enterLobby() {
        post(EventType.SPLASH_PROGRESS, 100f);
        main().post(() -> {
            if (login == null) {
                return;
            }
            login.resetViews();
            CCDirector director = CCDirector.sharedDirector();
            if (director.getRunningScene() == null) {
                director.runWithScene(LobbyLayer.scene());
            } else {
                director.replaceScene(LobbyLayer.scene());
            }
        });
    }

    /**
     * Forgets the book read before, when a shelf is entered or a book is about to be read; a
     * shelf's delete mode stays (a shelf rebuilt in delete mode shows its delete bar).
     */
    public void refresh() {
        releaseBook();
    }

    // ---- current book ----

    public Book getBook() {
        return book;
    }

    public void setCurrentBook(Book book) {
        this.book = book;
    }

    public void releaseBook() {
        book = null;
    }

    public boolean isBgPlaying() {
        return bgPlaying;
    }

    public void setBgPlaying(boolean playing) {
        bgPlaying = playing;
    }

    /** The path of a page image to show; an encrypted one shows the missing-cover image. */
    public String getImagePath(String path, boolean encrypted) {
        return encrypted ? "total/book_cover_not_found.png" : path;
    }

    // ---- scenes ----

    /** The lobby, new. */
    public CCScene getMainScene() {
        return LobbyLayer.scene();
    }

    /** The screen before the running one, new; the lobby when there is none. */
    public CCScene getPreviousScene() {
        if (history.size() < 2) {
            return getMainScene();
        }
        goingBack = true;
        return sceneOf(history.get(history.size() - 2));
    }

    private static CCScene sceneOf(Class<?> layer) {
        try {
            return (CCScene) layer.getMethod("scene").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(layer + " has no scene()", e);
        }
    }

    /**
     * The scene the user was on when the running screen was entered (e.g. the shelf a book's page
     * was opened from); null when the running screen was not entered from another.
     */
    public CCNode getCurrentScene() {
        return sceneBefore;
    }

    /** The screen left last by going back. */
    public Class<?> getLastPopScene() {
        return lastPopScene;
    }

    /** Every layer tells here that it entered, for the way back. */
    public void trackScreen(Class<?> layer) {
        goingBack = false;
        CCScene running = CCDirector.sharedDirector().getRunningScene();
        sceneBefore = running instanceof CCTransitionScene ? ((CCTransitionScene) running).getOutScene() : null;
        int n = history.size();
        if (layer == LobbyLayer.class) {
            history.clear();
            history.add(layer);
        } else if (n >= 2 && history.get(n - 2) == layer) {
            lastPopScene = history.removeLast();
        } else if (n == 0 || history.getLast() != layer) {
            history.add(layer);
        }
    }

    /**
     * True while the screen asking is built to go back to it, or to show it again in place of
     * itself (e.g. another tab of it).
     */
    public boolean isReturning() {
        if (goingBack) {
            return true;
        }
        String asker = new Throwable().getStackTrace()[1].getClassName();
        return !history.isEmpty() && history.getLast().getName().equals(asker);
    }

    /** Forgets the way back: going back then leads to the lobby. */
    public void resetHistory() {
        history.clear();
    }

    // ---- UI events ----

    /** Registers o for the UI events; only a RunningObjectUIListener hears them. */
    public synchronized void addListener(Object o) {
        if (!listeners.contains(o)) {
            listeners.add(o);
        }
    }

    public synchronized void removeListener(Object o) {
        listeners.remove(o);
        if (activeLayer == o) {
            activeLayer = null;
        }
    }

    public synchronized boolean hasListener(Object o) {
        return listeners.contains(o);
    }

    /** The screen that hears the UI's own events: the active layer, else the last listener. */
    public synchronized RunningObjectUIListener getUIListener() {
        if (activeLayer instanceof RunningObjectUIListener) {
            return (RunningObjectUIListener) activeLayer;
        }
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i) instanceof RunningObjectUIListener) {
                return (RunningObjectUIListener) listeners.get(i);
            }
        }
        return null;
    }

    /** The layer shown again after a player screen returned. */
    public synchronized void setActiveLayer(Object layer) {
        activeLayer = layer;
    }

    public synchronized void clearCurrentLayer() {
        activeLayer = null;
    }

    /** Delivers an event to every registered listener, on the main thread. */
    public void post(Object event, Object... args) {
        List<Object> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(listeners);
        }
        main().post(() -> {
            for (Object o : snapshot) {
                if (o instanceof RunningObjectUIListener && hasListener(o)) {
                    ((RunningObjectUIListener) o).handleEvent(event, args);
                }
            }
        });
    }

    // ---- rest alert ----

    /** Starts the reading time again: the rest alert shows after REST_INTERVAL_MS from now. */
    public void resetRestTimer() {
        Handler h = main();
        h.removeCallbacks(showRestAlert);
        h.postDelayed(showRestAlert, REST_INTERVAL_MS);
    }

    /** The music service has stopped with the app's task: no rest alert is due any more. */
    public void detachService(android.app.Service service) {
        main().removeCallbacks(showRestAlert);
    }

    private void cleanRestAlert() {
        post(EventType.CLEAN_REST_ALERT);
    }

    // ---- host ----

    public Login getLogin() {
        return login;
    }

    /** The host activity registers itself here when it is created. */
    public void setLogin(Login login) {
        this.login = login;
    }

    /** The window size. */
    public CGSize getScreenSize() {
        return CCDirector.sharedDirector().winSize();
    }

    /** How much the 1024x768 design is scaled to fit the window. */
    public float getScaleFactor() {
        CGSize s = getScreenSize();
        if (s.width <= 0 || s.height <= 0) {
            return 1f;
        }
        return Math.min(s.width / DESIGN_WIDTH, s.height / DESIGN_HEIGHT);
    }

    /**
     * The window position, in Android view coordinates (y down), of point p of node; window is the
     * window size. extra is left as it is.
     */
    public CGPoint convertToScreenPoint(CCNode node, CGSize window, CGPoint p, HashMap<String, CGSize> extra) {
        CGPoint world = node.convertToWorldSpace(p.x, p.y);
        return CGPoint.ccp(world.x, window.height - world.y);
    }

    /**
     * Shares text, a Bundle (from {@link #buildShareBundle}, or with the text to send under "share")
     * or a Bitmap through the system chooser.
     */
    public void share(Object content) {
        if (login == null || content == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        if (content instanceof Bitmap) {
            String uri = MediaStore.Images.Media.insertImage(login.getContentResolver(), (Bitmap) content,
                    "share", null);
            if (uri == null) {
                return;
            }
            send.setType("image/png");
            send.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        } else if (content instanceof Bundle) {
            Bundle b = (Bundle) content;
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, b.getString("name"));
            send.putExtra(Intent.EXTRA_TEXT, b.containsKey("share") ? b.getString("share") : b.getString("link"));
        } else {
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, String.valueOf(content));
        }
        isSharing = true;
        login.startActivity(Intent.createChooser(send, null));
    }

    /** What sharing book id says: its name ("name") and its page ("link"). */
    public static Bundle buildShareBundle(String bookId) {
        Bundle b = new Bundle();
        Contents c = DBRunner.shareInstance().getContentsByUid(bookId);
        b.putString("name", c == null ? bookId : c.getName());
        b.putString("link", new BackupUrlProvider().getUrl() + "brief?id=" + BackupUrlProvider.encode(bookId));
        return b;
    }

    @Override
    public String toString() {
        return "AppSession[" + loginData.account + (online ? ", online" : "") + "]";
    }
}
