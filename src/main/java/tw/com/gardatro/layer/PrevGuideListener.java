/*
 * Moves the guide image back one page when clicked, and wraps before the start. The current page
 * index lives in the image's addition map under "nowIdx". The next-page listener shares that
 * entry, and it must hold an Integer before the first click.
 */
package tw.com.gardatro.layer;

import android.view.MotionEvent;

import java.util.ArrayList;

import org.cocos2d.nodes.CCTextureCache;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

final class PrevGuideListener implements ClickableSprite.ClickListener
{
	private final ClickableSprite guideImage;
	private final int pageCount;
	private final ArrayList guidePages;

	PrevGuideListener(ClickableSprite guideImage, int pageCount, ArrayList guidePages)
	{
		this.guideImage = guideImage;
		this.pageCount = pageCount;
		this.guidePages = guidePages;
	}

	@Override public void onCancel()
	{}
	
	@Override
	public boolean onTouch(ClickableSprite sprite, MotionEvent event)
	{
		return false;
	}

	@Override
	public boolean onClick(ClickableSprite sprite)
	{
					
		// wraps around to the last page
		int nowIdx = ((Integer)guideImage.getAddition().get("nowIdx")) - 1;			
		// With pageCount 9, index 0 becomes -1, so it moves to 8, the last entry of guidePages.
		if( nowIdx < 0 )
			nowIdx = pageCount - 1;
					
		String imgPath = (String) guidePages.get(nowIdx);
		guideImage.setTexture(CCTextureCache.sharedTextureCache().addImage(imgPath));
		guideImage.getAddition().put("nowIdx", nowIdx);			
		
		return true;
	}

}
