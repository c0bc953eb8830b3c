/*
 * Removes a given backdrop sprite, along with the sprites attached to it, from its parent with
 * cleanup when clicked. Touches are answered with true, and cancels are ignored.
 */
package tw.com.gardatro.layer;

import android.view.MotionEvent;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

final class CloseGuideListener implements ClickableSprite.ClickListener
{
	private final ClickableSprite backdrop;

	CloseGuideListener(ClickableSprite backdrop)
	{
		this.backdrop = backdrop;
	}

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
		backdrop.removeFromParentAndCleanup(true);
		return true;
	}

}
