package tw.com.gardatro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.ccColor4B;

import java.io.File;
import java.lang.reflect.Method;

import account.BackupUrlProvider;
import b8.NetworkUtil;
import event.EventType;
import j7.AppSession;
import j7.LanguageSettings;
import s7.StepContext;
import token.LoginToken;
import tw.com.gardatro.android.login.LoginView;
import tw.com.gardatro.layer.RunningObjectUIListener;
import tw.com.gardatro.layer.SplashLayer;
import tw.com.gardatro.pdfImpl.PdfViewer;
import tw.com.gardatro.utilities.cocos2d.SFAndroidViewSprite;

/**
 * The reading app's activity: it hosts the engine (its surface, with Android views laid over it),
 * starts with the splash scene, and gives the scenes dialogs, the login form and the player and
 * reader screens.
 */
public class Login extends Activity {

    public static final String TAG = "Login";

    /** A sign-in handed to the app when it starts (intent extra "token"); the lobby runs it once. */
    public static LoginToken pendingLogin;

    /** How the next scan sign-in is meant: at home, or at a reading venue. */
    public enum LoginType {
        normal_login, watch_login, location_login
    }

    public LoginType loginType = LoginType.normal_login;

    private FrameLayout overlay;
    private CCGLSurfaceView surface;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSession.getInstance().setLogin(this);
        String token = getIntent().getStringExtra("token");
        if (token != null) {
            pendingLogin = new LoginToken(token, "");
        }
        FrameLayout root = new FrameLayout(this);
        surface = new CCGLSurfaceView(this);
        root.addView(surface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        overlay = new FrameLayout(this);
        root.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        CCDirector.sharedDirector().attachInView(surface);
        CCDirector.sharedDirector().runWithScene(SplashLayer.scene());
        LanguageSettings.getInstance().playBgMusic(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppSession.getInstance().isSharing = false;
        CCDirector.sharedDirector().resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CCDirector.sharedDirector().pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgress();
        if (AppSession.getInstance().getLogin() == this) {
            CCDirector.sharedDirector().end();
            AppSession.getInstance().setLogin(null);
        }
    }

    /**
     * A player or reader screen returned (extra "isFromView", e.g. "MusicViewActivity"): the
     * running layer hears of it through its from&lt;isFromView&gt;() method, if it has one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String from = data == null ? null : data.getStringExtra("isFromView");
        CCScene scene = CCDirector.sharedDirector().getRunningScene();
        CCNode layer = scene == null ? null : scene.getChildByTag(9527);
        if (from == null || from.isEmpty() || layer == null) {
            return;
        }
        try {
            Method m = layer.getClass().getMethod("from" + Character.toUpperCase(from.charAt(0)) + from.substring(1));
            m.invoke(layer);
        } catch (NoSuchMethodException e) {
            // this layer has nothing to do on that return
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- views over the engine (the scenes call from the engine's thread: done on the UI thread) ----

    public void addSubview(View view) {
        runOnUiThread(() -> {
            if (view.getParent() == null) {
                overlay.addView(view);
            }
        });
    }

    public void cleanSubview(View view) {
        runOnUiThread(() -> overlay.removeView(view));
    }

    /** Takes every view off the engine and the keyboard away, before the scene changes. */
    public void resetViews() {
        runOnUiThread(() -> {
            hideSoftInput();
            overlay.removeAllViews();
        });
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && overlay != null) {
            imm.hideSoftInputFromWindow(overlay.getWindowToken(), 0);
        }
    }

    /** The shelf added a book: a search typed before is done with. */
    public void onShelfItemAdded() {
        hideSoftInput();
    }

    /** The shelf turned a page: a search typed before is done with. */
    public void onPageTurned() {
        hideSoftInput();
    }

    // ---- dialogs ----

    public void showDialog(String title, String message, String positive, DialogInterface.OnClickListener onPositive,
                           String negative, DialogInterface.OnClickListener onNegative) {
        runOnUiThread(() -> {
            AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(title).setMessage(message);
            if (positive != null) {
                b.setPositiveButton(positive, onPositive);
            }
            if (negative != null) {
                b.setNegativeButton(negative, onNegative);
            }
            b.show();
        });
    }

    public void showMessage(String message) {
        showDialog(null, message, "確定", null, null, null);
    }

    public void showToast(String message) {
        runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
    }

    public void showProgress(String message) {
        runOnUiThread(() -> {
            hideProgress();
            progress = ProgressDialog.show(this, null, message, true, false);
        });
    }

    public void showProgress() {
        showProgress(null);
    }

    public void hideProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    /** Says that what was asked needs the network. */
    public void showNotAvailable() {
        showMessage("叮咚提醒您此操作需要網路連線喔！請開啟手機/平板的3G或Wi-Fi網路連線吧！");
    }

    // ---- sign-in ----

    /**
     * Lays the login form over the scene, after what the main thread does now (a lobby entering
     * clears the queue of web API work; the form's library list is queued after that).
     */
    public void showLogin() {
        new Handler(getMainLooper()).post(() -> {
            resetViews();
            LoginView form = new LoginView(this);
            form.setCloseOnClickListener(v -> cleanSubview(form));
            addSubview(form);
        });
    }

    /** The QR-code sign-in: no scanner here, so the login form signs in as loginType says. */
    public void showScanLogin() {
        showLogin();
    }

    /** Signed in offline and the network is back: signs in again, online. */
    public void checkSession() {
        AppSession session = AppSession.getInstance();
        if (!session.isOnlineMode() && !session.loginData.account.isEmpty() && NetworkUtil.isConnected(this)) {
            session.login(null);
        }
    }

    /** Nobody signed in: the login form shows. */
    public void checkLogin() {
        if (AppSession.getInstance().loginData.account.isEmpty()) {
            showLogin();
        }
    }

    public void loginWith(LoginToken token) {
        AppSession.getInstance().login(token);
    }

    /** A book was chosen to read: the views over the scene go, and without an account the form shows. */
    public void onBookSelected() {
        resetViews();
        checkLogin();
    }

    public String getVersionName() {
        try {
            String v = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return v == null ? "" : v;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // ---- screens ----

    /** Opens the web page that sells books, from the account's sign-in, over the running scene. */
    public void openPayPage() {
        CCScene scene = CCDirector.sharedDirector().getRunningScene();
        CCNode layer = scene == null ? null : scene.getChildByTag(9527);
        if (layer == null || BackupUrlProvider.buyUrl.isEmpty()) {
            return;
        }
        SFAndroidViewSprite web = new SFAndroidViewSprite(ccColor4B.ccc4(0, 0, 0, 0),
                AppSession.getInstance().getScreenSize());
        web.addWebView(BackupUrlProvider.buyUrl);
        layer.addChild(web);
    }

    /** Opens a book file (PDF) of a category in the reader screen. */
    public void openBook(File file, String category) {
        Intent i = new Intent(this, PdfViewer.class);
        i.putExtra("Name", file);
        i.putExtra("Category_type", category);
        startActivityForResult(i, 1);
    }

    /** Plays a media file or stream in the video screen. */
    public void openFile(String path) {
        Intent i = new Intent(this, VideoViewActivity.class);
        i.putExtra("path", path);
        i.putExtra("boolean_isClickFinalBoatCar", AppSession.getInstance().getBoolean("isClickFinalBoatCar"));
        startActivityForResult(i, 2);
    }

    /** Plays the preview clip of a book. */
    public void openPreview(String previewId) {
        openFile(StepContext.url("preview?id=" + BackupUrlProvider.encode(previewId)));
    }

    /** Opens the music screen for the session's current book. */
    public void playMusic() {
        startActivityForResult(new Intent(this, MusicViewActivity.class), 3);
    }

    /** Opens the movie screen for the session's current book. */
    public void playMovie() {
        startActivityForResult(new Intent(this, MovieViewActivity.class), 4);
    }

    public void stopMusic() {
        SoundEngine.sharedEngine().stopSound();
    }

    /** A shelf of a category is shown again after reading: it reloads, to show what changed. */
    public void showGuide(CCLayer layer, String category) {
        if (layer instanceof RunningObjectUIListener) {
            ((RunningObjectUIListener) layer).handleEvent(EventType.BOOKCASE_RELOAD);
        }
    }
}
