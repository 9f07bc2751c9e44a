/*
 * Replaces AppActivity's native callbacks with static recorders that tests read. Nothing clears
 * them between tests on its own, so every test using this shadow calls reset afterwards.
 */
package org.cocos2dx.wxshare;

import java.util.*;

import org.cocos2dx.lua.AppActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Plays the game's native side of AppActivity: keeps what Java hands to it. */
@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity {
	/**
	 * The share types the game is told, in call order.
	 */
	public static List<Integer> shares = new ArrayList<>();
	public static List<Integer> rotations = new ArrayList<>();
	public static boolean debug;

	@Implementation
	protected static void shareResultCallback(int shareType) {
		shares.add(shareType);
	}

	@Implementation
	protected static void onOrientationChange(int rotate) {
		rotations.add(rotate);
	}

	@Implementation
	protected static boolean nativeIsDebug() {
		return debug;
	}

	public static void reset() {
		shares.clear();
		rotations.clear();
		debug = false;
	}
}
