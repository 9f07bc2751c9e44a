package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The Cocos view. The game draws into it from its native library on the GL thread, where events
 * for the game are queued as well.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private static Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView = null;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		mCocos2dxGLSurfaceView = this;
		setEGLContextClientVersion(2);
		setFocusableInTouchMode(true);
		// The game's native library draws every frame.
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				nativeOnSurfaceChanged(width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				nativeRender();
			}
		});
	}

	// Hands a location fix to the game on the GL thread.
	public static void queueLocation(final double latitude, final double longitude, final double altitude) {
		mCocos2dxGLSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnLocationChanged(latitude, longitude, altitude);
			}
		});
	}

	private static native void nativeOnSurfaceChanged(int width, int height);
	private static native void nativeRender();
	public static native void nativeOnLocationChanged(double latitude, double longitude, double altitude);
}
