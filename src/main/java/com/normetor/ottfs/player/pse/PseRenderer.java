/*
 * Base GLSurfaceView renderer: a subclass draws each frame into a framebuffer, and this class then
 * draws that framebuffer's texture to the screen through an EffectFilter. The quad is scaled so
 * the frame fills the view at its own aspect ratio. Runnables queued in tasks run on the rendering
 * thread at the start of each frame. onSurfaceCreated builds both framebuffers and the filter
 * before initResources, and useOffscreen chooses whether drawTo gets sceneBuffer or outputBuffer.
 */
package com.normetor.ottfs.player.pse;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.normetor.ottfs.player.pse.filter.EffectFilter;

import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

abstract class PseRenderer implements GLSurfaceView.Renderer {
    public EffectFilter filter;
    public int frameHeight = 0;
    public int frameWidth = 0;
    public FrameBuffer outputBuffer;
    public FrameBuffer sceneBuffer;
    public int viewHeight;
    public int viewWidth;
    public final LinkedList tasks = new LinkedList();
    public boolean useOffscreen = false;

    public PseRenderer() {
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        // Runs queued Runnables first-in first-out on the rendering thread before drawing, holding
        // the list's monitor throughout.
        synchronized (this.tasks) {
            while (!this.tasks.isEmpty()) {
                ((Runnable) this.tasks.poll()).run();
            }
        }
        FrameBuffer frameBuffer = this.outputBuffer;
        // With useOffscreen, the scene buffer is bound and the viewport matches its size before
        // the subclass draws into it.
        if (this.useOffscreen) {
            FrameBuffer offscreenBuffer = this.sceneBuffer;
            offscreenBuffer.bind();
            GLES20.glViewport(0, 0, offscreenBuffer.width, offscreenBuffer.height);
            frameBuffer = this.sceneBuffer;
        }
        drawTo(frameBuffer);
        // 36160 is GL_FRAMEBUFFER; binding 0 returns to the window surface, and 16640 clears both
        // the color and depth bits.
        GLES20.glBindFramebuffer(36160, 0);
        GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
        GLES20.glClear(16640);
        // Corners in normalized device coordinates: top-left, top-right, bottom-left,
        // bottom-right.
        float[] vertices = {-1.0f, 1.0f, 1.0f, 1.0f, -1.0f, -1.0f, 1.0f, -1.0f};
        float frameWidth = this.frameWidth;
        float frameHeight = this.frameHeight;
        float viewWidth = this.viewWidth;
        float scaleY = 1.0f;
        float viewHeight = this.viewHeight;
        float scaleX;
        // stretch the quad along one axis so the frame keeps its aspect ratio in the view
        if (frameWidth / frameHeight > viewWidth * 1.0f / viewHeight) {
            scaleX = viewHeight / frameHeight * (frameWidth / viewWidth);
        } else {
            scaleX = 1.0f;
            scaleY = viewWidth / frameWidth * (frameHeight / viewHeight);
        }
        float halfScaledWidth = (scaleX * viewWidth) / 2.0f;
        float halfViewWidth = viewWidth / 2.0f;
        float halfScaledHeight = (scaleY * viewHeight) / 2.0f;
        float halfViewHeight = viewHeight / 2.0f;
        // Each corner is scaled to pixels from the center, rounded to a whole pixel and turned
        // back into device coordinates; 888.9 rounds to 889, and 889/500 gives x ≈ 1.778.
        float[] scaledVertices = {Math.round(vertices[0] * halfScaledWidth) / halfViewWidth, Math.round(vertices[1] * halfScaledHeight) / halfViewHeight, Math.round(vertices[2] * halfScaledWidth) / halfViewWidth, Math.round(vertices[3] * halfScaledHeight) / halfViewHeight, Math.round(vertices[4] * halfScaledWidth) / halfViewWidth, Math.round(vertices[5] * halfScaledHeight) / halfViewHeight, Math.round(vertices[6] * halfScaledWidth) / halfViewWidth, Math.round(vertices[7] * halfScaledHeight) / halfViewHeight};
        if (this.useOffscreen) {
            // Draws the texture of the same buffer drawTo rendered into this frame.
            this.filter.draw(scaledVertices, this.sceneBuffer.textureId);
        } else {
            this.filter.draw(scaledVertices, this.outputBuffer.textureId);
        }
    }

    @Override
    public final void finalize() {
    }

    /**
     * Called once per frame after queued tasks run, with the buffer chosen by useOffscreen.
     */
    public abstract void drawTo(FrameBuffer frameBuffer);

    /**
     * Called on the rendering thread at each surface creation, after both buffers and the filter
     * exist.
     */
    public abstract void initResources();

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        // Runs before outputBuffer is resized and before the view size fields change, so inside it
        // viewWidth and viewHeight still hold the previous size (0 on the first call).
        resizeBuffers(width, height);
        this.outputBuffer.resize(width, height);
        this.viewWidth = width;
        this.viewHeight = height;
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Every surface creation builds the framebuffers and the filter anew.
        this.sceneBuffer = new FrameBuffer();
        this.outputBuffer = new FrameBuffer();
        EffectFilter effectFilter = new EffectFilter();
        this.filter = effectFilter;
        effectFilter.init();
        initResources();
    }

    public abstract void resizeBuffers(int width, int height);
}
