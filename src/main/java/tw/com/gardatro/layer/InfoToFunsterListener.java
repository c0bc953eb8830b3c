/*
 * Listener for the about screen's character button: a click slides a fresh FunsterLayer scene in
 * from the right over half a second, and both touch and click return false, unlike the other
 * listeners here.
 */
package tw.com.gardatro.layer;

import android.view.MotionEvent;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.transitions.CCSlideInRTransition;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

final class InfoToFunsterListener implements ClickableSprite.ClickListener {
	@Override
	public boolean onTouch(final ClickableSprite target, final MotionEvent event) {
		return false;
	}

	@Override
	public boolean onClick(final ClickableSprite target) {
		CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, FunsterLayer.scene()));
		return false;
	}

	@Override
	public void onCancel() {

	}
}
