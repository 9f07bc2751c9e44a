package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

/**
 * Base of the game's activity. It holds the Cocos view and its edit box, the map and the file
 * helper, and a handler that shows notices to the user.
 */
public class Cocos2dxActivity extends Activity {
	// Message what that shows msg.obj's text, with msg.arg1 as the Toast duration.
	public static final int HANDLER_SHOW_TIP = 7;

	private static Cocos2dxActivity sContext = null;

	protected FrameLayout mRootLayout = null;
	private Cocos2dxGLSurfaceView mGLSurfaceView = null;
	private EditText mEditBox = null;
	private Cocos2dxMap mMap = null;
	private Cocos2dxAndroidFile mAndroidFile = null;
	private Handler mHandler = null;

	public static Cocos2dxActivity getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == HANDLER_SHOW_TIP)
					Toast.makeText(Cocos2dxActivity.this, msg.obj.toString(), msg.arg1).show();
			}
		};

		mMap = new Cocos2dxMap();
		mMap.init(getApplicationContext());
		mMap.createMapView(this);
		mAndroidFile = new Cocos2dxAndroidFile();

		// The views exist before init, so a subclass that lays out its own content can still
		// place them (CocosFragment shows them).
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		mEditBox = new EditText(this);
		init();
	}

	/**
	 * Lays out the content. By default the edit box under the Cocos view fills mRootLayout.
	 */
	public void init() {
		mRootLayout = new FrameLayout(this);
		mRootLayout.addView(mEditBox);
		mRootLayout.addView(mGLSurfaceView);
		setContentView(mRootLayout);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mMap.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLSurfaceView.onResume();
		mMap.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLSurfaceView.onPause();
		mMap.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mMap.onStop();
	}

	@Override
	protected void onDestroy() {
		mMap.onDestroy();
		super.onDestroy();
	}

	public Handler getHandler() {
		return mHandler;
	}

	public EditText getEditBox() {
		return mEditBox;
	}

	public Cocos2dxGLSurfaceView getGLSurfaceView() {
		return mGLSurfaceView;
	}

	public Cocos2dxMap getMap() {
		return mMap;
	}

	public Cocos2dxAndroidFile getCocos2dxAndroidFile() {
		return mAndroidFile;
	}

	// Runs the runnable later on the UI thread.
	public void post(Runnable runnable) {
		mHandler.post(runnable);
	}
}
