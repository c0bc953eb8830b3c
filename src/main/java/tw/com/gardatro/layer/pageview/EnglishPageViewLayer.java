/*
 * A study page view that leaves the book when the last page is passed. It slides back to the
 * previous scene, queues a BookFlowStep for the current book, marks the session as returning from
 * a page view, and releases the book.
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

public class EnglishPageViewLayer extends StudyPageViewLayer{

	public EnglishPageViewLayer() {
		super();
	}
	
	public static CCScene scene() {
		CCScene s = CCScene.node();
		CCNode l = new EnglishPageViewLayer();
		l.setTag(9527);
		s.addChild(l);
		return s;
	}
	
	
	protected boolean finishReading() {
		beforeExit();
		CCDirector
			.sharedDirector()
			.replaceScene( 
					CCSlideInLTransition.transition(0.5f, AppSession.getInstance().getPreviousScene()) );
			

		// The request is built from currentBookId before releaseBook runs.
		DownloadManager.enqueue(new FlowRequest(new BookFlowStep(AppSession.getInstance().currentBookId)));
		AppSession.getInstance().putBoolean("isFromPageView", true);
		AppSession.getInstance().releaseBook();
		// Returning true keeps clicks disabled while the scene changes.
		return true;
	}
	
	
}
