// Stand-in for Unity's player view (com.unity3d.player.UnityPlayer); the Unity engine is absent.
package com.unity3d.player;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A plain view for the player. What the engine would get is kept for a run to read: every
 * UnitySendMessage as {object, method, message} in messages, and the player's state in its public
 * fields.
 */
public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;
	public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

	public boolean focused = false;
	public boolean running = false;
	public boolean quit = false;
	public int glesMode = 0;
	public Configuration configuration = null;
	public final List<MotionEvent> touches = new ArrayList<MotionEvent>();

	private final Bundle mSettings = new Bundle();

	public UnityPlayer(ContextWrapper contextWrapper) {
		super(contextWrapper);
		if (contextWrapper instanceof Activity)
			currentActivity = (Activity) contextWrapper;
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		messages.add(new String[] { gameObject, method, message });
	}

	// The player's settings; empty here, so callers take their defaults.
	public Bundle getSettings() {
		return mSettings;
	}

	public void init(int glesMode, boolean trueColor8888) {
		this.glesMode = glesMode;
	}

	public void windowFocusChanged(boolean hasFocus) {
		focused = hasFocus;
	}

	public void configurationChanged(Configuration newConfig) {
		configuration = newConfig;
	}

	public void resume() {
		running = true;
	}

	public void pause() {
		running = false;
	}

	public void quit() {
		running = false;
		quit = true;
		kill();
	}

	// The engine ends its process here; the stand-in leaves the process running.
	protected void kill() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touches.add(MotionEvent.obtain(event));
		return true;
	}
}
