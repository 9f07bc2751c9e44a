/*
 * Robolectric tests of the network helpers reached through CppInterface and AppActivity: the
 * download speed sampled from TrafficStats, the connected answer built from the NetworkInfo of
 * each type, and the debug start's prompt and kept wifi address. NetworkHelper keeps a static
 * instance and AppActivity a static host address, so fresh and reset restore both around each
 * test. ShadowAppActivity.debug sets what nativeIsDebug answers.
 */
package org.cocos2dx.networkhelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.*;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.cpp.CppInterface;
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
public class NetworkHelperTest {
	/**
	 * Shadow of the application's connectivity manager, fetched again before each test; tests set
	 * the NetworkInfo for each type and the active network through it.
	 */
	private ShadowConnectivityManager cm;

	@Before
	public void fresh() {
		// NetworkHelper.Create keeps the first activity's helper for good; each test starts anew
		ReflectionHelpers.setStaticField(NetworkHelper.class, "mInstanceHelper", null);
		cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	@After
	public void reset() {
		ShadowAppActivity.reset();
		// hostIPAdress is static, so without this the address kept by the debug start would carry
		// into later tests.
		ReflectionHelpers.setStaticField(AppActivity.class, "hostIPAdress", "0.0.0.0");
	}

	/**
	 * The coarse State takes the detailed state's name, so CONNECTING gives State.CONNECTING; a
	 * detailed state with no State of the same name would make valueOf throw
	 * IllegalArgumentException.
	 */
	private static NetworkInfo info(int type, DetailedState s) {
		return ShadowNetworkInfo.newInstance(s, type, 0, true, NetworkInfo.State.valueOf(s.name()));
	}

	@Test
	public void speedIsSampledAndMobileOrWifiCountsAsConnected() {
		ShadowTrafficStats.setTotalRxBytes(1000);
		Robolectric.buildActivity(AppActivity.class).setup();
		// The first sample has no earlier byte count to compare with, so the speed is 0.
		assertEquals(0, CppInterface.getNetWorkSpeed());
		ShadowTrafficStats.setTotalRxBytes(1000 + 25600);
		ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
		// Over 5 seconds of main-looper time 25600 more bytes arrive, and 25600 / 5 = 5120 bytes
		// per second.
		assertEquals(5120, CppInterface.getNetWorkSpeed());

		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, DetailedState.DISCONNECTED));
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, DetailedState.CONNECTING));
		// CONNECTING counts as connected, so mobile connecting with wifi disconnected gives true.
		assertTrue(CppInterface.getNetWorkConnect());
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, DetailedState.DISCONNECTED));
		assertFalse(CppInterface.getNetWorkConnect());
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, DetailedState.CONNECTING));
		// With both types disconnected the answer was false; wifi CONNECTING alone makes it true
		// again.
		assertTrue(CppInterface.getNetWorkConnect());
	}

	@Test
	public void debugStartAsksForWifiOrEthernetAndKeepsTheWifiAddress() throws Exception {
		ShadowAppActivity.debug = true;
		cm.setActiveNetworkInfo(info(ConnectivityManager.TYPE_MOBILE, DetailedState.CONNECTED));
		// The activity is built but not yet created, so its wifi manager can be given connection
		// info before setup runs onCreate.
		ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByAddress(new byte[] {(byte) 192, (byte) 168, 1, 20}));
		shadowOf((WifiManager) c.get().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		c.setup();
		// In debug with mobile as the active network, starting the activity shows an alert dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("192.168.1.20", AppActivity.getLocalIpAddress());

		for (int type : new int[] {ConnectivityManager.TYPE_ETHERNET, ConnectivityManager.TYPE_WIFI}) {
			// ShadowAlertDialog keeps the latest dialog statically, so it is cleared before each
			// start; with ethernet or wifi active, no dialog appears.
			ShadowAlertDialog.reset();
			cm.setActiveNetworkInfo(info(type, DetailedState.CONNECTED));
			Robolectric.buildActivity(AppActivity.class).setup();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
	}
}
