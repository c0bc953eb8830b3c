/*
 * Back-button listener: on touch it clears the StoryKingList pages, sets the first-load flag to 0
 * so the next StoryKingLayer rereads its saved files, and slides in the main scene.
 */
package tw.com.gardatro.layer.Story;

import android.view.MotionEvent;

import j7.AppSession;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.transitions.CCSlideInLTransition;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

final class BackButtonClickListener implements ClickableSprite.ClickListener {

	@Override
	public boolean onClick(ClickableSprite sprite) {
		return true;
	}

	@Override
	public void onCancel() {

	}

	@Override
	public boolean onTouch(ClickableSprite sprite, MotionEvent evt) {
		StoryKingList.clearPage();
		StoryKingList.setIsFirst(0);
		CCDirector.sharedDirector().replaceScene(
				CCSlideInLTransition.transition(0.5f, AppSession.getInstance().getMainScene()));
		return true;
	}
}
