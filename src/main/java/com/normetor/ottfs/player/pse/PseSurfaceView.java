/*
 * A GLSurfaceView that gives the player a Surface backed by an external OES texture and copies the
 * latest decoded frame into a FrameBuffer supplied by the PseRenderer base class. initResources
 * makes GL calls, so it runs with the context current. It creates the texture, program and
 * SurfaceTextureHolder, then passes a Surface to SurfaceCallback. The holder's listener calls
 * requestRender, and because the view renders only when dirty, that is what leads to drawTo.
 * setFrameSize hands the decoded frame size to the GL thread.
 */
package com.normetor.ottfs.player.pse;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The "PSE" view: decoded video frames arrive in a SurfaceTexture, are drawn into the renderer's
 * framebuffer, and PseRenderer puts that onto the view through the effect filter, keeping the
 * frame's aspect ratio. The player's video surface is handed out through SurfaceCallback once the
 * GL context exists.
 */
public class PseSurfaceView extends GLSurfaceView {

    public interface SurfaceCallback {
        void onSurface(Surface surface);
    }

    private final VideoRenderer renderer;

    public PseSurfaceView(Context context, SurfaceCallback callback) {
        super(context);
        // Requests an OpenGL ES 2.0 context; GLSurfaceView accepts this only before setRenderer.
        setEGLContextClientVersion(2);
        renderer = new VideoRenderer(callback);
        setRenderer(renderer);
        // Frames are drawn only when requestRender is called; setRenderMode has to come after
        // setRenderer.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /** The size of the decoded frames, for the aspect ratio. */
    public void setFrameSize(final int width, final int height) {
        // Queued to the GL thread so the renderer's frame size is written on the thread that reads
        // it while rendering.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.frameWidth = width;
                renderer.frameHeight = height;
            }
        });
    }

    private final class VideoRenderer extends PseRenderer {
        private static final String VERTEX_SHADER =
                "attribute vec2 aPosition;\n"
                        + "attribute vec2 aTexCoord;\n"
                        + "uniform mat4 uTexMatrix;\n"
                        + "varying vec2 vTexCoord;\n"
                        + "void main() {\n"
                        + "  gl_Position = vec4(aPosition, 0.0, 1.0);\n"
                        + "  vTexCoord = (uTexMatrix * vec4(aTexCoord, 0.0, 1.0)).xy;\n"
                        + "}\n";
        private static final String FRAGMENT_SHADER =
                "#extension GL_OES_EGL_image_external : require\n"
                        + "precision mediump float;\n"
                        + "uniform samplerExternalOES uTexture;\n"
                        + "varying vec2 vTexCoord;\n"
                        + "void main() {\n"
                        + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
                        + "}\n";

        private final SurfaceCallback callback;
        private final float[] texMatrix = new float[16];
        /**
         * Full-screen quad in clip space, in the order bottom-left, bottom-right, top-left,
         * top-right, as a four-vertex triangle strip needs.
         */
        private final FloatBuffer quad = buffer(new float[] {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
        /**
         * Texture coordinates matching the quad corners; uTexMatrix from the SurfaceTexture then
         * maps them onto the frame's valid region in the right orientation.
         */
        private final FloatBuffer texCoords = buffer(new float[] {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
        private SurfaceTextureHolder holder;
        private int program;
        private int oesTextureId;

        VideoRenderer(SurfaceCallback callback) {
            this.callback = callback;
        }

        @Override
        public void initResources() {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            oesTextureId = ids[0];
            // External OES textures have no mipmaps, so only LINEAR or NEAREST filtering is valid
            // for them.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
            GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
            GLES20.glLinkProgram(program);
            holder = new SurfaceTextureHolder(oesTextureId);
            // Each notification from the holder asks for one redraw; under RENDERMODE_WHEN_DIRTY
            // nothing is drawn otherwise.
            holder.listener = surfaceTexture -> requestRender();
            // The Surface is built on holder.texture; BVPlayerView's callback sets it as the
            // ExoPlayer video surface.
            callback.onSurface(new Surface(holder.texture));
        }

        @Override
        public void resizeBuffers(int width, int height) {
            // Until setFrameSize has delivered a size, the frame size is taken from the buffer
            // size. For example, width 1920 and height 1080 give frameWidth 1920 and frameHeight
            // 1080, so the aspect ratio equals the buffer's.
            if (frameWidth == 0 || frameHeight == 0) {
                frameWidth = width;
                frameHeight = height;
            }
        }

        @Override
        public void drawTo(FrameBuffer frameBuffer) {
            // updateTexImage latches the newest frame into the OES texture, and the transform
            // matrix is only valid for the frame latched by that call, so this order matters.
            holder.texture.updateTexImage();
            holder.texture.getTransformMatrix(texMatrix);
            frameBuffer.bind();
            // The viewport is set to the framebuffer's size so the quad fills the whole offscreen
            // texture, whatever the view's size.
            GLES20.glViewport(0, 0, frameBuffer.width, frameBuffer.height);
            GLES20.glUseProgram(program);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId);
            // The uniform and attribute locations are looked up by name on every draw.
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
            int position = GLES20.glGetAttribLocation(program, "aPosition");
            int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
            GLES20.glEnableVertexAttribArray(position);
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, quad);
            GLES20.glEnableVertexAttribArray(texCoord);
            GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
            // Four vertices as a triangle strip form two triangles covering the quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer buffer(float[] values) {
        // A direct buffer in native byte order, at 4 bytes per float, as glVertexAttribPointer
        // needs for client-side arrays. The position is reset to 0 so GL reads from the first
        // value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
