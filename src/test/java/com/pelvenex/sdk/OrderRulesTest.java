/*
 * Checks CeltAgent.order's rules using OrderTest's helpers. config() changes top-level config
 * keys, point() edits a billing point in place, and each payment SDK class's static paid flag
 * decides whether a payment succeeds. pay() returns the one code the customer gets, while codes
 * keeps every code in arrival order.
 */
package com.pelvenex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;

import com.alipay.sdk.app.PayTask;
import com.skymobi.pay.sdk.normal.zimon.EpsEntry;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.yummysdk.lib.YMBillingInterface;

/** The rules CeltAgent's comments state, each through CeltAgent.order as the demo calls it. */
public class OrderRulesTest extends OrderTest {

	@Test
	public void unknownIdDoesNotExist() throws Exception {
		start();
		// Id 99 names no point, so the order ends at once with code 10.
		assertEquals(10, pay(99, null));
		assertEquals("计费点不存在", toast());
	}

	@Test
	public void opPicksThePointsSpAndTheConfirmDialogAsks() throws Exception {
		start();
		point(1).put("sp", "ALI");
		config("confirmALI", true);
		config("cancel", "不要");
		// With "OP", the point's own sp (set to ALI above) is used. confirmALI makes a dialog ask
		// first, titled and priced from point 1, with its negative button text taken from
		// "cancel".
		agent.order(demo, 1, "OP");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("100金币", shadowOf(dialog).getTitle());
		assertEquals("100金币 1.00元", shadowOf(dialog).getMessage());
		assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("不要", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		await(() -> codes.size() == 1);
		assertEquals("用户取消！", toast());
		PayTask.paid = true;
		agent.order(demo, 1, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> codes.size() == 2);
		assertEquals("[3, 0]", codes.toString());
		// A null type also reaches ALI, and the last order PayTask received carries the agent's
		// order id.
		assertTrue(PayTask.orders.get(PayTask.orders.size() - 1).contains(agent.getOrderId()));
		assertEquals("支付成功！", toast());
	}

	@Test
	public void newOrdersWaitWhileOneIsInFlightAndPayintAfterOk() throws Exception {
		start();
		YMBillingInterface.paid = true;
		agent.order(demo, 1, "YUMMY");
		// The second order comes while the first is still open, so it gets 9 before the first's 0.
		// Right after that success a new order is still held off with 9, until the main clock
		// moves on 5 s.
		agent.order(demo, 1, "YUMMY");
		await(() -> codes.size() == 2);
		assertEquals(9, pay(1, "YUMMY"));
		assertEquals("请稍后！", toast());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		YMBillingInterface.paid = false;
		assertEquals(3, pay(1, "YUMMY"));
		assertEquals(3, pay(1, "YUMMY"));
		assertEquals("[9, 0, 9, 3, 3]", codes.toString());
	}

	@Test
	public void operatorSwitchSettlesWithoutPaying() throws Exception {
		start(); // Robolectric's SIM is of no known operator (8)
		config("billing", 0x88);
		// No SDK flag is set, yet billing 0x88 settles with 0; 0x08 refuses the order with 7, and
		// 0x11 lets it run and fail with 3.
		assertEquals(0, pay(1, "YUMMY"));
		config("billing", 0x08);
		assertEquals(7, pay(1, "YUMMY"));
		assertEquals("支付被禁止！", toast());
		config("billing", 0x11);
		assertEquals(3, pay(1, "YUMMY"));
	}

	private long total() {
		return demo.getSharedPreferences("record", 0).getLong("total", 0);
	}

	@Test
	public void quotaWindowCapsTheTotal() throws Exception {
		start();
		config("payint", 0);
		config("paytotal", 15);
		EpsEntry.paid = true;
		// The first SKY order of point 5 succeeds and records 1000 as the saved total; with
		// paytotal 15 the next order is refused with 8.
		assertEquals(0, pay(5, "SKY"));
		assertEquals(1000, total());
		assertEquals(8, pay(5, "SKY"));
		assertEquals("您已达到当前最大消费额度，请稍后再试！", toast());
		config("paydelta", 0); // every order starts a new window
		config("logSKY", false);
		assertEquals(0, pay(5, "SKY"));
		// The total reads 0 both after this success with logSKY false and after the failed order
		// below.
		assertEquals(0, total());
		config("logSKY", true);
		EpsEntry.paid = false;
		assertEquals(1, pay(5, "SKY"));
		assertEquals(0, total());
	}

	@Test
	public void netWaitsForTheNetworkAndLoadingShowsUntilTheResult() throws Exception {
		start();
		config("netALI", true);
		shadowOf(demo.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		int sent = PayTask.orders.size();
		// With netALI set and no active network, the order fails with 1 before PayTask gets
		// anything, and the dialog it showed is closed.
		assertEquals(1, pay(1, "ALI"));
		assertEquals(sent, PayTask.orders.size());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("支付失败！", toast());
		config("netALI", false);
		config("loadingALI", "支付中");
		agent.order(demo, 1, "ALI");
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The loading dialog shows the loadingALI text and stays up until the order's result
		// comes.
		assertEquals("支付中", shadowOf(loading).getMessage());
		assertTrue(loading.isShowing());
		await(() -> codes.size() == 2);
		assertFalse(loading.isShowing());
		assertEquals("用户取消！", toast());
	}

	@Test
	public void finishIsBroadcastBeforeTheCustomerHears() throws Exception {
		start();
		assertEquals(3, pay(1, "YUMMY"));
		assertEquals(Long.valueOf(1), finishes.get(0));
	}
}
