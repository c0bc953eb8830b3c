// Stand-in for the cocos2d-android engine (no registry serves it): a texture region shown by a sprite.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class CCSpriteFrame {
    private final CCTexture2D texture;
    private final CGRect rect;

    protected CCSpriteFrame(CCTexture2D texture, CGRect rect, CGPoint offset) {
        this.texture = texture;
        this.rect = rect;
    }

    public static CCSpriteFrame frame(CCTexture2D texture, CGRect rect, CGPoint offset) {
        return new CCSpriteFrame(texture, rect, offset);
    }

    public CCTexture2D getTexture() {
        return texture;
    }

    public CGRect getRect() {
        return rect;
    }

}
