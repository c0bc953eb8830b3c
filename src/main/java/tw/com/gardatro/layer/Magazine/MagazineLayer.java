/*
 * Magazine book-choice screen. Choosing a book slides right to the magazine preview. When the
 * "read123" session flag is set, entering shows the category guide, and the flag is cleared with
 * the search bar hidden once the transition ends.
 */
package tw.com.gardatro.layer.Magazine;


import j7.AppSession;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.transitions.CCSlideInRTransition;

import tw.com.gardatro.layer.ASBookChoiceLayer;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

public class MagazineLayer extends ASBookChoiceLayer {

	
	/**
	 * 取得場景
	 */
	public static CCScene scene() {
		CCScene scene = CCScene.node();
		CCNode layer = new MagazineLayer();
		layer.setTag(9527);
		scene.addChild(layer);
		return scene;
	}

	
	public MagazineLayer(){
		super();
		this.trackerViewName="Fun刊物";
	}

	public void fromMagazineViewActivity() {
		AppSession.getInstance();
		AppSession.getInstance().getLogin().showGuide(this, "magazine");
		this.hideSearchBar();
		AppSession.getInstance().setActiveLayer(this);
	}
	/**
	 * 到內頁
	 */
	@Override
	protected void goBookPreviewLayer(ClickableSprite book) {
		// The preview picks its book from AppSession's current book id, not from the sprite passed
		// in.
		CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, MagazinePreviewLayer.scene()));
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		if (AppSession.getInstance().getBoolean("read123")){
			AppSession.getInstance().getLogin().showGuide(this, categoryType.value());
		}
		mBolInitSearchBar = true;
		setupTopCommonTools(this);
	}
	
	
	@Override
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();
		// Clearing the flag here means the guide is shown for this entry only.
		if (AppSession.getInstance().getBoolean("read123")){
			AppSession.getInstance().putBoolean("read123", false);
			this.hideSearchBar();
		}
	}

}
