/*
 * Book-choice screen whose book selection slides right to StudyLevelLayer instead of a story
 * preview. On entry, if the read123 flag set by StoryPreviewLayer is on, it shows the login guide
 * for its category.
 */
package tw.com.gardatro.layer.Study;


import j7.AppSession;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.transitions.CCSlideInRTransition;

import tw.com.gardatro.layer.ASBookChoiceLayer;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

public class StudyLayer extends ASBookChoiceLayer {
    public StudyLayer() {
		trackerViewName = "Fun學習";
	}
    
    public static CCScene scene() {
        CCScene scene = CCScene.node();
        CCNode layer = new StudyLayer();
        layer.setTag(9527);
        scene.addChild(layer);
        return scene;
    }
    
    @Override
    protected void goBookPreviewLayer(ClickableSprite cs) {
		CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, StudyLevelLayer.scene()));
	}
    
    @Override
	public void onEnter() {
		super.onEnter();
		
		if(AppSession.getInstance().getBoolean("read123")) {
			AppSession.getInstance().getLogin().showGuide(this, categoryType.value());
		}

		mBolInitSearchBar = true;
		setupTopCommonTools(this);
	}

	@Override
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();
		// The flag is cleared only after the entry transition, so onEnter has already shown the
		// guide; clearing it also hides the search bar once.
		if(AppSession.getInstance().getBoolean("read123")){
			AppSession.getInstance().putBoolean("read123", false);
			hideSearchBar();
		}
	}
}
