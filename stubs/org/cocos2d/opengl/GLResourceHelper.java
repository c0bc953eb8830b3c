// Stand-in for the cocos2d-android engine (no registry serves it): the loader hook of GL resources.
// Without GL a loader runs as soon as it is set.
package org.cocos2d.opengl;

public final class GLResourceHelper {
    private GLResourceHelper() {
    }

    public interface Resource {
    }

    public interface GLResourceLoader {
        void load(Resource res);
    }
}
