// Stand-in for the cocos2d-android engine (no registry serves it): a node showing a texture; its
// content size is the texture's (or frame's) size in pixels. Nothing is drawn.
package org.cocos2d.nodes;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.protocols.CCRGBAProtocol;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;

public class CCSprite extends CCNode implements CCRGBAProtocol {
    protected CCTexture2D texture_;
    protected CGRect rect_ = CGRect.zero();
    protected int opacity_ = 255;
    protected ccColor3B color_ = ccColor3B.ccc3(255, 255, 255);
    private CCSpriteFrame displayedFrame;
    private final Map<String, CCAnimation> animations = new HashMap<>();

    public CCSprite() {
        setAnchorPoint(0.5f, 0.5f);
    }

    public CCSprite(CCTexture2D texture) {
        this();
        setTexture(texture);
    }

    public CCSprite(String path) {
        this(CCTextureCache.sharedTextureCache().addImage(path));
    }

    public CCSprite(Bitmap image, String key) {
        this(CCTextureCache.sharedTextureCache().addImage(image, key));
    }

    public CCSprite(CCSpriteFrame frame) {
        this();
        setDisplayFrame(frame);
    }

    public static CCSprite sprite(String path) {
        return new CCSprite(path);
    }

    public static CCSprite sprite(CCTexture2D texture) {
        return new CCSprite(texture);
    }

    public static CCSprite sprite(Bitmap image, String key) {
        return new CCSprite(image, key);
    }

    public static CCSprite sprite(CCSpriteFrame frame) {
        return new CCSprite(frame);
    }

    /** Shows the whole texture: the content size becomes the texture's size. */
    public void setTexture(CCTexture2D texture) {
        // Unlike cocos2d-android, whose setTexture swaps the texture but keeps the current texture
        // rect and content size, this stub resets the rect and content size to the whole texture
        // and forgets any displayed frame; CCLabel.setString depends on that to resize itself.
        texture_ = texture;
        displayedFrame = null;
        if (texture != null) {
            setTextureRect(CGRect.make(0, 0, texture.getWidth(), texture.getHeight()));
        }
    }

    public CCTexture2D getTexture() {
        return texture_;
    }

    public void setTextureRect(CGRect rect) {
        rect_ = CGRect.make(rect.origin.x, rect.origin.y, rect.size.width, rect.size.height);
        setContentSize(rect.size.width, rect.size.height);
    }

    public CGRect getTextureRect() {
        return CGRect.make(rect_.origin.x, rect_.origin.y, rect_.size.width, rect_.size.height);
    }

    public void setDisplayFrame(CCSpriteFrame frame) {
        if (frame == null) {
            return;
        }
        texture_ = frame.getTexture();
        setTextureRect(frame.getRect());
        displayedFrame = frame;
    }

    /** The frame shown now (the whole texture when no frame was set). */
    public CCSpriteFrame displayedFrame() {
        if (displayedFrame != null) {
            return displayedFrame;
        }
        return CCSpriteFrame.frame(texture_, getTextureRect(), CGPoint.zero());
    }

    public void addAnimation(CCAnimation animation) {
        animations.put(animation.name(), animation);
    }

    public CCAnimation animationByName(String name) {
        return animations.get(name);
    }

    /** Touch belongs to subclasses that register with CCTouchDispatcher; a plain sprite has none. */
    public void setIsTouchEnabled(boolean enabled) {
    }

    @Override
    public void setOpacity(int opacity) {
        opacity_ = opacity;
    }

    @Override
    public int getOpacity() {
        return opacity_;
    }

    @Override
    public void setColor(ccColor3B color) {
        color_ = ccColor3B.ccc3(color.r, color.g, color.b);
    }

    @Override
    public ccColor3B getColor() {
        return ccColor3B.ccc3(color_.r, color_.g, color_.b);
    }
}
