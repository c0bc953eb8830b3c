/*
 * Draws an ordinary 2D texture onto a quad whose four clip-space corners are passed in on each
 * call, as a textured triangle strip. init compiles and links the program and caches the attribute
 * and uniform locations, so it has to run once with the GL context current before any draw. draw
 * then binds the texture to unit 0, feeds the corners and the fixed texture coordinates, and
 * issues the strip.
 */
package com.normetor.ottfs.player.pse.filter;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a 2D texture onto a quad given as four clip-space corners (top-left, top-right,
 * bottom-left, bottom-right).
 */
public class EffectFilter {
    private static final String VERTEX_SHADER =
            "attribute vec2 aPosition;\n"
                    + "attribute vec2 aTexCoord;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  gl_Position = vec4(aPosition, 0.0, 1.0);\n"
                    + "  vTexCoord = aTexCoord;\n"
                    + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "uniform sampler2D uTexture;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
                    + "}\n";
    /**
     * Texture coordinates for the top-left, top-right, bottom-left and bottom-right corners. v is
     * 1 at the top edge and 0 at the bottom, matching GL's bottom-up texture rows, so a texture
     * rendered through a framebuffer shows upright.
     */
    private static final float[] TEXTURE_COORDINATES = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private int program;
    private int positionLocation;
    private int texCoordLocation;
    private int textureLocation;

    public void init() {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        // The locations are cached here, so draw works only after init has linked the program.
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(program, "aTexCoord");
        textureLocation = GLES20.glGetUniformLocation(program, "uTexture");
    }

    public void draw(float[] vertices, int textureId) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The sampler reads unit 0, the unit made active just above.
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        // The four drawn vertices need at least eight floats in the corner order of
        // TEXTURE_COORDINATES. A new direct buffer is built from the array on every call.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, buffer(vertices));
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, buffer(TEXTURE_COORDINATES));
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabling both arrays afterwards means later draws by other programs don't read
        // attributes from these client buffers.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer buffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
