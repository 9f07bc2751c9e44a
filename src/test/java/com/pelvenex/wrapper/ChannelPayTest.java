/*
 * Runs each pay channel of the agent that OrderTest sets up, and checks the code every order
 * returns along with what the channel's SDK class recorded. Most tests call start(), pay once
 * while the SDK class's static paid flag is false, then set the flag and pay again, so the second
 * answer is 0. OPL picks MM, Unicom or Telecom billing by the SIM operator that sim() sets. ONL
 * and WX report their result later, so those tests wait on the inherited codes list instead of
 * using pay's return value.
 */
package com.pelvenex.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;

import com.alipay.sdk.app.PayTask;
import com.pelvenex.sdk.BlockActivity;
import com.pelvenex.sdk.OrderTest;
import com.pelvenex.server.CeltServer;
import com.skymobi.pay.sdk.normal.zimon.EpsEntry;
import com.telmevex.pandora.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mm.purchasesdk.Purchase;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.yummysdk.lib.YMBillingInterface;

/** Each pay channel through its stand-in, ordered as the demo orders. */
public class ChannelPayTest extends OrderTest {

	@Before
	public void noPayint() {
		// Runs before every test, so each one starts with the "payint" config entry at 0.
		config("payint", 0);
	}

	private static <T> T last(List<T> list) {
		// Throws IndexOutOfBoundsException on an empty list, so calling it also asserts that the
		// SDK class recorded at least one order.
		return list.get(list.size() - 1);
	}

	private void sim(String operator) {
		// Both the activity's and the application's TelephonyManager get the operator, so the same
		// value is seen whichever context the pay code reads.
		shadowOf(demo.getSystemService(TelephonyManager.class)).setSimOperator(operator);
		shadowOf(demo.getApplication().getSystemService(TelephonyManager.class)).setSimOperator(operator);
	}

	@Test
	public void oplPaysByTheSimsOperator() throws Exception {
		start();
		sim("46000"); // China Mobile: MM with the point's "mm" code
		// While Purchase.paid is false, the MM branch answers 1.
		assertEquals(1, pay(1, "OPL"));
		Purchase.paid = true;
		assertEquals(0, pay(1, "OPL"));
		// MM records the point's code, a space, and only the first 15 characters of the order id.
		assertEquals("30000000000001 " + agent.getOrderId().substring(0, 15), last(Purchase.orders));
		sim("46001"); // China Unicom
		assertEquals(3, pay(1, "OPL"));
		com.unicom.dcLoader.Utils.paid = true;
		assertEquals(0, pay(1, "OPL"));
		sim("46003"); // China Telecom: EGAMEID + id, or the point's "egame" alias
		assertEquals(3, pay(1, "OPL"));
		// Point 1 has no "egame" entry yet, so the alias comes from the rule in the comment above;
		// after the put at the next line, the alias is that entry itself.
		assertEquals("500000001", last(EgamePay.payInfos).get("toolsAlias"));
		point(1).put("egame", "TOOL1");
		EgamePay.paid = true;
		assertEquals(0, pay(1, "OPL"));
		assertEquals("TOOL1", last(EgamePay.payInfos).get("toolsAlias"));
		// This operator matches none of the three branches above, so OPL fails with 1 and shows
		// the failure toast.
		sim("310260");
		assertEquals(1, pay(1, "OPL"));
		assertEquals("支付失败！", toast());
	}

	@Test
	public void andBillsThePointsCode() throws Exception {
		// Only AND is listed under "sp" for this test.
		config("sp", new JSONArray("[\"AND\"]"));
		start();
		assertEquals(3, pay(1, "AND"));
		// Before point 1 has an "and" entry, the billing uses "001". Once the entry is set to
		// "006", that code is billed instead.
		assertEquals("001 " + agent.getOrderId(), last(GameInterface.billings));
		point(1).put("and", "006");
		GameInterface.paid = true;
		assertEquals(0, pay(1, "AND"));
		assertEquals("006 " + agent.getOrderId(), last(GameInterface.billings));
		// Here the full 16-character order id is billed, whereas MM above takes its first 15.
		assertEquals(16, agent.getOrderId().length());
		assertEquals("支付成功！", toast());
	}

	/** Plays Android: starts the BlockActivity the order asked for and closes it once it finishes. */
	private void block() throws Exception {
		ActivityController<BlockActivity> block = next(demo, BlockActivity.class);
		// Idling lets the started BlockActivity run far enough to finish itself.
		idle();
		assertTrue(block.get().isFinishing());
		block.destroy();
	}

	@Test
	public void onlPaysAtOnceOrHandsTheOrderOn() throws Exception {
		start();
		// Point 1 has no "onl" entry yet, so this first order ends in code 1.
		agent.order(demo, 1, "ONL");
		block();
		await(() -> codes.size() == 1);
		point(1).put("onl", "OK");
		agent.order(demo, 1, "ONL");
		block();
		await(() -> codes.size() == 2);
		EpsEntry.paid = true;
		agent.order(demo, 2, "ONL"); // point 2's "onl" is SKY, which reports itself
		block();
		await(() -> codes.size() == 3);
		// Codes arrive in order: the order without an entry, the one with "OK", then the SKY
		// payment of point 2.
		assertEquals("[1, 0, 0]", codes.toString());
		assertEquals("支付成功！", toast());
	}

	@Test
	public void unreadyDexAndUnknownSpFallBackToTheDefault() throws Exception {
		start();
		// DEX is not ready, so its order goes to WX, the default. Without WeChat that gives 11,
		// and an unknown name such as "XYZ" falls back the same way.
		assertFalse(agent.isSpAvailable("DEX"));
		assertTrue(agent.isSpAvailable("WX"));
		assertEquals(11, pay(1, "DEX")); // WX, the default, without WeChat
		assertEquals(11, pay(1, "XYZ"));
	}

	@Test
	public void wxPaysWhereWeChatSupportsIt() throws Exception {
		WXAPIFactory.installed = true; // without WeChat, WX gives 11 (see the fallback test)
		start();
		serve();
		assertEquals(1, pay(1, "WX")); // the stand-in server refuses
		// The last order the server logged does not carry this order's id.
		assertFalse(last(CeltServer.payOrders).contains(agent.getOrderId()));
		// Once the server has this prepay answer, the next WX order reaches the WeChat API.
		CeltServer.wxPrepay = "{\"appid\":\"wx0\",\"partnerid\":\"p\",\"prepayid\":\"pp\","
				+ "\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}";
		// With a "loadingWX" text configured, a loading dialog is expected to be showing while the
		// order runs.
		config("loadingWX", "支付中");
		// Cleared so that the await below matches this order's request and not an earlier one.
		WXAPIFactory.lastReq = null;
		agent.order(demo, 1, "WX");
		await(() -> WXAPIFactory.lastReq != null);
		Thread.sleep(500); // the paying thread reports ORDERING right after sending
		idle();
		assertEquals(agent.getOrderId(), ((PayReq) WXAPIFactory.lastReq).extData);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // ORDERING closes it; no result yet
		assertFalse(loading.isShowing());
		assertEquals(1, codes.size());
		// Type 5 with errcode 0 is a pay response that the pay entry activity maps to code 0, as
		// WxCallbackTest checks.
		Intent answer = new Intent(demo, WXPayEntryActivity.class)
				.putExtra("_wxapi_type", 5).putExtra("_wxapi_errcode", 0);
		// The activity sends its result as it is destroyed, which is why it is run through destroy
		// here.
		Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().destroy();
		await(() -> codes.size() == 2);
		assertEquals("[1, 0]", codes.toString());
		assertEquals("支付成功！", toast());
	}

	@Test
	public void aliSendsTheOrderToAlipay() throws Exception {
		start();
		List<Boolean> onMain = new ArrayList<Boolean>();
		// Wraps the ALI agent's mListener in a proxy. The proxy records whether each
		// onBillingFinish call runs on the main looper, then forwards every call to the original
		// listener.
		Field field = Alipay.class.getDeclaredField("mListener");
		field.setAccessible(true);
		IPayListener sdk = (IPayListener) field.get(PayAgent.getInstance("ALI"));
		field.set(PayAgent.getInstance("ALI"), Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IPayListener.class }, (proxy, method, args) -> {
					if (method.getName().equals("onBillingFinish"))
						onMain.add(Looper.myLooper() == Looper.getMainLooper());
					return method.invoke(sdk, args);
				}));
		assertEquals(3, pay(1, "ALI"));
		// Point 1's order string holds the order id as out_trade_no and 1.00 as total_fee, both
		// quoted.
		assertTrue(last(PayTask.orders).contains("out_trade_no=\"" + agent.getOrderId() + "\""));
		assertTrue(last(PayTask.orders).contains("total_fee=\"1.00\""));
		PayTask.paid = true;
		assertEquals(0, pay(1, "ALI"));
		assertEquals("支付成功！", toast());
		assertEquals("[true, true]", onMain.toString()); // both answers reach the SDK on the UI thread
	}

	@Test
	public void skyReportsOneResultAPayment() throws Exception {
		start();
		// While EpsEntry.paid is false, SKY answers 1.
		assertEquals(1, pay(1, "SKY"));
		EpsEntry.paid = true;
		assertEquals(0, pay(1, "SKY"));
		assertEquals("支付成功！", toast());
	}

	@Test
	public void yummyPaysPointsWithAYummyCode() throws Exception {
		start();
		assertEquals(3, pay(1, "YUMMY"));
		YMBillingInterface.paid = true;
		assertEquals(0, pay(1, "YUMMY"));
		// Point 4 still fails with 1 after YMBillingInterface.paid is set, because it has no YUMMY
		// code.
		assertEquals(1, pay(4, "YUMMY"));
		assertEquals("支付失败！", toast());
	}
}
