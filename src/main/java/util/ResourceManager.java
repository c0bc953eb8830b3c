package util;

import org.cocos2d.nodes.CCTextureCache;

/** The app's loaded resources that outlive a scene: released when the app's task goes. */
public final class ResourceManager {

    private static final ResourceManager instance = new ResourceManager();

    private ResourceManager() {
    }

    public static ResourceManager getInstance() {
        return instance;
    }

    /** Drops the engine's textures. */
    public void release() {
        CCTextureCache.sharedTextureCache().removeAllTextures();
    }
}
