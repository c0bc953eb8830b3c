/*
 * A row of page dots centred on the sprite's origin, with the current page drawn white and the
 * rest black. setPageCount rebuilds the dots and tags each one by its page index. setCurrentPage
 * re-colours them by looking up those tags.
 */
package tw.com.gardatro.layer;

import j7.AppSession;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGSize;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

public class ASPageControlSprite extends ClickableSprite
{

    private int mPageCount = 1;
    private int mCurrentPage = 0;

    private int mDotWH = 30;

    public ASPageControlSprite()
    {
        super("total/uncheck.png");
        this.setCanLight(false);
        this.setCanMove(false);
        this.setCanSwipe(false);
        // The dot size scales from 30, is raised to at least 16 and rounded up to even so half of
        // it is a whole number: a scale of 0.75 gives 22.5, truncated to 22, and a scale of 1.5
        // gives 45, raised to 46.
        int dotWH = (int) (mDotWH * AppSession.getInstance().getScaleFactor());

        if (dotWH < 16)
        {
            dotWH = 16;
        }

        if (dotWH % 2 != 0)
        {
            dotWH = dotWH + 1;
        }

        mDotWH = dotWH;
        setPageCount(1);
    }

    private void lightCurrentPageDot()
    {
        CCTexture2D whiteDot = CCTextureCache.sharedTextureCache().addImage("total/white_dot.png");
        CCTexture2D blackDot = CCTextureCache.sharedTextureCache().addImage("total/black_dot.png");

        for (int j = 0; j < mPageCount; j++)
        {
            CCSprite dot = (CCSprite) getChildByTag(j + 1000);

            // A current page outside the dot range leaves every dot black.
            if (j != mCurrentPage)
            {
                dot.setTexture(blackDot);
            }
            else
            {
                dot.setTexture(whiteDot);
            }
        }
    }

    private void preparePageControlView()
    {
        this.removeAllChildren(true);

        // Dots are centred on x = 0: with 3 dots of size 30, the half-size is 15 and the
        // half-width is 45, giving x positions of -30, 0 and 30.
        int _dswh_2 = mDotWH / 2;
        int _pcwh2 = (mPageCount * mDotWH) / 2;
        for (int i = 0; i < mPageCount; i++)
        {
            ClickableSprite dot = new ClickableSprite("total/black_dot.png");
            this.addChild(dot);
            this.setCanLight(false);
            this.setCanMove(false);
            this.setCanSwipe(false);
            dot.setSize(CGSize.make(mDotWH, mDotWH));
            // Tag 1000 + i is how lightCurrentPageDot finds dot i.
            dot.setTag(1000 + i);
            dot.setPosition(_dswh_2 + (i * mDotWH) - _pcwh2, _dswh_2);
        }

        lightCurrentPageDot();

    }

    public void setCurrentPage(int page)
    {
        mCurrentPage = page;
        lightCurrentPageDot();
    }

    public void setPageCount(int pageCount)
    {
        // A count of zero or less keeps the previous count, but the current page is still kept in
        // range and the dots are still rebuilt.
        if (pageCount > 0)
        {
            mPageCount = pageCount;
        }

        if (mCurrentPage >= mPageCount)
        {
            mCurrentPage = mPageCount - 1;
        }

        preparePageControlView();
    }

}
