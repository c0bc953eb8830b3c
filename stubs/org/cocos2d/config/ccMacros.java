// Stand-in for the cocos2d-android engine (no registry serves it): GL state helpers (inert: there is
// no GL context) and the debug log.
package org.cocos2d.config;

import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

public final class ccMacros {
    private ccMacros() {
    }

    public static void CC_DISABLE_DEFAULT_GL_STATES(GL10 gl) {
    }

    public static void CC_ENABLE_DEFAULT_GL_STATES(GL10 gl) {
    }

    public static void CCLOG(String tag, String message) {
        Log.d(tag, message);
    }
}
