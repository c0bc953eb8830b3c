package tw.com.gardatro.utilities.cocos2d;

import android.view.MotionEvent;
import android.view.View;

/** A touch on the web view's top strip shows its back button for a while. */
final class TouchListener implements View.OnTouchListener {
	private final SFAndroidViewSprite sprite;

	TouchListener(SFAndroidViewSprite sprite) {
		this.sprite = sprite;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		SFAndroidViewSprite.showBackButton(sprite);
		return false;
	}
}
