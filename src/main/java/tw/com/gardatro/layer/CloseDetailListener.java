/*
 * Close-button listener for a detail overlay: touching it removes the held overlay sprite from its
 * parent with cleanup, while click returns true and cancel does nothing.
 */
package tw.com.gardatro.layer;

import android.view.MotionEvent;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

final class CloseDetailListener implements ClickableSprite.ClickListener {
	final ClickableSprite b;

	CloseDetailListener(final ClickableSprite b) {
		this.b = b;
	}

	@Override
	public boolean onTouch(final ClickableSprite target, final MotionEvent event) {
		b.removeFromParentAndCleanup(true);
		return true;
	}

	@Override
	public void onCancel() {

	}

	@Override
	public boolean onClick(final ClickableSprite target) {
		return true;
	}
}
