/*
 * Calls CppInterface's static methods, and AppActivity.DoPayUnity, as the native game would.
 * Results are read back through the GameCallbacks calls list, UnityPlayer.messages, PayTask.orders
 * and UMGameAgent.calls. Each test starts with a fresh game activity and an empty calls list.
 * Config.FREE_PAY and Tencent.installed are static and outlive a test, so stopGame resets both.
 */
package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.GameCallbacks.await;
import static org.cocos2dx.cpp.GameCallbacks.calls;
import static org.cocos2dx.cpp.GameCallbacks.last;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.pelvenex.sdk.ConfigAgent;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.game.UMGameAgent;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.cocos2dx.config.Config;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The game's calls into CppInterface (and AppActivity.DoPayUnity), read back through its native callbacks. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {GameCallbacks.ShadowCppInterface.class, GameCallbacks.ShadowAppActivity.class})
public class CppInterfaceTest {
	private ActivityController<AppActivity> game;

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(AppActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		calls.clear();
	}

	@After
	public void stopGame() {
		Config.FREE_PAY = false;
		Tencent.installed = false;
		game.pause().stop().destroy();
	}

	private static String unityResult() {
		// Formats the latest Unity message as "object.method argument"; throws if Unity has had no
		// message.
		String[] m = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
		return m[0] + "." + m[1] + " " + m[2];
	}

	@Test
	public void payOrdersThroughTheSdkAndReportsItsCode() throws Exception {
		// point 2 offers WX, ALI, ONL: payTypes 5, 6, 3
		assertArrayEquals(new int[] {5, 6, 3}, CppInterface.getAvailableCeltPayType(2));
		// Counting first lets this test index only its own orders in a list shared by all tests.
		int orders = PayTask.orders.size();
		CppInterface.doPay(1, 6); // ALI, whose stand-in answers cancel (3)
		await(() -> calls.contains("pay 3"));
		assertEquals(Arrays.asList("pay 3"), calls);
		// The Alipay order carries the order id CppInterface reports, quoted, as out_trade_no.
		assertTrue(PayTask.orders.get(orders).contains("out_trade_no=\"" + CppInterface.getOrderId() + "\""));

		AppActivity.DoPayUnity(1, 6);
		// Waits for both the second order and Unity's matching result, since Unity's answer also
		// arrives later.
		await(() -> PayTask.orders.size() == orders + 2 && unityResult().equals("Message.OnPayResult 3"));
		assertEquals("Message.OnPayResult 3", unityResult());
	}

	@Test
	public void freePayAnswersZeroWithoutBilling() {
		Config.FREE_PAY = true;
		int orders = PayTask.orders.size();
		CppInterface.doPay(1, 6);
		assertEquals(Arrays.asList("pay 0"), calls); // at once, before doPay returns
		AppActivity.DoPayUnity(1, 6);
		assertEquals("Message.OnPayResult 0", unityResult());
		shadowOf(Looper.getMainLooper()).idle();
		// With FREE_PAY set, no order reaches PayTask even after the looper is idled, and only the
		// single "pay 0" callback is made.
		assertEquals(orders, PayTask.orders.size());
		assertEquals(1, calls.size());
	}

	@Test
	public void thirdPartyLoginEndsInTheLoginCallback() throws Exception {
		CppInterface.thirdPartyLogin(CppInterface.thirdPartyType.WX.ordinal()); // WeChat not installed
		shadowOf(Looper.getMainLooper()).idle();
		// Without WeChat the login fails at once with type 1 and the "errorCode" text.
		assertEquals("login false 1 errorCode", last());

		Tencent.installed = true;
		CppInterface.thirdPartyLogin(CppInterface.thirdPartyType.QQ.ordinal());
		// Delivers an OK result with request code 11101 carrying the response JSON, which becomes
		// the login's payload.
		shadowOf(game.get()).callOnActivityResult(11101, Activity.RESULT_OK,
				new Intent().putExtra("_tauth_response", "{\"openid\":\"q1\"}")); // QQ answers the login
		shadowOf(Looper.getMainLooper()).idle();
		// A successful login reports true, type 2, and the response JSON as given.
		assertEquals("login true 2 {\"openid\":\"q1\"}", last());
		assertEquals(2, calls.size()); // and no share result

		int from = UMGameAgent.calls.size();
		CppInterface.bindUserId("QQ", 42);
		CppInterface.unbindUserId(42);
		// Binding logs the source and id, while unbinding logs a sign-off with no arguments.
		assertEquals(Arrays.asList("onProfileSignIn[QQ, 42]", "onProfileSignOff[]"),
				UMGameAgent.calls.subList(from, UMGameAgent.calls.size()));
	}

	@Test
	public void configSectionsReachTheGameAsJson() throws Exception {
		JSONObject custom = ConfigAgent.getInstance().getJson("custom", null);
		String[] keys = {"tasks", "payConfig", "payItemConfig", "agreement", "opusAvatarConfig", "taskConfig",
				"serverConfig", "noticeConfig", "tags", "popupAgreement"};
		String[] got = {CppInterface.getTaskList(), CppInterface.getPayConfig(), CppInterface.getPayItemConfig(),
				CppInterface.getAgreement(), CppInterface.getOpusAvatarConfig(), CppInterface.getTaskConfig(),
				CppInterface.getServerConfig(), CppInterface.getNoticeConfig(), CppInterface.getTagsConfig(),
				CppInterface.getPopupAgreement()};
		// Each getter must return the same JSON text as its key in the custom section.
		for (int i = 0; i < keys.length; i++)
			assertEquals(keys[i], custom.get(keys[i]).toString(), got[i]);
		assertEquals(custom.get("marketPackages").toString(), CppInterface.getJsonByKey("marketPackages"));
		assertEquals(custom.get("tasks").toString(), CppInterface.getJsonArrayByKey("tasks"));
		// An absent key gives "{}" from the object getter and "[]" from the array getter, never
		// null.
		assertEquals("{}", CppInterface.getJsonByKey("absent"));
		assertEquals("[]", CppInterface.getJsonArrayByKey("absent"));
		assertEquals("celt", CppInterface.getChannel());
	}

	@Test
	public void reportsReachTheSdkStats() {
		// Only the events after this count are compared, since UMGameAgent.calls is shared across
		// tests.
		int from = UMGameAgent.calls.size();
		CppInterface.reportBuy("sword", 2, 6.0);
		CppInterface.reportReward(10.0, 3);
		CppInterface.reportReward("gem", 5, 1.5, 4);
		CppInterface.reportPlayerLevel(7);
		CppInterface.reportPlayerLevel(42L, 8);
		CppInterface.reportCustomEvent("open");
		CppInterface.reportCustomEvent("shop", "item", "sword");
		// reportPlayerLevel(42L, 8) logs only the level 8, and a custom event with a key and value
		// logs them as the map {item=sword}.
		assertEquals(Arrays.asList("buy[sword, 2, 6.0]", "bonus[10.0, 3]", "bonus[gem, 5, 1.5, 4]",
				"setPlayerLevel[7]", "setPlayerLevel[8]", "onEvent[open]", "onEvent[shop, {item=sword}]"),
				UMGameAgent.calls.subList(from, UMGameAgent.calls.size()));
	}
}
