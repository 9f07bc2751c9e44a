/*
 * Compiles a pass-through shader pair into one program; each draw then binds the given texture to
 * unit 0 and draws a four-vertex strip that maps texture corners (0,0) to (1,1) onto clip space
 * (-1,-1) to (1,1). create must run before draw, and release deletes the program but not the
 * texture handed to create.
 */
package com.telmevex.record;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws one 2D texture over the whole current surface. Created, drawn and released with the same
 * EGL context current.
 */
public class SimpleRenderer {
    private static final String VERTEX_SHADER =
            "attribute vec2 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = vec4(aPosition, 0.0, 1.0);\n" +
            "  vTexCoord = aTexCoord;\n" +
            "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D uTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
            "}\n";
    // x, y, u, v for a triangle strip over the surface.
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };

    private int mTexture;
    private int mProgram;
    private FloatBuffer mQuad;

    public void create(int texture) {
        mTexture = texture;
        // 16 floats at 4 bytes each make 64 bytes, in native order in a direct buffer so GL can
        // read the vertices in place.
        mQuad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinding after put makes later reads start at the first vertex.
        mQuad.put(QUAD).position(0);
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(mProgram);
    }

    public void draw() {
        GLES20.glUseProgram(mProgram);
        int position = GLES20.glGetAttribLocation(mProgram, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        mQuad.position(0);
        // A stride of 16 bytes is one vertex of four floats; the position attribute reads x and y
        // from float 0.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, mQuad);
        // Starting at float 2 makes the texture coordinates begin at u of the first vertex, with
        // the same 16-byte stride.
        mQuad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, mQuad);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
        // The sampler reads texture unit 0, matching the glActiveTexture above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uTexture"), 0);
        // Four strip vertices make two triangles, (-1,-1),(1,-1),(-1,1) and (1,-1),(-1,1),(1,1),
        // covering the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    public void release() {
        GLES20.glDeleteProgram(mProgram);
        // glDeleteProgram ignores 0, so a second release does nothing.
        mProgram = 0;
    }

    /**
     * Returns the shader name; its compile status is not queried.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
