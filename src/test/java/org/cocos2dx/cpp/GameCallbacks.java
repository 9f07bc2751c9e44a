/*
 * Records each call Java code makes to the game's native callbacks as a short text line in one
 * shared list. Robolectric shadows replace those static natives with methods that append a line.
 * Tests read the list directly or through last(). They use await() so results posted from other
 * threads reach the main looper before checking. The list is static and never cleared here, so
 * each test must clear it or read only its tail.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lua.AppActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the native game's side: shadows of the game's native callbacks record what Java hands them.
 */
public class GameCallbacks {
	/**
	 * Synchronized so callbacks arriving on worker threads can append while the test thread reads.
	 */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	@Implements(CppInterface.class)
	public static class ShadowCppInterface {
		@Implementation
		protected static void androidPayCallback(int code) {
			calls.add("pay " + code);
		}
	}

	@Implements(AppActivity.class)
	public static class ShadowAppActivity extends ShadowActivity {
		@Implementation
		protected static void uploadFinished(boolean result, String link, String page, String thumb) {
			calls.add("upload " + result + " " + link + " " + page + " " + thumb);
		}

		@Implementation
		protected static void thirdPartyLoginCallback(boolean result, int type, String code) {
			calls.add("login " + result + " " + type + " " + code);
		}

		@Implementation
		protected static void shareResultCallback(int shareType) {
			calls.add("share " + shareType);
		}

		@Implementation
		protected static void notificationCallback(String action) {
			calls.add("notification " + action);
		}

		@Implementation
		protected static void notificationClickCallback(String action) {
			calls.add("click " + action);
		}

		@Implementation
		protected static void changeToLoginCallback() {
			calls.add("changeToLogin");
		}
	}

	/** Idles the main looper until cond holds (results cross threads), for at most 10 s. */
	public static void await(BooleanSupplier cond) throws InterruptedException {
		// The condition is checked before each sleep, so one that already holds returns at once
		// without idling. After the 200th round the method returns silently even if the condition
		// still fails, so the caller must assert it.
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
			Thread.sleep(50);
			// Idling the paused main looper runs the tasks other threads posted there, which is
			// how their results land.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static String last() {
		// Answers null on an empty list instead of throwing.
		return calls.isEmpty() ? null : calls.get(calls.size() - 1);
	}
}
