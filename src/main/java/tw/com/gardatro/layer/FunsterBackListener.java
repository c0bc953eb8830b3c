/*
 * Back-button listener for the character screen: a click slides the session's main scene in from
 * the left over half a second, touch only returns true and cancel does nothing.
 */
package tw.com.gardatro.layer;

import android.view.MotionEvent;

import j7.AppSession;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.transitions.CCSlideInLTransition;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

final class FunsterBackListener implements ClickableSprite.ClickListener {
	@Override
	public boolean onTouch(final ClickableSprite target, final MotionEvent event) {
		return true;
	}

	@Override
	public boolean onClick(final ClickableSprite target) {
		CCDirector.sharedDirector().replaceScene(CCSlideInLTransition.transition(0.5f, AppSession.getInstance().getMainScene()));
		return true;
	}

	@Override
	public void onCancel() {

	}
}
