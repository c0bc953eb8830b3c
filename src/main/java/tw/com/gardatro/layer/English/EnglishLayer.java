/*
 * A book-choice screen whose book pick always slides in the level scene from the right over half a
 * second, whichever sprite was chosen. While the session flag "read123" is set, entering shows the
 * login guide for this category. Once the entry transition ends, the flag is cleared and the
 * search bar hidden.
 */
package tw.com.gardatro.layer.English;


import j7.AppSession;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.transitions.CCSlideInRTransition;

import tw.com.gardatro.layer.ASBookChoiceLayer;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

public class EnglishLayer extends ASBookChoiceLayer 
{
    public EnglishLayer() 
    {
        super();
        trackerViewName = "Fun英文";
    }

    @Override
    protected void goBookPreviewLayer(ClickableSprite sprite) {
        CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, EnglishLevelLayer.scene()));
    }

    // returns a Scene that contains the EnglishLayer as the only child
    public static CCScene scene() 
    {
        CCScene scene = CCScene.node();
    	CCNode layer = new EnglishLayer();
        layer.setTag(9527);
        scene.addChild(layer);
        return scene;
    }

    @Override
    public void onEnter() {
        super.onEnter();
        if(AppSession.getInstance().getBoolean("read123"))
        {
            AppSession.getInstance().getLogin().showGuide(this, categoryType.value());
        }
        mBolInitSearchBar = true;
        // Runs after the search-bar flag is set so the top tools are built with a search bar.
        setupTopCommonTools(this);
    }

    @Override
    public void onEnterTransitionDidFinish() {
        super.onEnterTransitionDidFinish();
        if(AppSession.getInstance().getBoolean("read123"))
        {
            // The flag is read in onEnter first, so it is cleared only here; later entries skip
            // the guide until it is set again.
            AppSession.getInstance().putBoolean("read123", false);
            hideSearchBar();
        }
    }
}
