/*
 * Category screen whose selections branch on a category id. The id "story" slides the story
 * preview scene in from the right over 0.5 seconds, and any other id replaces the scene with the
 * session's main scene. A null sprite means the scene itself was tapped, and the id then comes
 * from the session string "open_cateType"; otherwise it comes from the sprite's "category_id"
 * addition. Entering sets the session flag "fromOpen711", shows the guide while "read123" is set,
 * builds the top tools and hides the menu. The transition-finished callback clears "read123" and
 * hides the search bar.
 */
package tw.com.gardatro.layer.Open711;


import j7.AppSession;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.transitions.CCSlideInRTransition;

import tw.com.gardatro.layer.ASBookChoiceLayer;
import tw.com.gardatro.layer.Story.StoryPreviewLayer;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

public class Open711Layer extends ASBookChoiceLayer {
    public Open711Layer() {
        super();
        this.trackerViewName = "Open!快樂星球";
    }
    public static CCScene scene() {
        CCScene scene = CCScene.node();
        CCNode layer = new Open711Layer();
        layer.setTag(9527);
        scene.addChild(layer);
        return scene;
    }

    public void fromOpen711_MovieLayerActivity() {
        AppSession.getInstance().setActiveLayer(this);
    }
    /**
     * Holds the most recent category id picked in goBookPreviewLayer, from either the session or
     * the tapped sprite.
     */
    String bookCategoryid;
    @Override
    protected void goBookPreviewLayer(ClickableSprite sprite) {
        if (null == sprite) {
            //scene self click
            bookCategoryid = (String)AppSession.getInstance().getString("open_cateType");// news/story...
            // Example: "story" opens StoryPreviewLayer, while "news" or any other value returns to
            // the main scene.
            if (bookCategoryid.equals("story")) {
                CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, StoryPreviewLayer.scene()));
            }
            else {
                AppSession appSession = AppSession.getInstance();
                CCDirector.sharedDirector().replaceScene(appSession.getMainScene());
            }
        }
        else {
            Object ret = null;
            ret = sprite.getAddition().get("category_id");
            // A sprite whose additions have no "category_id" entry gives null here, and the tap
            // then changes no scene.
            if (null != ret) {
                String cate_id = (String) ret;
                bookCategoryid = cate_id;
                if (cate_id.equals("story")) {
                    CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, StoryPreviewLayer.scene()));
                } else {
                    AppSession appSession = AppSession.getInstance();
                    CCDirector.sharedDirector().replaceScene(appSession.getMainScene());
                }
            }
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();

        AppSession.getInstance().putBoolean("fromOpen711", true);
        if (AppSession.getInstance().getBoolean("read123")) {
            AppSession.getInstance().getLogin().showGuide(this, categoryType.value());
        }
        mBolInitSearchBar = true;
        setupTopCommonTools(this);

        // The menu is hidden last, after the shared top tools have been set up.
        setMenuVisible(false);
    }

    @Override
    public void onEnterTransitionDidFinish() {
        super.onEnterTransitionDidFinish();
        // Clearing happens only after the transition, so the guide check in onEnter still saw the
        // flag during this entry.
        if (AppSession.getInstance().getBoolean("read123")) {
            AppSession.getInstance().putBoolean("read123", false);//only once
            hideSearchBar();
        }

    }
}
