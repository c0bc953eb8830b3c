/*
 * Builds the poem book-choice scene and opens the poem preview scene with a half-second right
 * slide when a book is picked. On entry it reads the session flag "read123", which the preview
 * scene raises after a finished reading: onEnter shows a guide while the flag is set, then
 * onEnterTransitionDidFinish clears it and hides the search bar.
 */
package tw.com.gardatro.layer.poem;


import j7.AppSession;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.transitions.CCSlideInRTransition;

import tw.com.gardatro.layer.ASBookChoiceLayer;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

/**
 * 詩詠本的booklist scene
 */
public class PoemLayer extends ASBookChoiceLayer {
	public PoemLayer() {
		super();
		trackerViewName = "Fun詩詞";
	}

	public static CCScene scene() {
		CCScene scene = CCScene.node();

		CCNode layer = new PoemLayer();
		layer.setTag(9527);
		// add layer as a child to scene
		scene.addChild(layer);

		// return the scene
		return scene;
	}
	
	public void fromPoemsViewActivity(){
		AppSession.getInstance().getLogin().showGuide(this, "poem");
		hideSearchBar();
		AppSession.getInstance().setActiveLayer(this);
	}

	/**
	 * The preview scene picks its book from the session's current book id when it is built.
	 */
	@Override
	protected void goBookPreviewLayer(ClickableSprite obj) {
		// Run the game with a slide in RTransition
		CCDirector.sharedDirector().replaceScene(
				CCSlideInRTransition.transition(0.5F, PoemPreviewLayer
						.scene()));
	}

	@Override
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();
		// The flag is cleared only after onEnter has already used it, so the guide shows on this
		// one entry and not on later ones.
		if (AppSession.getInstance().getBoolean("read123")){
			AppSession.getInstance().putBoolean("read123", Boolean.FALSE);
			hideSearchBar();
		}
	}

	@Override
	public void onEnter() {
		super.onEnter();
		if (AppSession.getInstance().getBoolean("read123"))
			AppSession.getInstance().getLogin().showGuide(this, categoryType.value());
		mBolInitSearchBar = true;
		setupTopCommonTools(this);
	}
}
