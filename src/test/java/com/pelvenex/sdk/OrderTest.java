package com.pelvenex.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;

import com.alipay.sdk.app.PayTask;
import com.example.celtsdk.MainActivity;
import com.pelvenex.server.CeltServer;
import com.pelvenex.wrapper.And;
import com.skymobi.pay.sdk.normal.zimon.EpsEntry;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mm.purchasesdk.Purchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.yummysdk.lib.YMBillingInterface;

/**
 * Base of the order tests: starts the demo (CeltApplication, then MainActivity) with its customer
 * listener wrapped, so a test sees each billing code and how many "MMO.FINISH" broadcasts had gone
 * out when it came.
 */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = "demo/AndroidManifest.xml")
public abstract class OrderTest {
	protected final List<Integer> codes = new ArrayList<Integer>();
	protected final List<Long> finishes = new ArrayList<Long>();
	protected final CeltAgent agent = CeltAgent.getInstance();
	protected MainActivity demo;
	private HttpServer server;

	protected void start() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		demo = controller.get();
		Field field = MainActivity.class.getDeclaredField("mListener");
		field.setAccessible(true);
		CeltListener customer = (CeltListener) field.get(demo);
		field.set(demo, Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { CeltListener.class }, (proxy, method, args) -> {
					if (method.getName().equals("onBillingFinish")) {
						codes.add((Integer) args[0]);
						finishes.add(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
								.stream().filter(i -> "MMO.FINISH".equals(i.getAction())).count());
					}
					return method.invoke(customer, args);
				}));
		controller.setup();
		idle();
	}

	@After
	public void reset() {
		Purchase.paid = EgamePay.paid = GameInterface.paid = EpsEntry.paid = false;
		com.unicom.dcLoader.Utils.paid = YMBillingInterface.paid = PayTask.paid = false;
		WXAPIFactory.installed = And.enabled = false;
		CeltServer.wxPrepay = null;
		if (server != null) {
			server.stop(0);
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until done holds (at most 10 s). */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		idle();
	}

	/** Orders as the demo does and returns the one code the customer gets. */
	protected int pay(int id, String type) throws InterruptedException {
		int n = codes.size();
		agent.order(demo, id, type);
		await(() -> codes.size() > n);
		assertEquals(n + 1, codes.size());
		return codes.get(n);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected void click(int item) {
		shadowOf((ListView) shadowOf(demo).getContentView()).performItemClick(item);
	}

	protected void config(String key, Object value) {
		agent.getConfigAgent().setTopObject(key, value);
	}

	/** The config's point with this id, changed in place by a test. */
	protected JSONObject point(int id) {
		return agent.getConfigAgent().getArray("points", null).optJSONObject(id - 1);
	}

	/** Starts the Celt stand-in server on a free loopback port and points the config at it. */
	protected void serve() throws Exception {
		server = CeltServer.start(0);
		config("server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/** Plays Android: starts the activity the given one started last. */
	protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}
}
