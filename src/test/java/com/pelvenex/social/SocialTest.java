/*
 * Runs share and login through the demo's menu and through CeltAgent.onShare. The SDK classes
 * expose static installed flags and last-request fields, so a test can switch an app on and read
 * what was sent. Each test starts CeltServer's login service on its fixed port and a fresh
 * MainActivity; tearDown resets those statics and closes the service so the next test can bind the
 * port again. WeChat replies arrive through WXEntryActivity started with an intent, QQ and Weibo
 * replies through onActivityResult. A login ends in a toast of the service's answer.
 */
package com.pelvenex.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.example.celtsdk.MainActivity;
import com.pelvenex.sdk.CeltAgent;
import com.pelvenex.sdk.ConfigAgent;
import com.pelvenex.server.CeltServer;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sun.net.httpserver.HttpServer;
import com.telmevex.pandora.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Share and login as the demo runs them (menu 8 and 11-13), with the stand-in login service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = "demo/AndroidManifest.xml")
public class SocialTest {
	/** The demo's toast of a login: the service's user and its two cookies (in either order). */
	private static final String USER = "\\{\"uid\":(\\d+),\"name\":\"%s-user-\\1\"\\}"
			+ "(uid=\\1; Path=/session=\\w+|session=\\w+; Path=/uid=\\1); Path=/";

	/**
	 * Closed by tearDown, and closed early by the cookie-less test, which binds its own server to
	 * the same port.
	 */
	private ServerSocket loginService;
	private ActivityController<MainActivity> demo;

	@Before
	public void setUp() throws Exception {
		loginService = CeltServer.startLogin(CeltServer.LOGIN_PORT);
		demo = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
	}

	@After
	public void tearDown() throws Exception {
		WXAPIFactory.installed = false;
		WXAPIFactory.lastReq = null;
		Tencent.installed = false;
		Tencent.lastRequest = null;
		Tencent.lastParams = null;
		Tencent.lastListener = null;
		WeiboShareSDK.installed = false;
		// exitUndoesInit has already destroyed the activity, so it is destroyed only when still
		// alive.
		if (!demo.get().isDestroyed()) {
			demo.destroy();
		}
		loginService.close();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int pos) {
		((ListView) shadowOf(demo.get()).getContentView()).performItemClick(null, pos, pos);
		idle();
	}

	/** WeChat starts its callback activity with a response of type (1 auth, 2 share). */
	private static void wechatAnswers(int type, int errCode) {
		// _wxapi_type and _wxapi_errcode carry the reply (the tests use 0 for success and -2 for
		// cancel), and code1 is the auth code the service later records as "wx code1".
		Intent resp = new Intent().putExtra("_wxapi_type", type).putExtra("_wxapi_errcode", errCode)
				.putExtra("_wxapi_code", "code1");
		// setup() runs WXEntryActivity's handling of this intent; the activity is then destroyed.
		Robolectric.buildActivity(WXEntryActivity.class, resp).setup().destroy();
		idle();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the toast the demo shows once its login service has answered. */
	private static void assertLoggedIn(String platform) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about 5 s, idling each time so the service answer's
		// main-thread work can reach the toast.
		for (int i = 0; i < 100 && !toast().startsWith("{"); i++) {
			Thread.sleep(50);
			idle();
		}
		// USER is filled with the platform tag. Group 1 forces the JSON uid, the name's suffix and
		// the uid cookie to be the same number, and the alternation accepts the uid and session
		// cookies in either order.
		assertTrue(toast(), toast().matches(String.format(USER, platform)));
	}

	@Test
	public void demoSharesToWeixin() {
		// With WeChat absent, the share fails at once.
		click(8);
		assertEquals("分享失败！", toast());
		WXAPIFactory.installed = true;
		click(8);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		// Menu 8 shares a timeline webpage whose URL is the wxShare config value.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("the title", req.message.title);
		assertEquals("the desc", req.message.description);
		assertEquals(ConfigAgent.getInstance().getString("wxShare", null),
				((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// Type 2 with errCode 0 is a successful share; -2 below gives the same toast as a
		// cancelled QQ share.
		wechatAnswers(2, 0);
		assertEquals("分享成功！！！", toast());

		// Calling onShare directly with SHARE_WEIXIN_SESSION and SHARE_TEXT sends the text as a
		// session message instead.
		CeltAgent.getInstance().onShare(CeltAgent.SHARE_WEIXIN_SESSION, CeltAgent.SHARE_TEXT, "hi", "t", "d", 0);
		req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("hi", ((WXTextObject) req.message.mediaObject).text);
		wechatAnswers(2, -2);
		assertEquals("用户取消！", toast());
	}

	@Test
	public void sharesToQQ() throws Exception {
		CeltAgent agent = CeltAgent.getInstance();
		String page = "http://127.0.0.1:18080/download/share.html";
		agent.onShare(CeltAgent.SHARE_QQ_ZONE, CeltAgent.SHARE_LINK, page, "the title", "the desc", 0);
		assertEquals("分享失败！", toast());
		Tencent.installed = true;
		agent.onShare(CeltAgent.SHARE_QQ_ZONE, CeltAgent.SHARE_LINK, page, "the title", "the desc", 0);
		assertEquals("shareToQzone", Tencent.lastRequest);
		assertEquals(page, Tencent.lastParams.getString("targetUrl"));
		assertEquals("the title", Tencent.lastParams.getString("title"));
		assertEquals("the desc", Tencent.lastParams.getString("summary"));
		// QQ replies come through the listener the share registered with Tencent.
		Tencent.lastListener.onComplete(new JSONObject());
		assertEquals("分享成功！！！", toast());

		agent.onShare(CeltAgent.SHARE_QQ_SESSION, CeltAgent.SHARE_IMAGE, "/sdcard/a.jpg", null, null, 0);
		assertEquals("shareToQQ", Tencent.lastRequest);
		assertEquals("/sdcard/a.jpg", Tencent.lastParams.getString("imageLocalUrl"));
		Tencent.lastListener.onCancel();
		assertEquals("用户取消！", toast());
	}

	@Test
	public void demoLogsInWithWeixin() throws Exception {
		WXAPIFactory.installed = true;
		click(11);
		assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.lastReq).scope);
		wechatAnswers(1, 0);
		assertLoggedIn("wx");
		// The service records each login as a platform tag plus the credential, here the code from
		// wechatAnswers.
		assertTrue(CeltServer.logins.contains("wx code1"));
	}

	@Test
	public void demoLogsInWithQQ() throws Exception {
		Tencent.installed = true;
		click(13);
		assertEquals("login", Tencent.lastRequest);
		Intent result = new Intent().putExtra("_tauth_response", "{\"openid\":\"o1\",\"access_token\":\"t1\"}");
		// The QQ reply comes back as an activity result on request code 11101, and the whole
		// _tauth_response JSON is passed on to the service.
		shadowOf(demo.get()).callOnActivityResult(11101, Activity.RESULT_OK, result);
		idle();
		assertLoggedIn("qq");
		assertTrue(CeltServer.logins.contains("qq {\"openid\":\"o1\",\"access_token\":\"t1\"}"));
	}

	@Test
	public void demoLogsInWithWeibo() throws Exception {
		WeiboShareSDK.installed = true;
		click(12);
		Intent result = new Intent().putExtra("uid", "u1").putExtra("access_token", "t1")
				.putExtra("refresh_token", "r1").putExtra("expires_in", "3600");
		shadowOf(demo.get()).callOnActivityResult(32973, Activity.RESULT_OK, result);
		idle();
		assertLoggedIn("wb");
		String sent = CeltServer.logins.get(CeltServer.logins.size() - 1);
		// Each logins entry starts with a three-character prefix such as "wb ", so substring(3)
		// leaves the token JSON.
		JSONObject token = new JSONObject(sent.substring(3));
		assertEquals("u1", token.getString("uid"));
		assertEquals("t1", token.getString("access_token"));
		assertEquals("r1", token.getString("refresh_token"));
		// expires_in 3600 is sent on as an absolute expires_time later than now.
		assertTrue(token.getLong("expires_time") > System.currentTimeMillis());
	}

	@Test
	public void loginAnswerWithoutCookiesStillShowsTheUser() throws Exception {
		loginService.close();
		// This server answers every path with 200 and the path as the body, and sets no cookies.
		// The toasts therefore show the request path followed by "nullnull".
		HttpServer service = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), CeltServer.LOGIN_PORT), 0);
		service.createContext("/", ex -> { // OK, the path as the user, no cookies
			byte[] user = ex.getRequestURI().getPath().getBytes();
			ex.sendResponseHeaders(200, user.length);
			ex.getResponseBody().write(user);
			ex.close();
		});
		service.start();
		try {
			WXAPIFactory.installed = true;
			click(11);
			wechatAnswers(1, 0); // GET
			Tencent.installed = true;
			click(13);
			shadowOf(demo.get()).callOnActivityResult(11101, Activity.RESULT_OK, new Intent().putExtra("_tauth_response", "{}"));
			// Both logins are in flight together, so this waits up to about 5 s for both toasts.
			for (int i = 0; i < 100 && !(ShadowToast.showedToast("/auth/qqloginnullnull") && ShadowToast.showedToast("/auth/wxauthnullnull")); i++) {
				Thread.sleep(50);
				idle();
			}
			assertTrue(ShadowToast.showedToast("/auth/qqloginnullnull")); // POST
			assertTrue(ShadowToast.showedToast("/auth/wxauthnullnull"));
		} finally {
			service.stop(0);
		}
	}

	@Test
	public void failedOrCancelledLoginsGiveNull() {
		int logins = CeltServer.logins.size();
		click(11); // WeChat absent
		click(12); // Weibo absent
		click(13); // QQ absent
		WXAPIFactory.installed = true;
		click(11);
		wechatAnswers(1, -2);
		Tencent.installed = true;
		click(13);
		shadowOf(demo.get()).callOnActivityResult(11101, Activity.RESULT_OK, new Intent().putExtra("_tauth_error", "e"));
		WeiboShareSDK.installed = true;
		click(12);
		shadowOf(demo.get()).callOnActivityResult(32973, Activity.RESULT_CANCELED, new Intent());
		shadowOf(demo.get()).callOnActivityResult(32973, Activity.RESULT_CANCELED, null); // backed out: no data
		idle();
		// Counts the CELT log lines for failed or cancelled logins across the attempts above; none
		// of the attempts adds to the service's logins.
		int failed = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CELT")) {
			failed += item.msg.equals("Login failed or cancelled") ? 1 : 0;
		}
		assertEquals(6, failed);
		assertEquals(logins, CeltServer.logins.size());
	}

	@Test
	public void exitUndoesInit() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Starting the demo registers receivers for QQ.Login and WB.Login, and running the
		// activity through to destroy unregisters both.
		assertTrue(app.hasReceiverForIntent(new Intent("QQ.Login")));
		assertTrue(app.hasReceiverForIntent(new Intent("WB.Login")));
		demo.pause().stop().destroy();
		assertFalse(app.hasReceiverForIntent(new Intent("QQ.Login")));
		assertFalse(app.hasReceiverForIntent(new Intent("WB.Login")));
	}
}
