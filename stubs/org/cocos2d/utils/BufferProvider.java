// Stand-in for the cocos2d-android engine (no registry serves it): direct native-order buffers for
// vertex data.
package org.cocos2d.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class BufferProvider {
    private BufferProvider() {
    }

    public static FloatBuffer createFloatBuffer(int floats) {
        return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
