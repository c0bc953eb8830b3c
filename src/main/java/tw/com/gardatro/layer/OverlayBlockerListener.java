/*
 * Listener given to the dimmed backdrop of detail overlays; it returns true for every touch and
 * click and does nothing else.
 */
package tw.com.gardatro.layer;

import android.view.MotionEvent;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

final class OverlayBlockerListener implements ClickableSprite.ClickListener {
	@Override
	public boolean onTouch(ClickableSprite target, MotionEvent event) {
		return true;
	}

	@Override
	public boolean onClick(ClickableSprite target) {
		return true;
	}

	@Override
	public void onCancel() {
		
		
	}
}
