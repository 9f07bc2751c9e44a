package com.telmevex.arcamunity;

import android.content.ContextWrapper;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;

public class ARCameraUnityPlayer extends UnityPlayer {

	// When set, touch events are no longer passed on to Unity.
	boolean mbFinishing = false;

	public ARCameraUnityPlayer(ContextWrapper contextWrapper) {
		super(contextWrapper);
	}

	@Override
	protected void kill() {
		super.kill();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the touch unconsumed, so it goes on to parent views.
		if(mbFinishing){
			return false;
		}
		return super.onTouchEvent(event);
	}
}
