/*
 * Checks the map that Cocos2dxMap builds for the game activity. Startup must write a map config
 * file and initialise the SDK with the application context. Fixes delivered through LocationClient
 * must reach the native location callback and the address getters. POI and suggestion searches
 * must hand the native search callback at most ten answers. Two static lists collect what the
 * shadowed natives receive, and the tests clear them. tearDown resets the search results PoiSearch
 * and SuggestionSearch hold statically. Fixes cross threads, so they are polled with waitFor,
 * while searches settle by idling the main looper.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/** Job 6: the map Cocos2dxActivity makes, fed by the Baidu stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Cocos2dxMapTest.MapNatives.class, Cocos2dxMapTest.ViewNatives.class })
public class Cocos2dxMapTest {
	// Each entry is "lat,lng,alt" from one native location call; synchronized because waitFor
	// polls it while fixes arrive on another thread.
	static final List<String> fixes = Collections.synchronizedList(new ArrayList<String>());
	static final List<String> answers = Collections.synchronizedList(new ArrayList<String>());

	@Implements(Cocos2dxMap.class)
	public static class MapNatives {
		@Implementation
		protected static void mapPoiSearchCallback(String[] names, double[] lats, double[] lngs) {
			answers.add(Arrays.toString(names) + Arrays.toString(lats) + Arrays.toString(lngs));
		}
	}

	@Implements(Cocos2dxGLSurfaceView.class)
	public static class ViewNatives extends ShadowGLSurfaceView {
		@Implementation
		protected static void nativeOnLocationChanged(double latitude, double longitude, double altitude) {
			fixes.add(latitude + "," + longitude + "," + altitude);
		}
	}

	@After
	public void tearDown() {
		// The canned results are static, so one left set would answer the next test's searches.
		PoiSearch.setResult(null);
		SuggestionSearch.setResult(null);
	}

	@Test
	public void mapLocatesAndSearches() throws Exception {
		fixes.clear();
		answers.clear();
		ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
		game.windowFocusChanged(true);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Pandora/map_config.cfg").isFile());
		assertSame(game.get().getApplicationContext(), SDKInitializer.context);

		// The first fix has no address. The second fix's address is the one the getters must
		// return, while both fixes' coordinates must reach the native side.
		LocationClient.deliver(fix(1, null));
		LocationClient.deliver(fix(2, "1 Lake Rd"));
		waitFor("2.0,120.0,9.0");
		assertTrue(fixes.contains("1.0,120.0,9.0"));
		// fix() puts an unnamed Poi before "Tea House", and the poi getter must answer "Tea
		// House".
		assertEquals(Arrays.asList("1 Lake Rd", "Hangzhou", "Xihu", "Zhejiang", "lakeside", "Tea House", "12:00"),
				Arrays.asList(Cocos2dxMap.getBDLocationAddressJNI(), Cocos2dxMap.getBDLocationCityJNI(),
						Cocos2dxMap.getBDLocationDistrictJNI(), Cocos2dxMap.getBDLocationProvinceJNI(),
						Cocos2dxMap.getBDLocationDesJNI(), Cocos2dxMap.getBDLocationPoiJNI(),
						game.get().getMap().getBDLocationTime()));
		assertEquals("2.0,120.0", Cocos2dxMap.getLatitude() + "," + Cocos2dxMap.getLongitude());

		fixes.clear();
		// No new fix is delivered, so each request must report the last fix again to the native
		// side.
		Cocos2dxMap.requestLocation();
		Cocos2dxMap.requestLocation();
		waitFor("2.0,120.0,9.0");

		Cocos2dxMap.callSearchPoi("tea");
		idle();
		// The search takes its city from the last fix and starts at page 0.
		assertEquals("Hangzhou tea 0", PoiSearch.lastOption.mCity + " " + PoiSearch.lastOption.mKeyword + " " + PoiSearch.lastOption.mPageNum);
		// No canned PoiSearch result is set, so the native side gets three empty arrays, printed
		// "[][][]".
		assertEquals(Arrays.asList("[][][]"), answers);

		// After enableGps(false), and after onStop, fixes no longer reach the map.
		Cocos2dxMap map = game.get().getMap();
		map.enableGps(true);
		idle();
		map.enableGps(false);
		idle();
		// Fix 5 arrives while GPS is off and fix 6 after stop, so neither may replace the address
		// from fix 2.
		LocationClient.deliver(fix(5, "2 Hill Road"));
		map.enableGps(true);
		idle();
		game.pause().stop();
		LocationClient.deliver(fix(6, "3 Hill Road"));
		assertEquals("1 Lake Rd", Cocos2dxMap.getBDLocationAddressJNI());
		game.destroy();

		// A running client is stopped when its options are replaced.
		List<BDLocation> got = new ArrayList<BDLocation>();
		LocationServer server = new LocationServer(RuntimeEnvironment.getApplication());
		server.registListener((BDLocationListener) got::add);
		server.onStart();
		// Replacing the options after onStart must stop the client, so fix 7 reaches no listener
		// and got stays empty.
		server.setLocationOptions(new LocationClientOption());
		LocationClient.deliver(fix(7, "4 Hill Road"));
		assertTrue(got.isEmpty());
	}

	@Test
	public void searchAnswersAreCappedAtTen() {
		answers.clear();
		Cocos2dxMap map = new Cocos2dxMap();
		map.createMapView(RuntimeEnvironment.getApplication());
		List<PoiInfo> pois = new ArrayList<PoiInfo>();
		List<SuggestionResult.SuggestionInfo> suggestions = new ArrayList<SuggestionResult.SuggestionInfo>();
		// Twelve entries check the cap of ten. Index 0 gets no name or location, to check the
		// fallback name and zero coordinates.
		for (int i = 0; i < 12; i++) {
			PoiInfo poi = new PoiInfo();
			SuggestionResult.SuggestionInfo suggestion = new SuggestionResult.SuggestionInfo();
			if (i > 0) {
				poi.name = "p" + i;
				suggestion.key = "s" + i;
				poi.location = suggestion.pt = new LatLng(i, -i);
			}
			pois.add(poi);
			suggestions.add(suggestion);
		}
		PoiSearch.setResult(new PoiResult(pois));
		map.searchPoi("k");
		SuggestionSearch.setResult(new SuggestionResult(suggestions));
		map.searchSuggestion("k", "c");
		// Five searches run here but only four answers are expected. The empty and null POI
		// results each call back with three empty arrays, while the null suggestion result calls
		// back with nothing.
		PoiSearch.setResult(new PoiResult(new ArrayList<PoiInfo>()));
		map.searchPoi("k");
		PoiSearch.setResult(null);
		map.searchPoi("k");
		SuggestionSearch.setResult(null);
		map.searchSuggestion("k", "c");
		idle();
		// Entries 10 and 11 are dropped. Index 0 had no location and reports 0.0 for both
		// coordinates.
		String lats = "[0.0, 1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0][0.0, -1.0, -2.0, -3.0, -4.0, -5.0, -6.0, -7.0, -8.0, -9.0]";
		assertEquals(Arrays.asList("[Unknown, p1, p2, p3, p4, p5, p6, p7, p8, p9]" + lats,
				"[Invalid, s1, s2, s3, s4, s5, s6, s7, s8, s9]" + lats, "[][][]", "[][][]"), answers);
	}

	// Latitude is the only coordinate that varies: longitude 120 and altitude 9 make each native
	// call read "lat,120.0,9.0".
	private static BDLocation fix(double latitude, String address) {
		BDLocation fix = new BDLocation();
		fix.setLatitude(latitude);
		fix.setLongitude(120);
		fix.setAltitude(9);
		fix.setAddrStr(address);
		fix.setCity("Hangzhou");
		fix.setDistrict("Xihu");
		fix.setProvince("Zhejiang");
		fix.setLocationDescribe("lakeside");
		fix.setTime("12:00");
		fix.setPoiList(Arrays.asList(new Poi(null), new Poi("Tea House")));
		return fix;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Polls up to 500 × 10 ms, about 5 s, without idling the looper, then asserts so a timeout
	// fails the test.
	private static void waitFor(String fix) throws InterruptedException {
		for (int i = 0; i < 500 && !fixes.contains(fix); i++)
			Thread.sleep(10);
		assertTrue(fixes.contains(fix));
	}
}
