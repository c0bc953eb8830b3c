/*
 * Creates a SurfaceTexture on a given GL texture name and forwards each frame-available callback
 * to an optional listener, passing the wrapped texture. The listener can be set or cleared at any
 * time; frames arriving while it is null are dropped.
 */
package com.normetor.ottfs.player.pse;

import android.graphics.SurfaceTexture;

class SurfaceTextureHolder implements SurfaceTexture.OnFrameAvailableListener {
    public SurfaceTexture.OnFrameAvailableListener listener;
    public final SurfaceTexture texture;

    public SurfaceTextureHolder(int textureId) {
        SurfaceTexture surfaceTexture = new SurfaceTexture(textureId);
        this.texture = surfaceTexture;
        surfaceTexture.setOnFrameAvailableListener(this);
    }

    @Override // android.graphics.SurfaceTexture.OnFrameAvailableListener
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Reads the field once, so the null check and the call use the same listener even if it is
        // reset in between.
        SurfaceTexture.OnFrameAvailableListener onFrameAvailableListener = this.listener;
        if (onFrameAvailableListener != null) {
            onFrameAvailableListener.onFrameAvailable(this.texture);
        }
    }
}
