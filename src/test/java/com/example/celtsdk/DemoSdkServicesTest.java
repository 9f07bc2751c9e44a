/*
 * Runs the demo MainActivity under Robolectric against recording fakes (TalkingDataGA,
 * UMGameAgent, PushAgent keep their calls in static lists) and a local CeltServer on port 18080.
 * Helpers drive the paused main looper, click menu rows by position, poll for results that arrive
 * from background threads, and replay the CeltService intents the agent started, since Robolectric
 * only records them. All fake and server state is static and shared between tests, which is why it
 * is cleared around each one.
 */
package com.example.celtsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import cn.cmgame.billing.api.GameInterface;

import com.pelvenex.push.Push;
import com.pelvenex.sdk.CeltAgent;
import com.pelvenex.sdk.CeltListener;
import com.pelvenex.sdk.CeltService;
import com.pelvenex.sdk.ConfigAgent;
import com.pelvenex.sdk.MessageAgent;
import com.pelvenex.server.CeltServer;
import com.pelvenex.wrapper.And;
import com.pelvenex.wrapper.PayAgent;
import com.sun.net.httpserver.HttpServer;
import com.tendcloud.tenddata.TalkingDataGA;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Config, stats, push, upload and exit as a user runs them: the demo's menu, back press and start extras. */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = "demo/AndroidManifest.xml")
public class DemoSdkServicesTest {
	/**
	 * Set only by tests that need the upload or report endpoints; reset stops it.
	 */
	private HttpServer server;

	/**
	 * Robolectric drops the main looper's queue after each test while MessageAgent keeps its
	 * "run queued" flag: its own run() re-arms it. Other tests may leave the server's lists filled.
	 */
	@Before
	public void rearm() {
		MessageAgent.getInstance().run();
		CeltServer.uploads.clear();
		CeltServer.files.clear();
	}

	@After
	public void reset() {
		// Runs main-looper work the test left queued before the server stops and the shared lists
		// are emptied.
		idle();
		if (server != null)
			server.stop(0);
		CeltServer.reports.clear();
		CeltServer.uploads.clear();
		CeltServer.files.clear();
		TalkingDataGA.calls.clear();
		UMGameAgent.calls.clear();
		PushAgent.calls.clear();
		// Restores the fake SDK switches that tests flip (backPressExitAndLifecycle turns
		// confirmExit on and music off), so the next test starts from the defaults.
		GameInterface.confirmExit = false;
		GameInterface.musicEnabled = true;
		And.enabled = false;
	}

	private static void idle() {
		// The main looper is paused, so posted tasks and handler messages run only when it is
		// idled here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MainActivity start() {
		// setup takes the activity through create, start and resume; the idle then runs what they
		// posted, such as the init toast.
		MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return demo;
	}

	private static void click(MainActivity demo, int pos) {
		((ListView) shadowOf(demo).getContentView()).performItemClick(null, pos, pos);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 400 times at 25 ms, about ten seconds, idling each round so callbacks that
		// background threads post to the main thread get delivered; the failure message shows the
		// latest toast.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			idle();
		}
		assertTrue("last toast: " + ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
	}

	/** The "data" of each started CeltService intent with this action, joined. */
	private static String started(String action) {
		StringBuilder all = new StringBuilder();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices())
			if (action.equals(i.getAction()))
				all.append(i.getStringExtra("data"));
		return all.toString();
	}

	/** Android starts each started CeltService intent with this action. */
	private static int runService(String action) {
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices())
			if (action.equals(i.getAction()))
				Robolectric.buildService(CeltService.class, i).create().startCommand(0, ++n);
		return n;
	}

	@Test
	public void configReachesTheDemoAndTheLocalCopyWinsOnTheNextStart() throws Exception {
		MainActivity demo = start();
		assertTrue(ShadowToast.showedToast("初始化成功！"));
		click(demo, 3);
		// The first start shows values from the bundled config: true, 42 and the celt.json string.
		assertTrue(ShadowToast.showedToast("result: true  42  hello from celt.json"));
		click(demo, 14);
		ConfigAgent.getInstance().setTopObject("custom", new JSONObject().put("my_int_key", 7));
		// Re-running the application's onCreate reloads the config, so the new activity's row 3
		// shows 7 from the replaced "custom" section and defaults for the rest.
		RuntimeEnvironment.getApplication().onCreate();
		click(start(), 3);
		assertTrue(ShadowToast.showedToast("result: false  7  default string"));
	}

	@Test
	public void statsReachTheAnalyticsAndTheServer() throws Exception {
		server = CeltServer.start(18080);
		MainActivity demo = start();
		// Rows 4 through 7 make the demo's stats calls; the direct agent calls below add events,
		// user bindings, a gender and a level.
		for (int i = 4; i <= 7; i++)
			click(demo, i);
		CeltAgent agent = CeltAgent.getInstance();
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("k", "v");
		agent.onEvent("e2", args);
		agent.onEventValue("e3", args, 5);
		agent.bindUser(11, "REG");
		agent.bindUser(12, "QQ");
		agent.bindUser(13, "WX");
		agent.setGender(-1);
		agent.unbindUser(13);
		agent.setLevel(4);
		assertTrue(TalkingDataGA.calls.containsAll(Arrays.asList("TDGAMission.onBegin[Level1]",
				"TDGAMission.onCompleted[Level1]", "TDGAMission.onFailed[Level1, Lose]",
				"TDGAMission.onFailed[level1, null]", "TDGAItem.onPurchase[helmet, 1, 1000.0]",
				"TDGAItem.onUse[magic_bottle, 2]", "TDGAVirtualCurrency.onReward[1000.0, 1]",
				"TDGAVirtualCurrency.onReward[100.0, 1]", "TDGAAccount.setLevel[10, 1]",
				"TalkingDataGA.onEvent[event, null]", "TalkingDataGA.onEvent[e2, {k=v}]",
				"TalkingDataGA.onEvent[e3, {k=v}]", "TDGAAccount.setAccountType[11, REGISTERED]",
				"TDGAAccount.setAccountType[12, QQ]", "TDGAAccount.setAccountType[13, TYPE1]",
				"TDGAAccount.setGender[13, FEMALE]")));
		// After unbindUser(13) the level of 4 reaches UMeng as setPlayerLevel[4] but is not tied
		// to account 13 in TalkingData.
		assertFalse(TalkingDataGA.calls.contains("TDGAAccount.setLevel[13, 4]"));
		assertTrue(UMGameAgent.calls.containsAll(Arrays.asList("startLevel[Level1]",
				"finishLevel[Level1]", "failLevel[Level1]", "pay[10.1, 1000.0, 2]",
				"buy[helmet, 1, 1000.0]", "use[magic_bottle, 2, 50.0]", "bonus[1000.0, 1]",
				"bonus[sword, 1, 100.0, 1]", "setPlayerLevel[1]", "onEvent[event]",
				"onEvent[e2, {k=v}]", "onEventValue[e3, {k=v}, 5]", "onProfileSignIn[WB, 10]",
				"onProfileSignIn[QQ, 12]", "onProfileSignOff[]", "setPlayerLevel[4]")));
		idle();
		// Reports reach the server only when the CELT.REP services run, so the count taken before
		// excludes earlier reports and each service run must add one.
		int before = CeltServer.reports.size();
		int sent = runService("CELT.REP");
		waitFor(() -> CeltServer.reports.size() == before + sent);
		String reports = String.join("", CeltServer.reports);
		assertTrue(reports.contains("\"name\":\"MISSION\",\"data\":{\"action\":\"fail\",\"mission\":\"Level1\"}"));
		assertTrue(reports.contains("\"data\":{\"item\":\"magic_bottle\",\"count\":2}"));
		assertTrue(reports.contains("\"data\":{\"name\":\"e3\"}"));
	}

	@Test
	public void pushRegistersNotifiesAndTakesCommands() throws Exception {
		UMessage note = new UMessage();
		note.extra.put("action", "chat");
		note.extra.put("fromname", "ann");
		note.extra.put("msg", "hi");
		note.extra.put("fromimg", "a.png");
		// Delivered before init: the fake accepts the note, but no listener exists yet, so no
		// toast appears.
		assertTrue(PushAgent.deliverNotification(note)); // before init: no listener yet
		assertNull(ShadowToast.getTextOfLatestToast());
		MainActivity demo = start();
		assertTrue(ShadowLog.getLogsForTag("PUSH").stream().anyMatch(l -> l.msg.equals("registered")));
		assertTrue(PushAgent.calls.containsAll(Arrays.asList("onAppStart[]", "sendSoTimeout[60]")));
		PushAgent.deliverNotification(note);
		// The toast joins the note's extras as "action, fromname: msg: fromimg".
		assertEquals("chat, ann: hi: a.png", ShadowToast.getTextOfLatestToast());
		UMessage cmd = new UMessage();
		cmd.custom = "{\"umengso\":30}";
		PushAgent.deliverCustom(cmd);
		// A custom message carrying umengso starts one CELT.CMD. service; running it changes the
		// config value from the default 60 to 30.
		assertEquals(1, runService("CELT.CMD."));
		assertEquals(30, ConfigAgent.getInstance().getInt("umengso", 60));
		Push.setTags("celt", "pandora");
		String token = UmengRegistrar.getRegistrationId(demo);
		// The push registration id is reported as UMENGDID in a started CELT.REP intent.
		waitFor(() -> started("CELT.REP").contains("{\"name\":\"UMENGDID\",\"data\":\"" + token + "\""));
		CeltAgent.getInstance().unbindUser(10);
		// Waits until the fake has both added and removed the USER alias for user 10.
		waitFor(() -> PushAgent.calls.containsAll(Arrays.asList("addAlias[10, USER]", "removeAlias[10, USER]")));
		Intent extras = new Intent(demo, MainActivity.class).putExtra("action", "chat")
				.putExtra("fromname", "ann").putExtra("msg", "hi").putExtra("fromimg", "a.png")
				.putExtra("dataid", "7");
		// Start extras with the same fields plus dataid give the same toast with ", 7" appended.
		Robolectric.buildActivity(MainActivity.class, extras).setup();
		assertTrue(ShadowToast.showedToast("chat, ann: hi: a.png, 7"));
	}

	@Test
	public void uploadGoesUpAndItsResultComesBack() throws Exception {
		server = CeltServer.start(18080);
		MainActivity demo = start();
		// Row 9 uploads this five-byte file, so the server logs size=5.
		File video = new File(Environment.getExternalStorageDirectory(), "com.pelvenex.d/Pandora.mp4");
		video.getParentFile().mkdirs();
		Files.write(video.toPath(), "movie".getBytes());
		click(demo, 9);
		waitFor(() -> CeltServer.uploads.size() == 1);
		// The server logs "path key=KEY&size=N"; the regex keeps what lies between "key=" and the
		// last "&", e.g. "… key=abc&size=5" gives "abc".
		String key = CeltServer.uploads.get(0).replaceAll(".*key=(.*)&.*", "$1");
		assertEquals(video.getAbsolutePath() + " key=" + key + "&size=5", CeltServer.uploads.get(0));
		assertArrayEquals("movie".getBytes(), CeltServer.files.get(key));
		String link = "http://127.0.0.1:18080/download/" + key;
		// The result toast is "上传结果" followed by the JSON whose link and thumb are the download
		// address and whose page adds ".html".
		String want = "上传结果" + new JSONObject().put("link", link).put("page", link + ".html").put("thumb", link);
		waitFor(() -> ShadowToast.showedToast(want));
	}

	@Test
	public void uploadFailsWithoutServerOrFile() throws Exception {
		MainActivity demo = start();
		File video = new File(Environment.getExternalStorageDirectory(), "com.pelvenex.d/Pandora.mp4");
		video.getParentFile().mkdirs();
		Files.write(video.toPath(), "movie".getBytes());
		click(demo, 9);
		// With no server running, the row 9 upload ends in the "failed" toast.
		waitFor(() -> "failed".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		server = CeltServer.start(18080);
		click(demo, 10);
		waitFor(() -> "failed".equals(ShadowToast.getTextOfLatestToast()));
		// With the server up, row 10 also fails and the server records no upload at all.
		assertTrue(CeltServer.uploads.isEmpty());
	}

	@Test
	public void backPressExitAndLifecycle() throws Exception {
		ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(CeltAgent.getInstance().isMusicEnabled());
		run.get().onBackPressed();
		// With the default config a back press finishes the activity and reports EXIT; no WX pay
		// agent exists.
		assertTrue(run.get().isFinishing());
		run.pause().stop().destroy();
		idle();
		assertTrue(TalkingDataGA.calls.containsAll(Arrays.asList("TalkingDataGA.onResume[MainActivity]",
				"TalkingDataGA.onPause[MainActivity]", "TalkingDataGA.onKill[]")));
		assertTrue(UMGameAgent.calls.containsAll(Arrays.asList("onResume[MainActivity]", "onPause[MainActivity]")));
		String stats = started("CELT.REP");
		assertTrue(stats.contains("\"RESUME\"") && stats.contains("\"PAUSE\"") && stats.contains("\"EXIT\""));
		assertNull(PayAgent.getInstance("WX"));

		ConfigAgent.getInstance().setTopObject("sp", new JSONArray().put("AND").put("WX"));
		RuntimeEnvironment.getApplication().onCreate();
		run = Robolectric.buildActivity(MainActivity.class).setup();
		run.get().onBackPressed();
		// After the sp list names AND and WX and the application is re-created, a back press no
		// longer finishes the activity.
		assertFalse(run.get().isFinishing());
		assertTrue(CeltAgent.getInstance().isMusicEnabled()); // China Mobile's music setting, on and off
		GameInterface.musicEnabled = false;
		assertFalse(CeltAgent.getInstance().isMusicEnabled());
		List<Object> answers = new ArrayList<Object>();
		// The proxy listener records only the argument of onConfirmExit and returns null for every
		// other callback.
		CeltAgent.getInstance().init(run.get(), (CeltListener) Proxy.newProxyInstance(
				CeltListener.class.getClassLoader(), new Class<?>[] { CeltListener.class }, (p, m, a) -> {
					if (m.getName().equals("onConfirmExit"))
						answers.add(a[0]);
					return null;
				}));
		GameInterface.confirmExit = true;
		assertTrue(CeltAgent.getInstance().confirmExit(run.get()));
		idle();
		// confirmExit returns true, and once the looper idles the listener has heard true exactly
		// once.
		assertEquals(Arrays.asList(true), answers);
		run.pause().stop().destroy();
	}
}
