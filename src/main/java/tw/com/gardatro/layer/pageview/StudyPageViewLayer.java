/*
 * Runs the page view for a study book, where pages of type "draw" get a paint sprite loaded with
 * the page's lines and a study toolbar bound to it. Toolbar show and hide switch touch painting on
 * and off. Leaving, either by finishing or by going back, slides the previous scene in, sets
 * isFromPageView and releases the session book.
 */
package tw.com.gardatro.layer.pageview;

import j7.AppSession;

import n7.FlowRequest;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.transitions.CCSlideInLTransition;

import q7.DownloadManager;

import tw.com.gardatro.flow.step.BookFlowStep;
import tw.com.gardatro.layer.ToolBar.ASStudyToolbar;
import tw.com.gardatro.layer.ToolBar.ASToolbarHandler;
import tw.com.gardatro.layer.TouchPaintSprite;

import v7.Book;
import v7.Page;

public class StudyPageViewLayer extends PageViewLayer implements ASToolbarHandler {
	/**
	 * Z order used for the paint sprite inside the background node.
	 */
	public static final int STUDY_PAGE_VIEW_TOUCH_SPRITE = 2310001;
	private TouchPaintSprite mTouchPaintSprite = null;

	public StudyPageViewLayer() {
		super();
	}

	public static CCScene scene() {
		CCScene scene = CCScene.node();

		CCNode node = new StudyPageViewLayer();
		
		node.setTag(9527);

		// add layer as a child to scene
		scene.addChild(node);
		// return the scene
		return scene;
	}

	@Override
	protected boolean finishReading() {
		beforeExit();
		// Get root scene
		CCDirector.sharedDirector().replaceScene(
				CCSlideInLTransition.transition(0.5f,
						AppSession.getInstance().getPreviousScene()));
		DownloadManager.enqueue(
				new FlowRequest(new BookFlowStep(AppSession.getInstance().currentBookId)));
		AppSession.getInstance().putBoolean("isFromPageView", true);
		// The session book is released after the transition and flow request have been set up.
		AppSession.getInstance().releaseBook();
		return true;

	}

	@Override
	public void goPreviousLayer() {
		super.goPreviousLayer();
		AppSession.getInstance().getBook();
		AppSession.getInstance().putBoolean("isFromPageView", true);
		CCDirector.sharedDirector().replaceScene(
				CCSlideInLTransition.transition(0.5f,
						AppSession.getInstance().getPreviousScene()));
		// As in finishReading, the book is released only after the previous scene has been
		// requested.
		AppSession.getInstance().releaseBook();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		
		final Book book = AppSession.getInstance().getBook();
		final Page page = book.getPage(book.getCurrentPageIndex());
		// Only pages whose type equals "draw" get a paint sprite and toolbar. On other pages
		// mTouchPaintSprite stays null.
		final String tag = page.getType();
		if ("draw".equals(tag)) {
			// background node of the page view
			final CCNode node = this.getChildByTag(1005001);
	
			mTouchPaintSprite = new TouchPaintSprite("total/transparentBackground1024x768.png");
			// Painting starts disabled and is enabled when the toolbar is shown.
			mTouchPaintSprite.setTouchEnabled(false);
			mTouchPaintSprite.setPosition(512, 384);
			node.addChild(mTouchPaintSprite, STUDY_PAGE_VIEW_TOUCH_SPRITE);
			mTouchPaintSprite.setColor(200.0f, 0.0f, 0.0f, 255.0f);
			
			// The page's stored lines are loaded onto the paint sprite.
			mTouchPaintSprite.loadLines(page);
			
			ASStudyToolbar toolbar = new ASStudyToolbar(false, mTouchPaintSprite);
			toolbar.setHandler(this);
			toolbar.setPosition(512, -10);
			node.addChild(toolbar, 9999998);
		}		
		
		this.schedule(backInvisiableCb,10.0f);
	}

	@Override
	public void onToolBarShow() {
		// The study toolbar that sends this callback is created in onEnter together with
		// mTouchPaintSprite.
		mTouchPaintSprite.setTouchEnabled(true);
	}

	@Override
	public void onToolBarHide() {
		mTouchPaintSprite.setTouchEnabled(false);
	}

	@Override
	public void onBackButtonVisible() {
		mGoBack.setVisible(true);
		// Unschedule then schedule restarts the 10-second backInvisiableCb interval.
		this.unschedule(backInvisiableCb);
		this.schedule(backInvisiableCb,10.0f);
	}
}
