package tw.com.gardatro.layer;

import android.view.MotionEvent;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

final class ConsumeClickListener implements ClickableSprite.ClickListener
{

	@Override public void onCancelled()
	{}
	
	@Override
	public boolean onTouched(ClickableSprite sprite, MotionEvent event)
	{
		return true;
	}

	@Override
	public boolean onClicked(ClickableSprite sprite)
	{
		return true;
	}

}
