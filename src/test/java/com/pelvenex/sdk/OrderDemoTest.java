/*
 * Clicks the demo's menu entries 0 to 6 on the MainActivity that OrderTest starts, and reads the
 * codes list that the wrapped customer listener fills. clickAndWait returns once one more code has
 * arrived, so each click's order settles before the next click.
 */
package com.pelvenex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.pelvenex.server.CeltServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The demo's menu entries 0-6, clicked as a user would. */
public class OrderDemoTest extends OrderTest {

	private void clickAndWait(int item) throws InterruptedException {
		int n = codes.size();
		click(item);
		await(() -> codes.size() > n);
	}

	@Test
	public void wxAndAliEntries() throws Exception {
		start();
		clickAndWait(0); // WeChat is not installed
		clickAndWait(1); // the player cancels in Alipay
		assertEquals("[11, 3]", codes.toString());
		assertEquals("用户取消！", toast());
	}

	@Test
	public void popupEntryOffersThePointsOptions() throws Exception {
		start();
		// Point 2 asks for a popup when the second argument is true and not when it is false;
		// clicking it shows a dialog with three buttons.
		assertTrue(agent.shouldPopup(2, true));
		assertFalse(agent.shouldPopup(2, false));
		click(2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("WX", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("ALI", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		assertEquals("ONL", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		await(() -> codes.size() == 1);
		click(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// ONL: point 2's "onl" hands the order to SKY, whose stand-in fails it.
		ActivityController<BlockActivity> block = next(demo, BlockActivity.class);
		await(() -> codes.size() == 2);
		assertTrue(block.get().isFinishing());
		block.destroy();
		idle();
		assertEquals("[3, 1]", codes.toString());
		assertEquals("支付失败！", toast());
	}

	@Test
	public void entriesThreeToSixUseTheDefaultChannel() throws Exception {
		WXAPIFactory.installed = true; // WX, the first sp; the stand-in server refuses the order
		start();
		serve();
		// Counting the server's orders before the loop lets the test check that each of the four
		// entries sent exactly one.
		int sent = CeltServer.payOrders.size();
		for (int item = 3; item <= 6; item++) {
			clickAndWait(item);
		}
		assertEquals("[1, 1, 1, 1]", codes.toString());
		assertEquals(sent + 4, CeltServer.payOrders.size());
		assertEquals("支付失败！", toast());
	}
}
