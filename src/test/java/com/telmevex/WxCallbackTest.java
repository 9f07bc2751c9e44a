/*
 * Starts the WeChat entry and pay activities of both packages with response extras, as WeChat
 * would start them. Each test then reads back the single broadcast an activity sends and checks
 * its action, its extras and how WeChat's errCode maps to a result code. respond() clears the
 * recorded broadcasts, runs the activity through setup and destroy, and returns the broadcast or
 * null.
 */
package com.telmevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * The WeChat callback activities of both packages, started as WeChat starts them with its
 * response (the stand-in's extras), finished and destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class WxCallbackTest {
	/**
	 * Each row holds one package: index 0 is the login/share entry activity, index 1 the pay
	 * activity.
	 */
	private static final Class<?>[][] PACKAGES = {
			{com.telmevex.pandora.wxapi.WXEntryActivity.class, com.telmevex.pandora.wxapi.WXPayEntryActivity.class},
			{com.telmevex.detconan.wxapi.WXEntryActivity.class, com.telmevex.detconan.wxapi.WXPayEntryActivity.class}};

	/** type 0: started without a response. Returns what the activity broadcast, or null. */
	@SuppressWarnings("unchecked")
	private static Intent respond(Class<?> cls, int type, int errCode) {
		Intent start = new Intent();
		// With type 0 the start intent has no extras at all, which the pay activity must still
		// answer.
		if (type != 0) {
			start.putExtra("_wxapi_type", type).putExtra("_wxapi_errcode", errCode)
					.putExtra("_wxapi_errstr", "err " + errCode).putExtra("_wxapi_code", "code1")
					.putExtra("_wxapi_state", "state1");
		}
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Clearing first means only this activity's broadcast is counted.
		app.clearBroadcastIntents();
		ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) cls, start).setup();
		// Every real response must finish the activity; without one it may stay open.
		assertTrue(type == 0 || c.get().isFinishing());
		c.destroy();
		List<Intent> sent = app.getBroadcastIntents();
		assertTrue(sent.size() <= 1);
		if (sent.isEmpty()) {
			return null;
		}
		// The broadcast is limited to the app's own package.
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.get(0).getPackage());
		return sent.get(0);
	}

	@Test
	public void entryActivityBroadcastsLoginAndShare() {
		for (Class<?>[] p : PACKAGES) {
			Intent login = respond(p[0], 1, 0);
			assertEquals("WL.FINISH", login.getAction());
			assertEquals("code1", login.getStringExtra("auth"));
			assertEquals("state1", login.getStringExtra("state"));
			assertEquals(0, login.getIntExtra("code", -9));
			assertEquals("WS.FINISH", respond(p[0], 2, 0).getAction());
			// An unknown type, here 9 with errCode -1, sends nothing and shows the error string as
			// a toast.
			assertNull(respond(p[0], 9, -1));
			assertEquals("err -1", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void payActivityBroadcastsOnDestroy() {
		for (Class<?>[] p : PACKAGES) {
			Intent pay = respond(p[1], 5, 0);
			assertEquals("WX.FINISH", pay.getAction());
			assertEquals(0, pay.getIntExtra("code", -9));
		}
	}

	@Test
	public void codeMappings() {
		for (Class<?>[] p : PACKAGES) {
			// share: 0 ok, 1 cancel, 2 anything else; login keeps WeChat's errCode
			int[][] share = {{0, 0}, {-2, 1}, {-1, 2}, {-4, 2}};
			for (int[] m : share) {
				// For example, the row {-2, 1} means a share with errCode -2 must broadcast code
				// 1.
				assertEquals(m[1], respond(p[0], 2, m[0]).getIntExtra("code", -9));
			}
			assertEquals(-4, respond(p[0], 1, -4).getIntExtra("code", -9));
			assertEquals(-2, respond(p[0], 1, -2).getIntExtra("code", -9));
			// pay: 0 paid, 3 cancel, 1 otherwise, also with no pay response
			int[][] pay = {{5, 0, 0}, {5, -2, 3}, {5, -1, 1}, {2, 0, 1}, {0, 0, 1}};
			for (int[] m : pay) {
				assertEquals(m[2], respond(p[1], m[0], m[1]).getIntExtra("code", -9));
			}
		}
	}
}
