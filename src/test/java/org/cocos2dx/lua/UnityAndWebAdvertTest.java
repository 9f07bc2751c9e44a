/*
 * Drives the game activity's Unity scene switch and web advert, called the way the native game and
 * Unity call them. It checks fragment visibility, the messages sent to the Unity player, and the
 * results the game receives through nativeOnReturnFromUnity, which ShadowApp records. Each test
 * clears that list and UnityPlayer's static message list. It then starts a fresh focused activity,
 * which is destroyed after the test. Web advert events are played either through the WebViewClient
 * on the dialog's page or straight into UniWebFragment.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.onevcat.uniwebview.UniWebViewDialog;
import com.onevcat.uniwebview.UniWebViewManager;
import com.telmevex.arcamunity.ARCameraUnityPlayer;
import com.telmevex.arcamunity.ARCameraUnityPlayerActivity;
import com.telmevex.pandora.R;
import com.tendcloud.tenddata.TalkingDataGA;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 1 (Unity scene switch) and 3 (web advert), played as the native game and Unity call them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnityAndWebAdvertTest.ShadowApp.class)
public class UnityAndWebAdvertTest {
	@Implements(AppActivity.class)
	public static class ShadowApp extends ShadowActivity {
		/**
		 * Static so it outlives each activity; startGame clears it.
		 */
		static final List<String> returns = new ArrayList<String>();

		@Implementation
		protected static void nativeOnReturnFromUnity(String result) {
			returns.add(result);
		}
	}

	private ActivityController<AppActivity> controller;
	private AppActivity app;

	@Before
	public void startGame() {
		ShadowApp.returns.clear();
		UnityPlayer.messages.clear();
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		controller.windowFocusChanged(true);
		app = controller.get();
	}

	@After
	public void stopGame() {
		controller.pause().stop().destroy();
	}

	@Test
	public void unityStartShowsTheSceneAndFinishReturnsToCocos() {
		ARCameraUnityPlayer player = app.getUnityPlayer();
		assertTrue(player.focused);
		// A landscape configuration change must reach the Unity player.
		Configuration land = new Configuration(app.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(land);
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, player.configuration.orientation);

		// The parameters set beforehand are sent on unityStart in a fixed order, not the order of
		// these calls. That order is configuration, bundles joined to the cache path, cache path,
		// scene, then data.
		AppActivity.unityConfiguration("cfg");
		AppActivity.unityClearParams();
		AppActivity.unitySetCachePath("/cache/");
		AppActivity.unityAddBundle("a.bundle");
		AppActivity.unitySetData("data");
		AppActivity.unityStart("Scene");
		idle();
		assertEquals(View.GONE, app.getGLSurfaceView().getVisibility());
		assertEquals(View.GONE, app.getEditBox().getVisibility());
		// Showing Unity hides the GL view and edit box and shows the Unity fragment in place of
		// the Cocos fragment.
		assertTrue(app.mUnityFragment.isVisible() && app.mCocosFragment.isHidden());
		assertTrue(player.running && player.isShown());
		assertEquals(Arrays.asList("SetConfiguration=cfg", "LoadBundle=/cache/a.bundle", "SetCachePath=/cache/",
				"LoadScene=Scene", "SetData=data"), sent());

		// finishUnity undoes the swap, stops the player, drops its focus and passes "done" to the
		// game.
		app.finishUnity("done");
		idle();
		assertTrue(app.getGLSurfaceView().isShown() && app.getEditBox().isShown());
		assertTrue(app.mUnityFragment.isHidden() && !player.running && !player.focused);

		// The AR activity's exit: touches stop reaching Unity; the game hears message 11.
		ARCameraUnityPlayerActivity ar = Robolectric.buildActivity(ARCameraUnityPlayerActivity.class).setup().get();
		// The AR activity's content view holds its UnityPlayer as the first child.
		UnityPlayer arPlayer = (UnityPlayer) ((ViewGroup) ar.findViewById(android.R.id.content)).getChildAt(0);
		ar.finishUnity("ar");
		idle();
		// dispatchTouchEvent answers false and no touch is recorded, so the player takes no input
		// after finishUnity.
		assertFalse(arPlayer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
		assertTrue(arPlayer.touches.isEmpty() && ar.isFinishing());
		assertEquals(Arrays.asList("done", "ar"), ShadowApp.returns);
	}

	@Test
	public void unityMessageOrder() {
		// S1 sends every parameter. S2 repeats configuration, bundles and cache path but sends
		// empty data, so data is used once. Clearing before S3 drops bundles and the cache path
		// but keeps the configuration. S4 sends bundle d unjoined and no SetCachePath.
		AppActivity.unityConfiguration("cfg");
		AppActivity.unityClearParams();
		AppActivity.unitySetCachePath("/c/");
		AppActivity.unityAddBundle("a");
		AppActivity.unityAddBundle("b");
		AppActivity.unitySetData("once");
		AppActivity.unityStart("S1");
		idle();
		app.finishUnity("");
		AppActivity.unityStart("S2");
		idle();
		app.finishUnity("");
		// Clearing empties the cache path, which is still sent as "SetCachePath=".
		AppActivity.unityClearParams();
		AppActivity.unityStart("S3");
		idle();
		app.finishUnity("");
		AppActivity.unitySetCachePath(null); // no cache path: the bare bundle path
		AppActivity.unityAddBundle("d");
		AppActivity.unityStart("S4");
		idle();
		assertEquals(Arrays.asList(
				"SetConfiguration=cfg", "LoadBundle=/c/a", "LoadBundle=/c/b", "SetCachePath=/c/", "LoadScene=S1", "SetData=once",
				"SetConfiguration=cfg", "LoadBundle=/c/a", "LoadBundle=/c/b", "SetCachePath=/c/", "LoadScene=S2", "SetData=",
				"SetConfiguration=cfg", "SetCachePath=", "LoadScene=S3", "SetData=",
				"SetConfiguration=cfg", "LoadBundle=d", "LoadScene=S4", "SetData="), sent());
	}

	@Test
	public void webAdvertShowsThePageAndBackReturnsToCocos() {
		TalkingDataGA.calls.clear();
		// Starting the advert must log exactly one analytics event, read back from
		// TalkingDataGA.calls.
		AppActivity.uniWebViewStart("http://ad.test/p", "tip");
		idle();
		assertTrue(app.mWebFragment.isVisible() && app.mCocosFragment.isHidden());
		assertEquals(Arrays.asList("TalkingDataGA.onEvent[互动广告, {启动=启动}]"), TalkingDataGA.calls);
		// The advert's dialog is registered with the manager under "Orvane"; the back button
		// removes it.
		UniWebViewDialog dialog = UniWebViewManager.Instance().getUniWebView("Orvane");
		WebView page = dialog.getWebView();
		assertEquals("http://ad.test/p", shadowOf(page).getLastLoadedUrl());
		WebViewClient engine = shadowOf(page).getWebViewClient();
		// Moving to a page on another host is what later makes the return the times-1 JSON.
		// Finishing that page shows the tip.
		engine.onPageStarted(page, "http://shop.test/item", null);
		engine.onPageFinished(page, "http://shop.test/item");
		idle();
		TextView tip = app.mWebFragment.getView().findViewById(R.id.text_tip);
		assertTrue(dialog.isShowing() && tip.isShown());
		assertEquals("tip", tip.getText().toString());

		// Back must remove the dialog, bring Cocos back, request sensor landscape and send the
		// result to the game.
		app.mWebFragment.getView().findViewById(R.id.back_button).performClick();
		idle();
		assertNull(UniWebViewManager.Instance().getUniWebView("Orvane"));
		assertTrue(app.mWebFragment.isHidden() && app.getGLSurfaceView().isShown());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, app.getRequestedOrientation());
		assertEquals(Arrays.asList("{\"Advert\": {\"times\": 1}}"), ShadowApp.returns);
	}

	@Test
	public void webAdvertDomainRule() {
		// Hosts compare case-insensitively, so "Ad.test" and "ad.TEST" match, and about:blank does
		// not count as leaving. That is why this session returns "".
		AppActivity.uniWebViewStart("https://Ad.test/p", "tip");
		idle();
		UniWebFragment web = app.mWebFragment;
		UniWebViewDialog dialog = UniWebViewManager.Instance().getUniWebView("Orvane");
		web.onPageStarted(dialog, "http://ad.TEST/next");
		web.onPageStarted(dialog, "about:blank");
		// mailto, tel and uniwebview URLs are taken over (true), while an http page on another
		// host loads in the view (false).
		assertTrue(web.shouldOverrideUrlLoading(dialog, "mailto:a@ad.test"));
		assertTrue(web.shouldOverrideUrlLoading(dialog, "tel:10086"));
		assertTrue(web.shouldOverrideUrlLoading(dialog, "uniwebview://close"));
		assertFalse(web.shouldOverrideUrlLoading(dialog, "http://other.test/"));
		Intent dial = shadowOf(app).getNextStartedActivity(), mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + Intent.ACTION_SENDTO, dial.getAction() + mail.getAction());
		assertEquals("tel:10086 mailto:a@ad.test", dial.getDataString() + " " + mail.getDataString());
		// Of the URLs taken over, only the uniwebview one is sent to Unity, as ReceivedMessage.
		assertEquals(Arrays.asList("ReceivedMessage=uniwebview://close"), sent());
		app.mWebFragment.getView().findViewById(R.id.back_button).performClick();
		idle();

		// A new load starts unsuccessful again; leaving the starting host makes it a success.
		AppActivity.uniWebViewStart("http://ad.test/", "tip");
		idle();
		web.onPageStarted(UniWebViewManager.Instance().getUniWebView("Orvane"), "https://shop.test/");
		web.getView().findViewById(R.id.back_button).performClick();
		idle();
		// The first session returns "", and the second returns the times-1 JSON.
		assertEquals(Arrays.asList("", "{\"Advert\": {\"times\": 1}}"), ShadowApp.returns);
	}

	@Test
	public void webAdvertPageStartedBeforeTheFragmentViewStillShowsTheTip() {
		// Runs tasks left from startup so runOneTask below takes the advert's own task.
		idle();
		AppActivity.uniWebViewStart("http://ad.test/", "tip");
		// Runs only one task, so the page-start event arrives before the rest of the show work;
		// the tip must still appear with its text.
		shadowOf(Looper.getMainLooper()).runOneTask();
		WebView page = UniWebViewManager.Instance().getUniWebView("Orvane").getWebView();
		WebViewClient engine = shadowOf(page).getWebViewClient();
		engine.onPageStarted(page, "http://shop.test/", null);
		idle();
		engine.onPageFinished(page, "http://shop.test/");
		TextView tip = app.mWebFragment.getView().findViewById(R.id.text_tip);
		assertTrue(tip.isShown());
		assertEquals("tip", tip.getText().toString());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// "method=message" of every message Unity got.
	private static List<String> sent() {
		List<String> out = new ArrayList<String>();
		// Index 1 of each triple is the method and index 2 the message; index 0 is not compared.
		for (String[] m : UnityPlayer.messages)
			out.add(m[1] + "=" + m[2]);
		return out;
	}
}
