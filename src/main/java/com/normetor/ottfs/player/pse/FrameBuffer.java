/*
 * Owns one offscreen GL framebuffer whose colour attachment is a single RGBA texture. The first
 * resize creates both names, and every resize reallocates the texture storage at the new size.
 * bind makes the framebuffer the render target. Every call needs a current GL context on the
 * calling thread.
 */
package com.normetor.ottfs.player.pse;

import android.opengl.GLES20;

/**
 * An offscreen framebuffer with one RGBA colour texture. Created lazily on the GL thread by the
 * first resize.
 */
class FrameBuffer {
    public int width;
    public int height;
    public int textureId;
    private int framebufferId;

    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
    }

    public void resize(int width, int height) {
        // A framebufferId of 0 means nothing has been allocated yet, because glGenFramebuffers
        // never returns 0 as a name; later resizes reuse the same ids.
        if (framebufferId == 0) {
            int[] ids = new int[1];
            GLES20.glGenFramebuffers(1, ids, 0);
            framebufferId = ids[0];
            GLES20.glGenTextures(1, ids, 0);
            textureId = ids[0];
        }
        this.width = width;
        this.height = height;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // A null pixel pointer allocates storage without uploading anything, so the contents are
        // undefined until drawn into, and a resize discards the previous image.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        // Linear filtering without mipmaps plus CLAMP_TO_EDGE keeps the texture complete in GLES 2
        // at any size, including non-power-of-two sizes.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        bind();
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
        // Rebinding framebuffer 0 sends later draws back to the window surface.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}
