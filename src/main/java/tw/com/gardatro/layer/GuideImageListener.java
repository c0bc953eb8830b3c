/*
 * Listener for the guide page image: it takes no action and returns true for every touch and
 * click.
 */
package tw.com.gardatro.layer;

import android.view.MotionEvent;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

final class GuideImageListener implements ClickableSprite.ClickListener
{

	@Override public void onCancel()
	{}
	
	@Override
	public boolean onTouch(ClickableSprite sprite, MotionEvent event)
	{
		return true;
	}

	@Override
	public boolean onClick(ClickableSprite sprite)
	{
		return true;
	}

}
