// Stand-in for the cocos2d-android engine (no registry serves it): textures by key. A path is an
// asset of the host activity, or a file when it is absolute; only the image bounds are read.
package org.cocos2d.nodes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.cocos2d.opengl.CCTexture2D;

public class CCTextureCache {
    private static final String TAG = "CCTextureCache";
    private static CCTextureCache shared;

    private final Map<String, CCTexture2D> textures = new HashMap<>();

    public static CCTextureCache sharedTextureCache() {
        if (shared == null) {
            shared = new CCTextureCache();
        }
        return shared;
    }

    /** An asset path, or a file path when absolute. */
    public CCTexture2D addImage(String path) {
        CCTexture2D t = textures.get(path);
        if (t == null) {
            t = load(path, path.startsWith("/"));
            textures.put(path, t);
        }
        return t;
    }

    /** A file path. */
    public CCTexture2D addImageExternal(String path) {
        CCTexture2D t = textures.get(path);
        if (t == null) {
            t = load(path, true);
            textures.put(path, t);
        }
        return t;
    }

    public CCTexture2D addImage(Bitmap image, String key) {
        CCTexture2D t = textures.get(key);
        if (t == null) {
            t = new CCTexture2D(image.getWidth(), image.getHeight(), key);
            textures.put(key, t);
        }
        return t;
    }

    public void removeTexture(CCTexture2D texture) {
        textures.values().remove(texture);
    }

    public void removeTexture(String key) {
        textures.remove(key);
    }

    public void removeAllTextures() {
        textures.clear();
    }

    /** Without GL memory to free, every cached texture is forgotten; sprites keep theirs. */
    public void removeUnusedTextures() {
        textures.clear();
    }

    private static CCTexture2D load(String path, boolean file) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        Context context = CCDirector.theApp;
        try (InputStream in = file ? new FileInputStream(path) : openAsset(context, path)) {
            BitmapFactory.decodeStream(in, null, o);
        } catch (IOException e) {
            Log.w(TAG, "cannot read image " + path + ": " + e);
        }
        return new CCTexture2D(Math.max(0, o.outWidth), Math.max(0, o.outHeight), path);
    }

    private static InputStream openAsset(Context context, String path) throws IOException {
        if (context == null) {
            throw new IOException("no host activity to read assets from");
        }
        return context.getAssets().open(path);
    }
}
