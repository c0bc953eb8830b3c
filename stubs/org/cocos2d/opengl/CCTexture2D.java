// Stand-in for the cocos2d-android engine (no registry serves it): an image's size in pixels, read
// from the image (no GL texture is made; name() is 0).
package org.cocos2d.opengl;

import android.graphics.Bitmap;

import org.cocos2d.types.CGSize;

public class CCTexture2D implements GLResourceHelper.Resource {
    private int width;
    private int height;
    private String key = "";

    public CCTexture2D() {
    }

    public CCTexture2D(int width, int height, String key) {
        this.width = width;
        this.height = height;
        this.key = key;
    }

    public void initWithImage(Bitmap image) {
        width = image.getWidth();
        height = image.getHeight();
    }

    /** Runs the loader at once (it would run when the GL context exists). */
    public void setLoader(GLResourceHelper.GLResourceLoader loader) {
        loader.load(this);
    }

    /** The GL texture name: none in this stand-in. */
    public int name() {
        return 0;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public CGSize getContentSize() {
        return CGSize.make(width, height);
    }

    /** Where the image came from (asset path, file path or cache key). */
    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key + " " + width + "x" + height;
    }
}
