/*
 * Robolectric tests that drive AppActivity through its lifecycle and static entry points, checking
 * the wake lock, the reported display orientation and how the market page is opened.
 * ShadowAppActivity replaces the native callbacks and records each orientation it is told.
 * AppActivity keeps static state across tests, so the orientation test clears msActivity before it
 * starts. reset clears the shadow's records after every test.
 */
package org.cocos2dx.networkhelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.hardware.*;
import android.os.*;
import android.view.Surface;

import java.util.Arrays;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.wxshare.ShadowAppActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppActivity.class)
public class DeviceTest {
	@After
	public void reset() {
		// The shadow's lists and debug flag are static, so without this one test's recorded
		// rotations would still be there in the next test.
		ShadowAppActivity.reset();
	}

	/**
	 * True only while the most recent wake lock seen by the shadow power manager exists and is
	 * held; before any lock is made the shadow gives null, so this is false.
	 */
	private static boolean held() {
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		return lock != null && lock.isHeld();
	}

	@Test
	public void wakeLockIsHeldOnlyWhileKeepScreenOnAsks() {
		ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class).setup();
		assertFalse(held());
		AppActivity.keepScreenOn(true);
		assertTrue(held());
		// Pausing drops the lock even though keepScreenOn(true) is still in force, and resume
		// takes it again.
		c.pause();
		assertFalse(held());
		c.resume();
		assertTrue(held());
		// After keepScreenIsLock(false) the request is remembered: the next pause and resume cycle
		// does not take the lock back.
		AppActivity.keepScreenIsLock(false);
		assertFalse(held());
		c.pause().resume();
		assertFalse(held());
	}

	/**
	 * Sends one accelerometer reading, with gravity along x or y and z at 0, to every listener
	 * registered on the shadow sensor manager.
	 */
	private static void tilt(SensorManager sm, Sensor acc, float x, float y) {
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {x, y, 0}).build());
	}

	@Test
	public void orientationIsToldOnlyWhenTheDisplayTurns() {
		// as before the game's first activity (an earlier test's activity stays in the static)
		ReflectionHelpers.setStaticField(AppActivity.class, "msActivity", null);
		// With no activity stored, getDeviceOrientation answers 90.
		assertEquals(90, AppActivity.getDeviceOrientation());
		SensorManager sm = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		// The accelerometer is added before setup so that it already exists when the activity is
		// created.
		Robolectric.buildActivity(AppActivity.class).setup();
		// Once the activity exists it reports the display rotation in degrees: ROTATION_0 gives 0
		// and ROTATION_270 gives 270.
		assertEquals(0, AppActivity.getDeviceOrientation());
		tilt(sm, acc, 0, 9.8f);
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
		assertEquals(270, AppActivity.getDeviceOrientation());
		tilt(sm, acc, 9.8f, 0);
		tilt(sm, acc, 0, 9.8f);
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_180);
		tilt(sm, acc, 9.8f, 0);
		// Sensor events only prompt a check, and the game is told only of a changed display
		// rotation: four tilts record just 270 and 180, the two turns, and the repeated tilt at
		// 270 adds nothing.
		assertEquals(Arrays.asList(270, 180), ShadowAppActivity.rotations);
	}

	private static void addStore(Activity act, String pkg) {
		ComponentName store = new ComponentName(pkg, pkg + ".Store");
		ShadowPackageManager pm = shadowOf(act.getPackageManager());
		pm.addActivityIfNotPresent(store);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("market");
		pm.addIntentFilterForActivity(store, filter);
	}

	@Test
	public void marketIsTheChannelsWhenInstalledElseAnyElseNone() throws Exception {
		AppActivity act = Robolectric.buildActivity(AppActivity.class).setup().get();
		// checkActivities(true) makes startActivity throw when no activity matches, so with no
		// store installed goodReputation has to answer false.
		shadowOf(act.getApplication()).checkActivities(true);
		assertFalse(AppActivity.goodReputation());
		// The toast is posted to the main looper, so the looper is idled before its text can be
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("对不起，您的手机没有应用市场。", ShadowToast.getTextOfLatestToast());
		addStore(act, "com.other.store");
		// With only a store from another package, the details page still opens, but the intent
		// names no package and the system picks the store.
		assertTrue(AppActivity.goodReputation());
		Intent sent = shadowOf(act).getNextStartedActivity();
		assertEquals("market://details?id=com.telmevex.pandora", sent.getDataString());
		assertNull(sent.getPackage());
		addStore(act, "com.example.market");
		// Once com.example.market is installed, the intent is aimed at that package.
		assertTrue(AppActivity.goodReputation());
		assertEquals("com.example.market", shadowOf(act).getNextStartedActivity().getPackage());
		assertEquals("1.0", AppActivity.getPandoraVersionName());
	}
}
