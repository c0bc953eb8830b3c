/*
 * Back-sprite listener: a touch unmutes sound if it is muted, resets the login views, slides left
 * to the main scene and clears the session's current layer; both touch and click return true.
 */
package tw.com.gardatro.layer.Magazine;

import android.view.MotionEvent;

import j7.AppSession;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.transitions.CCSlideInLTransition;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

final class BackClickListener implements ClickableSprite.ClickListener {
	
	@Override
	public boolean onClick(ClickableSprite sprite) {
		return true;
	}

	@Override
	public boolean onTouch(ClickableSprite sprite, MotionEvent event) {
		if(SoundEngine.sharedEngine().isMute()){
			SoundEngine.sharedEngine().unmute();
		}
		AppSession.getInstance();
		AppSession.getInstance().getLogin().resetViews();
		// The main scene comes from AppSession, so this listener holds no state of its own.
		CCDirector.sharedDirector().replaceScene(CCSlideInLTransition.transition(0.5f, AppSession.getInstance().getMainScene()));
		AppSession.getInstance().clearCurrentLayer();
		return true;
	}

	@Override
	public void onCancel() {

	}
}
