// Stand-in for the cocos2d-android engine (no registry serves it): the engine's surface, a plain
// View (no GL) that a host attaches with CCDirector.attachInView; queueEvent runs work on the
// engine's thread, as GLSurfaceView.queueEvent does.
package org.cocos2d.opengl;

import android.content.Context;
import android.view.View;

import org.cocos2d.nodes.CCDirector;

public class CCGLSurfaceView extends View {
    public CCGLSurfaceView(Context context) {
        super(context);
    }

    public void queueEvent(Runnable event) {
        CCDirector.sharedDirector().queueEvent(event);
    }
}
