package tw.com.gardatro.utilities.cocos2d;

import android.view.MotionEvent;
import android.view.View;

/** The web page keeps its touches: the views around it do not take them over (e.g. to scroll). */
final class BlockingTouchListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getParent() != null) {
			v.getParent().requestDisallowInterceptTouchEvent(true);
		}
		return false;
	}
}
