/*
 * A page view that ends reading without queuing any flow step: finishing releases the book and
 * slides back to the previous scene. Going back first runs the base exit steps, which stop the
 * actions and queue a BookFlowStep. It then flags the session, releases the book and slides back
 * the same way.
 */
package tw.com.gardatro.layer.pageview;

import j7.AppSession;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.transitions.CCSlideInLTransition;

public class MagExtraPageViewLayer extends PageViewLayer{

	public MagExtraPageViewLayer() {
		super();
	}
	
	public static CCScene scene(){
		CCScene s = CCScene.node();
		CCNode l = new MagExtraPageViewLayer();
		l.setTag(9527);
		s.addChild(l);
		return s;
	}
	
	protected boolean finishReading() {
		beforeExit();
		// Here the book is released before the scene change, unlike in goPreviousLayer.
		AppSession.getInstance().releaseBook();
		CCDirector
			.sharedDirector()
			.replaceScene( 
					CCSlideInLTransition.transition(0.5f, AppSession.getInstance().getPreviousScene()) );
			

		return true;
	}
	
	public void goPreviousLayer() {
		super.goPreviousLayer();
		AppSession.getInstance().putBoolean("isFromPageView", true);
		AppSession.getInstance().releaseBook();
		CCDirector
			.sharedDirector()
			.replaceScene(
					CCSlideInLTransition.transition(0.5f, AppSession.getInstance().getPreviousScene()) );
	}
}
