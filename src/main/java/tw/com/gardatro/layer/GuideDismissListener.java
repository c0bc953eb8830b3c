/*
 * Takes no action on any callback; touch and click both return true, marking every event handled.
 */
package tw.com.gardatro.layer;

import android.view.MotionEvent;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

final class GuideDismissListener implements ClickableSprite.ClickListener{
		@Override
		public void onCancel(){}
		@Override
		public boolean onTouch(ClickableSprite sprite, MotionEvent p1){return true;}
		@Override
		public boolean onClick(ClickableSprite sprite){return true;}
	}
