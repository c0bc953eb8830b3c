/*
 * Runs the splash screen: a logo, then a second logo with a progress bar and status text driven by
 * the session's loading events. onEnter registers the layer with AppSession and starts loading,
 * and handleEvent turns each SPLASH_PROGRESS value into a bar position and text. When the enter
 * transition ends, the logo fades in, switches image, shows the bar and text and fades in again.
 * doLoginCb then posts 3% and queues the app update step with this layer as its listener, and
 * onExit unregisters the layer.
 */
package tw.com.gardatro.layer;

import b8.Logger;

import j7.AppSession;

import java.util.Locale;

import n7.FlowRequest;

import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.actions.instant.CCCallFunCallable;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCProgressTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

import q7.DownloadManager;

import event.EventType;

public class SplashLayer extends ASRunScenesListener implements RunningObjectUIListener {

    CCSprite logo;
    CCProgressTimer progressBar;
    CCLabel loadingStatus;

    protected SplashLayer() {
        CGSize size = CCDirector.sharedDirector().winSize();

        CCTextureCache tc = CCTextureCache.sharedTextureCache();
        logo = CCSprite.sprite(tc.addImage("logo01.jpg"));
        logo.setPosition(size.width / 2, size.height / 2);
        addChild(logo);

        progressBar = CCProgressTimer.progress("total/loadingProgressBar.png");
        progressBar.setType(2);
        progressBar.setVisible(false);
        progressBar.setPosition(960, 350);
        // The bar and text are children of the logo, so their positions are in the logo's
        // coordinates and they move with it.
        logo.addChild(progressBar);

        loadingStatus = CCLabel.makeLabel("載入中...", "Arial", 30f);
        loadingStatus.setVisible(false);
        loadingStatus.setColor(ccColor3B.ccBLACK);
        loadingStatus.setPosition(960, 390);
        logo.addChild(loadingStatus);
    }

    /**
     * The layer itself is passed as the update step's listener, so update notices reach it through
     * the RunningObjectUIListener interface.
     */
    CCCallFunCallable.CCCallFuncCallableCallback doLoginCb = () -> {
        handleEvent(EventType.SPLASH_PROGRESS, 3f);

        // Check for an app update in the background
        DownloadManager.enqueue(new FlowRequest(new AppUpdateStep(this)));
    };

    public static CCScene scene() {
        CCScene scene = CCScene.node();
        SplashLayer layer = new SplashLayer();
        layer.setTag(9527);
        scene.addChild(layer);
        return scene;
    }

    @Override
    public void handleEvent(Object source, Object... args) {
        Logger.debug("onStepException...handleEvent");
        if (source == EventType.SPLASH_PROGRESS) {
            // args[0] must be a boxed Float; any other type throws on this cast.
            float percent = (float) args[0];
            Logger.debug("loading percent:" + percent);
            // A negative value marks a failed load: the text changes and the bar keeps its last
            // position.
            if (percent < 0)
                loadingStatus.setString("載入失敗...");
            else {
                // Zero duration moves the bar at once. The format rounds to a whole number and
                // appends a percent sign, so 3f shows as ...3%.
                CCProgressTo act = CCProgressTo.action(0, percent);
                progressBar.runAction(act);
                loadingStatus.setString(
                        String.format(Locale.CHINESE, "載入中...%1$.0f%%", percent));
            }
        }

    }

    @Override
    public void onEnter() {
        super.onEnter();
        // Registered before startLoading so that progress events raised by the load reach this
        // layer.
        AppSession.getInstance().addListener(this);
        AppSession.getInstance().startLoading();
    }

    @Override
    public void onEnterTransitionDidFinish() {
        super.onEnterTransitionDidFinish();

        CCFadeIn fadeIn = CCFadeIn.action(1.0f);
        CCSequence sequence = CCSequence.actions(
                fadeIn,
                CCCallFunCallable.action(() -> {
                    CCTextureCache tc = CCTextureCache.sharedTextureCache();
                    logo.setTexture(tc.addImage("logo02.jpg"));
                    progressBar.setVisible(true);
                    loadingStatus.setVisible(true);
                }),
                fadeIn,
                CCCallFunCallable.action(doLoginCb)
        );
        logo.runAction(sequence);
    }

    @Override
    public void onExit() {
        super.onExit();
        // Unregistering stops the session from calling handleEvent on a layer that has left the
        // screen.
        AppSession.getInstance().removeListener(this);
    }
}
