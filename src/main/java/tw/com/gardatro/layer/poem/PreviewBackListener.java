/*
 * Back-button handler for the poem preview: on touch it unmutes sound if it is muted, slides back
 * in from the left to the session's previous scene and clears the session's current layer.
 */
package tw.com.gardatro.layer.poem;

import android.view.MotionEvent;

import j7.AppSession;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.transitions.CCSlideInLTransition;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

/**
 * 回到上一個scene
 */
final class PreviewBackListener implements ClickableSprite.ClickListener {

	/**
	 * Touch, not click, triggers the return; onClick and onCancel do nothing.
	 */
	public boolean onTouch(ClickableSprite view, MotionEvent event) {
		if (SoundEngine.sharedEngine().isMute())
			SoundEngine.sharedEngine().unmute();
    	CCDirector.sharedDirector().replaceScene(
    			CCSlideInLTransition.transition(0.5F, 
    					AppSession.getInstance().getPreviousScene()));
    	AppSession.getInstance().clearCurrentLayer();
    	return true;
	}

	public boolean onClick(ClickableSprite v) { return true; }
	public void onCancel() { }

}
