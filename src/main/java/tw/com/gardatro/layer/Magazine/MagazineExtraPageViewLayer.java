/*
 * Page view for extra magazine pages. On pages of type "draw" it lays a paint sprite and a study
 * toolbar over the child tagged 1005001, and the toolbar's show and hide callbacks turn painting
 * touches on and off. A scheduled callback hides the back button ten seconds after entry, or ten
 * seconds after it is shown again. Finishing or going back both clear the current layer and slide
 * left to the main scene. Finishing also cancels downloads and queues a book flow step for the
 * current book.
 */
package tw.com.gardatro.layer.Magazine;

import j7.AppSession;

import n7.FlowRequest;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.transitions.CCSlideInLTransition;

import q7.DownloadManager;

import tw.com.gardatro.flow.step.BookFlowStep;
import tw.com.gardatro.layer.ToolBar.ASStudyToolBarHandler;
import tw.com.gardatro.layer.ToolBar.ASStudyToolbar;
import tw.com.gardatro.layer.TouchPaintSprite;
import tw.com.gardatro.layer.pageview.PageViewLayer;

public class MagazineExtraPageViewLayer extends PageViewLayer implements ASStudyToolBarHandler {

	public static CCScene scene() {
		CCScene scene = CCScene.node();
		CCNode layer = new MagazineExtraPageViewLayer();
		layer.setTag(9527);
		scene.addChild(layer);
		return scene;
	}

	private TouchPaintSprite mTouchPaintSprite = null;

	public static final int STUDY_PAGE_VIEW_TOUCH_SPRITE = 2310001;
	
	@Override
	public void onBackButtonVisible() {
		this.mGoBack.setVisible(true);
		// Unscheduling before scheduling restarts the ten-second countdown from this call.
		this.unschedule(backInvisiableCb2);
		this.schedule(backInvisiableCb2, 10);
	}
	
	@Override
	protected boolean finishReading() {
		beforeExit();
		AppSession.getInstance().clearCurrentLayer();
		CCDirector.sharedDirector().replaceScene(CCSlideInLTransition.transition(0.5f, AppSession.getInstance().getMainScene()));
		DownloadManager.cancelAll();
		DownloadManager.enqueue(new FlowRequest(new BookFlowStep(AppSession.getInstance().currentBookId)));
		return true;
	}

	@Override
	public void goPreviousLayer() {
		super.goPreviousLayer();
		AppSession.getInstance().clearCurrentLayer();
		CCDirector.sharedDirector().replaceScene(CCSlideInLTransition.transition(0.5f, AppSession.getInstance().getMainScene()));
	}

	// hides the back button again after it has been shown for a while
	UpdateCallback backInvisiableCb2 = new UpdateCallback(){
		@Override
		public void update(float delta) {
			// Unscheduling inside the callback makes it fire once per schedule.
			unschedule(backInvisiableCb2);
			mGoBack.setVisible(false);
		}
	};	
	@Override
	public void onEnter() {
		super.onEnter();
		if("draw".equals(this.page.getType())){
			CCNode drawing = this.getChildByTag(1005001);
			
			mTouchPaintSprite = new TouchPaintSprite("total/transparentBackground1024x768.png");
			// Painting starts disabled; onToolBarShow enables it.
			mTouchPaintSprite.setTouchEnabled(false);
			mTouchPaintSprite.setPosition(512, 384);
			drawing.addChild(mTouchPaintSprite, STUDY_PAGE_VIEW_TOUCH_SPRITE);
			mTouchPaintSprite.setColor(200f, 0f, 0f, 255f);
			mTouchPaintSprite.loadLines(page);
			
			ASStudyToolbar toolbar = new ASStudyToolbar(false, this.mTouchPaintSprite);
			toolbar.setHandler(this);
			toolbar.setPosition(512, -10);
			drawing.addChild(toolbar, 9999998);
		}
		this.schedule(backInvisiableCb2, 10);
	}

	@Override
	public void onToolBarHide() {
		// The toolbar calling this is only created on draw pages, which are the same pages where
		// mTouchPaintSprite is created.
		mTouchPaintSprite.setTouchEnabled(false);
	}

	@Override
	public void onToolBarShow() {
		mTouchPaintSprite.setTouchEnabled(true);
	}

}
