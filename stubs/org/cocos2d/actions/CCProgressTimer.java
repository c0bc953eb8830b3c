// Stand-in for the cocos2d-android engine (no registry serves it): a node showing a share (0..100) of
// a texture; its size is the texture's.
package org.cocos2d.actions;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;

public class CCProgressTimer extends CCSprite {
    public static final int kCCProgressTimerTypeRadialCCW = 0;
    public static final int kCCProgressTimerTypeRadialCW = 1;
    public static final int kCCProgressTimerTypeHorizontalBarLR = 2;
    public static final int kCCProgressTimerTypeHorizontalBarRL = 3;
    public static final int kCCProgressTimerTypeVerticalBarBT = 4;
    public static final int kCCProgressTimerTypeVerticalBarTB = 5;

    private int type;
    private float percentage;

    public CCProgressTimer(CCTexture2D texture) {
        super(texture);
    }

    public static CCProgressTimer progress(String path) {
        return new CCProgressTimer(CCTextureCache.sharedTextureCache().addImage(path));
    }

    public static CCProgressTimer progress(CCTexture2D texture) {
        return new CCProgressTimer(texture);
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Clamps to 0..100 as cocos2d does, but only stores the share, whereas cocos2d's progress
     * timer also recomputes which part of its texture is drawn.
     */
    public void setPercentage(float percent) {
        percentage = Math.max(0, Math.min(100, percent));
    }

    public float getPercentage() {
        return percentage;
    }
}
