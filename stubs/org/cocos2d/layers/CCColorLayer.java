// Stand-in for the cocos2d-android engine (no registry serves it): a layer filled with one colour
// (kept as a value; nothing is drawn).
package org.cocos2d.layers;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.protocols.CCRGBAProtocol;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

public class CCColorLayer extends CCLayer implements CCRGBAProtocol {
    protected ccColor3B color_;
    protected int opacity_;

    protected CCColorLayer(ccColor4B color) {
        color_ = ccColor3B.ccc3(color.r, color.g, color.b);
        opacity_ = color.a;
    }

    protected CCColorLayer(ccColor4B color, float width, float height) {
        this(color);
        setContentSize(width, height);
    }

    public static CCColorLayer node(ccColor4B color) {
        return new CCColorLayer(color);
    }

    public static CCColorLayer node(ccColor4B color, float width, float height) {
        return new CCColorLayer(color, width, height);
    }

    public void changeWidthAndHeight(float width, float height) {
        setContentSize(width, height);
    }

    @Override
    public void setOpacity(int opacity) {
        // Only stored here; the engine also recomputes its vertex colours.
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

    @Override
    public void draw(GL10 gl) {
    }
}
