/*
 * Returns to the app's main scene when the back sprite is clicked. onClick replaces the director's
 * current scene with the session's main scene, which slides in from the left over half a second.
 */
package tw.com.gardatro.layer;

import android.view.MotionEvent;

import j7.AppSession;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.transitions.CCSlideInLTransition;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

final class BackClickListener implements ClickableSprite.ClickListener {

	@Override
	public void onCancel() {
		
	}

	@Override
	public boolean onTouch(ClickableSprite clickableSprite, MotionEvent motionEvent) {
		return true;
	}

	@Override
	public boolean onClick(ClickableSprite clickableSprite) {

		CCDirector.sharedDirector().replaceScene(
				CCSlideInLTransition.transition(0.5f, AppSession.getInstance()
						.getMainScene()));

		return true;
	}
}
