/*
 * Tests the game's upload, version update, notification and login-prompt paths through AppActivity
 * and CppInterface. The GameCallbacks shadows record every native callback as a string in calls.
 * Before each test the game activity is started and idled, calls is cleared, a CeltServer on port
 * 18080 is started holding p2.apk, and a small cache file is written. After each test the server
 * is stopped before the activity is destroyed. newVersion rewrites the versionInfo that version
 * checks read, click presses one button of the latest dialog, and installer waits for the install
 * request.
 */
package org.cocos2dx.celt;

import static org.cocos2dx.cpp.GameCallbacks.await;
import static org.cocos2dx.cpp.GameCallbacks.calls;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.pelvenex.sdk.ConfigAgent;
import com.pelvenex.server.CeltServer;
import com.sun.net.httpserver.HttpServer;
import com.tendcloud.tenddata.TalkingDataGA;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.cocos2dx.cpp.CppInterface;
import org.cocos2dx.cpp.GameCallbacks;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The game's upload, version update and notification calls through AppActivity and CppInterface. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GameCallbacks.ShadowCppInterface.class, GameCallbacks.ShadowAppActivity.class})
public class CeltEntityTest {
	private ActivityController<AppActivity> game;
	private HttpServer server;
	private File file;

	@Before
	public void startGame() throws Exception {
		game = Robolectric.buildActivity(AppActivity.class).setup();
		// Idling before calls is cleared keeps callbacks posted during startup out of each test's
		// list.
		shadowOf(Looper.getMainLooper()).idle();
		calls.clear();
		server = CeltServer.start(18080);
		CeltServer.files.put("p2.apk", "new version".getBytes()); // what the version update downloads
		file = new File(game.get().getCacheDir(), "opus.mp4");
		Files.write(file.toPath(), "opus".getBytes());
	}

	@After
	public void stopGame() {
		server.stop(0);
		game.pause().stop().destroy();
	}

	private static void newVersion(int number, boolean force, int earliest) throws Exception {
		// Puts into the object that getJson returns, which the later version checks are expected
		// to read from.
		ConfigAgent.getInstance().getJson("custom", null).put("versionInfo", new JSONObject()
				.put("versionNumber", number).put("versionName", "2.0").put("forceUpdate", force)
				.put("earliestCompatVersion", earliest).put("downloadUrl", "http://127.0.0.1:18080/download/p2.apk"));
	}

	private static void click(int button) {
		// Idling first so the dialog has been shown before its button is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).runOneTask(); // the button's listener, and nothing after it
	}

	private ShadowActivity.IntentForResult installer() throws Exception {
		ShadowActivity act = shadowOf(game.get());
		// Waits until an activity has been started for a result, then takes it, so a later peek
		// only sees newer starts.
		await(() -> act.peekNextStartedActivityForResult() != null);
		return act.getNextStartedActivityForResult();
	}

	@Test
	public void uploadsEndInUploadFinished() throws Exception {
		assertTrue(AppActivity.uploadFileAli(file.getPath(), 7));
		await(() -> !calls.isEmpty());
		String key = "pandora/7" + file.getAbsolutePath();
		// A successful uploadFileAli reports "upload true", the link, and two empty fields, hence
		// the two trailing spaces.
		assertEquals("upload true http://127.0.0.1:18080/download/" + key + "  ", calls.get(0));
		assertArrayEquals("opus".getBytes(), CeltServer.files.get(key));

		CppInterface.uploadFile(file.getPath());
		await(() -> calls.size() == 2);
		// The back-reference requires one link three times, the second time followed by ".html".
		assertTrue(calls.get(1), calls.get(1).matches("upload true (http://127.0.0.1:18080/download/\\S+) \\1\\.html \\1"));
	}

	@Test
	public void uploadIsRefusedWhileUploadingAndResetWhenFinished() throws Exception {
		CeltEntity celt = CeltEntity.getInstance();
		assertTrue(AppActivity.uploadFile(file.getPath()));
		assertEquals(CeltEntity.Status.UPLOADING, celt.getStatus());
		// While the status is UPLOADING, both upload entry points refuse with false.
		assertFalse(AppActivity.uploadFile(file.getPath()));
		assertFalse(AppActivity.uploadFileAli(file.getPath(), 7));
		await(() -> !calls.isEmpty());
		assertEquals(CeltEntity.Status.FINISHED, celt.getStatus());
		assertTrue(celt.isUpLoadSuccess());

		server.stop(0); // the next upload fails
		assertTrue(AppActivity.uploadFileAli(file.getPath(), 7));
		assertFalse(celt.isUpLoadSuccess()); // reset before it starts
		assertEquals("", celt.getResultLink());
		await(() -> calls.size() == 2);
		// A failed upload reports false with all three link fields empty.
		assertEquals("upload false   ", calls.get(1));
		assertEquals(CeltEntity.Status.FINISHED, celt.getStatus());
	}

	@Test
	public void updateDownloadsAndStartsTheInstaller() throws Exception {
		// Version 2, not forced, and the earliest compatible version is 0.
		newVersion(2, false, 0);
		CppInterface.updateToNewVersion();
		click(DialogInterface.BUTTON_POSITIVE); // "更新"
		assertTrue(CppInterface.isInVersionUpdating());
		ShadowActivity.IntentForResult install = installer();
		assertEquals(CeltEntity.REQUEST_INSTALL, install.requestCode);
		// The installer gets a content URI under the update authority, with the file named from
		// the package and versionName "2.0".
		assertEquals("content://com.telmevex.pandora.update/com.telmevex.pandora.2.0.apk", install.intent.getDataString());
		assertTrue((install.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (InputStream in = game.get().getContentResolver().openInputStream(install.intent.getData())) {
			assertEquals("new version", new String(in.readAllBytes()));
		}
		// The updating flag is cleared once the installer has been started.
		assertFalse(CppInterface.isInVersionUpdating());

		// a cancelled install may go on when skipping is allowed
		shadowOf(game.get()).receiveResult(install.intent, Activity.RESULT_CANCELED, null);
		click(DialogInterface.BUTTON_POSITIVE);
		assertFalse(game.get().isFinishing());

		// a file the server does not hold (404) starts no installer and leaves no file
		File apk = new File(game.get().getExternalFilesDir(null), install.intent.getData().getLastPathSegment());
		assertTrue(apk.exists());
		CeltServer.files.remove("p2.apk");
		CeltEntity.getInstance().tryUpdateToNewVersion(false);
		// Polls because the failed download ends on another thread.
		await(() -> !CppInterface.isInVersionUpdating());
		assertNull(shadowOf(game.get()).peekNextStartedActivityForResult());
		assertFalse(apk.exists());
	}

	@Test
	public void versionCheckBranches() throws Exception {
		CeltEntity celt = CeltEntity.getInstance();
		assertFalse(CppInterface.checkNewVersion()); // the shipped versionInfo names the shipped version
		newVersion(2, false, 0);
		// Version 2 is newer than the shipped 1.0, as the toast below names it.
		assertTrue(CppInterface.checkNewVersion());
		// Skipping is allowed because the update is not forced and the earliest compatible version
		// is 0.
		assertTrue(celt.allowSkipUpdate());
		CppInterface.updateToNewVersion();
		click(DialogInterface.BUTTON_NEGATIVE); // "忽略"
		assertTrue(CppInterface.isUserIgonredUpdate());
		assertFalse(CppInterface.isInVersionUpdating());

		// The earliest compatible version, 2, is above the current version 1, so skipping is no
		// longer allowed.
		newVersion(2, false, 2); // older than the earliest compatible version
		assertTrue(CppInterface.checkNewVersion());
		assertFalse(celt.allowSkipUpdate());
		newVersion(1, true, 0);
		// Version 1 is not newer, so the check is false; skipping is refused because forceUpdate
		// is true.
		assertFalse(CppInterface.checkNewVersion());
		assertFalse(celt.allowSkipUpdate());
		CppInterface.updateToNewVersion();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("当前版本：1.0已是最新版。", ShadowToast.getTextOfLatestToast());

		// a failed install deletes the file and, as the update is forced, retries at once
		celt.tryUpdateToNewVersion(false);
		ShadowActivity.IntentForResult install = installer();
		File apk = new File(game.get().getExternalFilesDir(null), install.intent.getData().getLastPathSegment());
		assertTrue(apk.exists());
		// RESULT_FIRST_USER counts as a failed install, which deletes the apk.
		shadowOf(game.get()).receiveResult(install.intent, Activity.RESULT_FIRST_USER, null);
		assertFalse(apk.exists());
		click(DialogInterface.BUTTON_POSITIVE); // "重试"
		assertEquals(CeltEntity.REQUEST_INSTALL, installer().requestCode);
		assertTrue(apk.exists());
	}

	@Test
	public void notificationsAndLoginPromptReachTheGame() throws Exception {
		UMessage msg = new UMessage();
		msg.extra.put("action", "open");
		assertTrue(PushAgent.deliverNotification(msg));
		shadowOf(Looper.getMainLooper()).idle();
		// The notification's extra map reaches the game as a JSON object.
		assertEquals("notification {\"action\":\"open\"}", calls.get(0));

		game.newIntent(new Intent().putExtra("action", "mail").putExtra("dataid", "9").putExtra("stamp", 1.5f));
		AppActivity.checkNotificationClickInfo(); // delivered once only
		// Absent extras appear as the string "null", and the float stamp 1.5f is printed with six
		// decimals as 1.500000.
		assertEquals(Arrays.asList("click {\"action\":\"mail\",\"dataid\":\"9\", \"msg\":\"null\", "
				+ "\"fromname\":\"null\", \"fromimg\":\"null\", \"stamp\":1.500000}"), calls.subList(1, calls.size()));

		AppActivity.showToLoginDialog();
		click(DialogInterface.BUTTON_POSITIVE); // "登录"
		assertEquals("changeToLogin", calls.get(2));

		int from = TalkingDataGA.calls.size();
		game.pause().resume();
		// Only the entries added since the count taken above are compared, so startup events do
		// not matter.
		assertEquals(Arrays.asList("TalkingDataGA.onPause[AppActivity]", "TalkingDataGA.onResume[AppActivity]"),
				TalkingDataGA.calls.subList(from, TalkingDataGA.calls.size()));
	}
}
