// Stand-in for the cocos2d-android engine (no registry serves it): the director, written from the
// app's calls. No GL: a host activity attaches a CCGLSurfaceView with attachInView(view); its size is
// the window size, its touches go to CCTouchDispatcher, and frames (scene switches, actions, timers)
// are posted to the main looper while anything needs them. As on a GL surface, the scenes' code
// (frames and touches) runs on the engine's own thread, not the UI thread; the main thread hands
// each frame or touch to it and waits, so the two never run at once.
package org.cocos2d.nodes;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.actions.CCScheduler;
import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCScene;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.transitions.CCTransitionScene;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCDirector {
    /** The host activity: set by attachInView from the view's context. */
    public static Activity theApp;
    /** No GL context in this stand-in: a GL that does nothing (reads give 0, false or null). */
    public static GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class, GL11ExtensionPack.class}, CCDirector::inertGlCall);

    private static final long FRAME_MS = 1000 / 60;
    private static CCDirector shared;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CCGLSurfaceView openGLView;
    private CCScene runningScene;
    private CCScene nextScene;
    private boolean paused;
    private boolean framePosted;
    private long lastFrameTime = -1;

    private final Runnable frame = this::drawFrame;
    private final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "GLThread");
        t.setDaemon(true);
        return t;
    });

    private static Object inertGlCall(Object proxy, Method method, Object[] args) {
        Class<?> type = method.getReturnType();
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return "inert GL";
            }
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == float.class) {
            return 0f;
        }
        return null;
    }

    public static CCDirector sharedDirector() {
        if (shared == null) {
            shared = new CCDirector();
        }
        return shared;
    }

    // ---- host ----

    /** Makes view the engine's surface: its size is winSize(), its touches reach the dispatcher. */
    public void attachInView(CCGLSurfaceView view) {
        openGLView = view;
        if (view.getContext() instanceof Activity) {
            theApp = (Activity) view.getContext();
        }
        view.setOnTouchListener((v, event) -> onGlThread(() -> CCTouchDispatcher.sharedDispatcher().dispatch(event)));
    }

    /** Runs work on the engine's thread and waits for it; what it throws is thrown here. */
    private <T> T onGlThread(Callable<T> work) {
        try {
            return glThread.submit(work).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        }
    }

    public CCGLSurfaceView getOpenGLView() {
        return openGLView;
    }

    /** Runs event on the engine's thread after the work handed to it before. */
    public void queueEvent(Runnable event) {
        glThread.execute(event);
    }

    public Activity getActivity() {
        return theApp;
    }

    /** Stops frames: actions and timers stand still until resume(). */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        lastFrameTime = -1;
        requestFrame();
    }

    /** Leaves the running scene and detaches the view. */
    public void end() {
        if (runningScene != null) {
            runningScene.onExit();
            runningScene.cleanup();
        }
        runningScene = null;
        nextScene = null;
        handler.removeCallbacks(frame);
        framePosted = false;
        // the next host starts it afresh, not paused as this one left it
        paused = false;
        CCTouchDispatcher.sharedDispatcher().removeAllDelegates();
        CCActionManager.sharedManager().removeAllActions();
        CCScheduler.sharedScheduler().removeAll();
        if (openGLView != null) {
            openGLView.setOnTouchListener(null);
        }
        openGLView = null;
    }

    // ---- sizes ----

    /** The attached view's size in pixels; the display's before the view is laid out. */
    public CGSize winSize() {
        if (openGLView != null && openGLView.getWidth() > 0 && openGLView.getHeight() > 0) {
            return CGSize.make(openGLView.getWidth(), openGLView.getHeight());
        }
        return displaySize();
    }

    /** The display's size in pixels, or zero without a host activity. */
    public CGSize displaySize() {
        if (openGLView != null && openGLView.getWidth() > 0 && openGLView.getHeight() > 0) {
            return CGSize.make(openGLView.getWidth(), openGLView.getHeight());
        }
        if (theApp == null) {
            return CGSize.zero();
        }
        DisplayMetrics m = theApp.getResources().getDisplayMetrics();
        return CGSize.make(m.widthPixels, m.heightPixels);
    }

    /** View coordinates (y down) to engine coordinates (y up). */
    public CGPoint convertToGL(CGPoint ui) {
        return CGPoint.make(ui.x, winSize().height - ui.y);
    }

    /** Engine coordinates (y up) to view coordinates (y down). */
    public CGPoint convertToUI(CGPoint gl) {
        return CGPoint.make(gl.x, winSize().height - gl.y);
    }

    // ---- scenes ----

    public CCScene getRunningScene() {
        return runningScene;
    }

    public void runWithScene(CCScene scene) {
        replaceScene(scene);
    }

    /** The scene takes over on the next frame; a transition ends in its incoming scene. */
    public void replaceScene(CCScene scene) {
        nextScene = scene;
        requestFrame();
    }

    /** Called by a transition when it ends: its incoming scene runs on. */
    public void finishTransition(CCTransitionScene transition, CCScene inScene) {
        if (runningScene == transition) {
            runningScene = inScene;
        }
    }

    private void setNextScene() {
        CCScene old = runningScene;
        CCScene next = nextScene;
        nextScene = null;
        if (next instanceof CCTransitionScene) {
            CCTransitionScene t = (CCTransitionScene) next;
            t.setOutScene(old);
            runningScene = t;
            t.onEnter();
            t.onEnterTransitionDidFinish();
            return;
        }
        if (old != null) {
            old.onExit();
            old.cleanup();
        }
        runningScene = next;
        next.onEnter();
        next.onEnterTransitionDidFinish();
    }

    // ---- frames ----

    /** Posts a frame to the main looper unless one is pending. */
    public void requestFrame() {
        if (!framePosted && !paused) {
            framePosted = true;
            handler.post(frame);
        }
    }

    private void drawFrame() {
        framePosted = false;
        if (!paused) {
            onGlThread(() -> {
                nextFrame();
                return null;
            });
        }
    }

    private void nextFrame() {
        long now = SystemClock.uptimeMillis();
        float dt = lastFrameTime < 0 ? 0 : (now - lastFrameTime) / 1000f;
        lastFrameTime = now;
        if (nextScene != null) {
            setNextScene();
        }
        CCScheduler.sharedScheduler().tick(dt);
        CCActionManager.sharedManager().tick(dt);
        if (nextScene != null) {
            requestFrame();
        } else if (CCScheduler.sharedScheduler().hasActiveTimers()
                || CCActionManager.sharedManager().hasActiveActions()) {
            framePosted = true;
            handler.postDelayed(frame, FRAME_MS);
        } else {
            lastFrameTime = -1;
        }
    }
}
