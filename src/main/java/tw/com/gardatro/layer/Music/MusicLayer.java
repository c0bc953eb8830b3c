/*
 * Music category screen built on the shared book-choice layer. scene() wraps a new instance in a
 * fresh scene, and tapping an entry asks the session's login object to play music instead of
 * opening a preview. On entry it shows the guide while the session flag "read123" is set. Once the
 * enter transition finishes, it clears that flag and hides the search bar, so later entries skip
 * the guide.
 */
package tw.com.gardatro.layer.Music;


import b8.Logger;
import j7.AppSession;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCNode;

import tw.com.gardatro.layer.ASBookChoiceLayer;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

public class MusicLayer extends ASBookChoiceLayer {
    public MusicLayer() {
        super();
        this.trackerViewName = "Fun音樂";
    }
    public static CCScene scene() {
        CCScene scene = CCScene.node();
        CCNode layer = new MusicLayer();
        // Tag 9527 is the same one the other category layers in this document give their layer, so
        // a lookup by that tag finds whichever of them is current.
        layer.setTag(9527);
        scene.addChild(layer);
        return scene;
    }

    public void fromMusicViewActivity() {
        AppSession.getInstance().setActiveLayer(this);
    }

    @Override
    protected void goBookPreviewLayer(ClickableSprite sprite) {
        // The tapped sprite is never inspected, so every selection, null included, ends in the
        // same playMusic call.
        AppSession appSession = AppSession.getInstance();
        appSession.getLogin().playMusic();
    }

    @Override
    public void onEnter() {
        super.onEnter();
        Logger.log("onMusicEnter");

        if (AppSession.getInstance().getBoolean("read123")) {
            AppSession.getInstance().getLogin().showGuide(this, categoryType.value());
        }
        mBolInitSearchBar = true;
        setupTopCommonTools(this);

    }

    @Override
    public void onEnterTransitionDidFinish() {
        super.onEnterTransitionDidFinish();
        // The flag is only cleared here, after the transition, so the showGuide check in onEnter
        // on this same entry still saw it as true.
        if (AppSession.getInstance().getBoolean("read123")) {
            AppSession.getInstance().putBoolean("read123", false);//only once
            hideSearchBar();
        }

    }
}
