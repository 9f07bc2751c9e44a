/*
 * Creates an EGL context and window surface on a caller-supplied Surface, the encoder input by its
 * own comment. The context shares the caller's current GL context, so a texture from there can be
 * drawn into it. eglSetUp must run on a thread with a current EGL context, then createSimpleRender
 * builds the renderer for a texture, and then render draws it and swaps buffers. Both of those
 * switch to the owned context and afterwards restore the caller's context. release destroys the
 * context and surface, releases the Surface and renderer, and clears the set-up flag. The static
 * helpers compile and link shader programs.
 */
package com.telmevex.record;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

public class EncodeSurface {
    private static final String TAG = "EncodeSurface";

    EGLDisplay mEGLDisplay = EGL14.EGL_NO_DISPLAY;
    EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;
    EGLContext mEGLContext = EGL14.EGL_NO_CONTEXT;
    /**
     * This flag becomes true only once both the context and the window surface exist; isSetUp
     * reports it.
     */
    boolean mbSetUp = false;
    int mWidth;
    int mHeight;

    Surface mSurface;
    SimpleRenderer mSimpleRender;
    int mFBO = -1;
    int mRenderBuffer = 0;

    public EncodeSurface() {
    }

    public boolean eglSetUp(int width, int height, Surface surface) {
        boolean bRet = false;
        // Sharing the caller's current context lets textures created there be sampled from the new
        // one. The display is also taken from the caller rather than initialised here.
        EGLContext shareContext = EGL14.eglGetCurrentContext();
        mEGLDisplay = EGL14.eglGetCurrentDisplay();

        mWidth = width;
        mHeight = height;
        EGLConfig eglConfig = getConfig();
        if (eglConfig != null) {
            mSurface = surface;

            int[] contextAttribs = {
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL14.EGL_NONE
            };
            // An existing context is reused, so a retry after a failed surface creation does not
            // create a second context.
            if (mEGLContext == EGL14.EGL_NO_CONTEXT) {
                mEGLContext = EGL14.eglCreateContext(mEGLDisplay, eglConfig, shareContext, contextAttribs, 0);
            }
            if (mEGLContext != EGL14.EGL_NO_CONTEXT) {
                int[] surfaceAttrib = {
                        EGL14.EGL_NONE
                };
                mEGLSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, eglConfig, mSurface, surfaceAttrib, 0);
                // On any failure the method returns false and mbSetUp keeps its previous value.
                if (mEGLSurface != EGL14.EGL_NO_SURFACE) {
                    bRet = true;
                    mbSetUp = true;
                }
            }
        }
        return bRet;
    }

    public void createSimpleRender(int texture) {
        // The caller's display, read and draw surfaces and context are saved so they can be made
        // current again after the GL calls.
        EGLDisplay displayRead = EGL14.eglGetCurrentDisplay();
        EGLSurface surfaceRead = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        EGLSurface surfaceWrite = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLContext oldContext = EGL14.eglGetCurrentContext();

        // The GL calls below must hit the owned context and surface; otherwise they would change
        // the caller's state.
        EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext);

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);
        // The renderer is built only once, so later calls with another texture keep the first
        // renderer.
        initSimpleRender(texture);

        // resume
        EGL14.eglMakeCurrent(displayRead, surfaceWrite, surfaceRead, oldContext); // restore
    }

    public void render() { // 将纹理绘制到编码器的EGLSurface上
        EGLDisplay displayRead = EGL14.eglGetCurrentDisplay();
        EGLSurface surfaceRead = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        EGLSurface surfaceWrite = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLContext oldContext = EGL14.eglGetCurrentContext();

        // As in createSimpleRender, the caller's EGL state saved above is restored after drawing.
        EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Binding framebuffer 0 makes the window surface the draw target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Without a renderer, the frame is only cleared to transparent black.
        if (mSimpleRender != null) {
            mSimpleRender.draw();
        }
        // Swapping posts the drawn frame to the Surface's consumer.
        EGL14.eglSwapBuffers(mEGLDisplay, mEGLSurface);

        // resume
        EGL14.eglMakeCurrent(displayRead, surfaceWrite, surfaceRead, oldContext); // restore
    }

    protected void initSimpleRender(int texture) {
        if (mSimpleRender == null) {
            mSimpleRender = new SimpleRenderer();
            mSimpleRender.create(texture);
        }
    }

    public void release() {
        // The display is set by eglSetUp even when setup then fails, so this block can run with no
        // surface or context created.
        if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglDestroySurface(mEGLDisplay, mEGLSurface);
            EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);

            mEGLDisplay = EGL14.EGL_NO_DISPLAY;
            mEGLSurface = EGL14.EGL_NO_SURFACE;
            mEGLContext = EGL14.EGL_NO_CONTEXT;

            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            if (mSimpleRender != null) {
                mSimpleRender.release();
                mSimpleRender = null;
            }
        }

        mbSetUp = false;
    }

    public boolean isSetUp() {
        return mbSetUp;
    }

    /**
     * The attribute list requests an RGBA 8-8-8-8 config renderable with OpenGL ES 2, and only the
     * first match is read.
     */
    private EGLConfig getConfig() {
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE, 0,
                EGL14.EGL_NONE
        };

        EGLConfig[] configs = new EGLConfig[1];
        int[] numconfigs = new int[1];
        // A call that succeeds but finds no match leaves configs[0] null, which eglSetUp treats as
        // failure.
        if (!EGL14.eglChooseConfig(mEGLDisplay, attribList, 0, configs, 0, configs.length, numconfigs, 0)) {
            return null;
        }

        return configs[0];
    }

    /**
     * The method returns the shader handle, or 0 after deleting the shader when compilation fails,
     * so callers test for 0.
     */
    public static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];

        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    /**
     * The method returns a linked program handle or 0 on any failure. Each path deletes the
     * shaders it created.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int program = 0;

        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return program;
        }

        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return program;
        }

        program = GLES20.glCreateProgram();
        if (program == 0) {
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(pixelShader);
            return program;
        }
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, pixelShader);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];

        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program: ");
            Log.e(TAG, GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }

        // Deleting attached shaders only flags them, and GL frees them when the program itself is
        // deleted.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(pixelShader);
        return program;
    }

    /**
     * Logs and throws on the first pending GL error, naming the operation.
     */
    private static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            String msg = op + ": glError " + error;
            Log.e(TAG, msg);
            throw new RuntimeException(msg);
        }
    }
}
