/*
 * Story category screen. Any tapped entry, whatever sprite is passed, replaces the running scene
 * with the story preview, sliding in from the right over 0.5 seconds. On entry it logs and checks
 * the session flag "read123", showing the guide while it is set, then builds the top tools with
 * the search bar flag on. Once the transition finishes, it clears the flag and hides the search
 * bar, so later entries skip the guide.
 */
package tw.com.gardatro.layer.Story;

import b8.Logger;
import j7.AppSession;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.transitions.CCSlideInRTransition;

import tw.com.gardatro.layer.ASBookChoiceLayer;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

public class StoryLayer extends ASBookChoiceLayer {

    public StoryLayer() {
        super();
        this.trackerViewName = "Fun故事";
    }
    /**
     * Wraps a new StoryLayer, tagged 9527 like the other category layers, in a fresh scene ready
     * for a transition or replaceScene.
     */
    public static CCScene scene() {
        CCScene scene = CCScene.node();
        CCNode layer = new StoryLayer();
        layer.setTag(9527);
        scene.addChild(layer);
        return scene;
    }

    public void fromStoryViewActivity() {
        AppSession.getInstance().setActiveLayer(this);
    }

    @Override
    protected void goBookPreviewLayer(ClickableSprite sprite) {
        CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, StoryPreviewLayer.scene()));
    }

    @Override
    public void onEnter() {
        super.onEnter();
        Logger.log("onenter="+AppSession.getInstance().getBoolean("read123"));
        if (AppSession.getInstance().getBoolean("read123")) {
            AppSession.getInstance().getLogin().showGuide(this, categoryType.value());
        }
        mBolInitSearchBar = true;
        setupTopCommonTools(this);
    }

    @Override
    public void onEnterTransitionDidFinish() {
        super.onEnterTransitionDidFinish();
        // The flag is cleared only after the transition, so the showGuide check in onEnter on this
        // entry still saw it set.
        if (AppSession.getInstance().getBoolean("read123")) {
            AppSession.getInstance().putBoolean("read123", false);//only once
            hideSearchBar();
        }

    }
}
