/*
 * Listener for the toolbar image that returns true for every touch and click and performs no
 * action.
 */
package tw.com.gardatro.layer.Story;

import android.view.MotionEvent;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

final class MenuClickListener implements ClickableSprite.ClickListener {

	@Override
	public boolean onClick(ClickableSprite sprite) {
		return true;
	}

	@Override
	public void onCancel() {

	}

	@Override
	public boolean onTouch(ClickableSprite sprite, MotionEvent evt) {
		return true;
	}
}
