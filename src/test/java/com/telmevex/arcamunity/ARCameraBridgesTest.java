/*
 * Checks the calls Unity makes on the AR view: uploading a file to a CeltServer on port 18080,
 * picking an image, getting the MP4 recorder, the back key and lifecycle reporting, first on the
 * game's AppActivity after unityStart("AR") and then on ARCameraUnityPlayerActivity. Each result
 * reaches Unity as a {object, method, argument} array in UnityPlayer.messages, and the test
 * asserts the whole list in arrival order. Upload answers arrive later, so waitForMessages polls
 * for them. The server is stopped in finally so that a failed assertion does not leave the port
 * bound.
 */
package com.telmevex.arcamunity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.pelvenex.sdk.CustomConfig;
import com.pelvenex.server.CeltServer;
import com.sun.net.httpserver.HttpServer;
import com.umeng.analytics.game.UMGameAgent;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 2: what Unity calls on the AR view (the game's Unity fragment, and the AR activity). */
@RunWith(RobolectricTestRunner.class)
public class ARCameraBridgesTest {

	@Test
	public void uploadPickRecorderBackAndLifecycle() throws Exception {
		HttpServer server = CeltServer.start(18080);
		ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
		game.windowFocusChanged(true);
		try {
			AppActivity app = game.get();
			AppActivity.unityStart("AR");
			idle();
			// Cleared after startup so that index 0 is the upload's answer.
			UnityPlayer.messages.clear();
			File clip = File.createTempFile("clip", ".mp4");
			Files.write(clip.toPath(), new byte[] { 1, 2, 3 });
			app.uploadFileAli(clip.getPath(), "c7");
			// The stored key is the product, then "/c7", then the file's absolute path; the
			// download link is the server's /download/ followed by that key.
			String key = CustomConfig.getInstance().getProduct() + "/c7" + clip.getAbsolutePath();
			waitForMessages(1);
			assertArrayEquals(new String[] { "Message", "OnUploadResult", "http://127.0.0.1:18080/download/" + key },
					UnityPlayer.messages.get(0));
			// The server holds exactly the three bytes written.
			assertArrayEquals(new byte[] { 1, 2, 3 }, CeltServer.files.get(key));

			app.pickImage();
			Intent pick = shadowOf(app).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK + " image/*", pick.getAction() + " " + pick.getType());
			shadowOf(app).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/images/5")));
			// An OK pick with no data gives "".
			app.pickImage();
			shadowOf(app).receiveResult(shadowOf(app).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
			assertNotNull(app.getMP4Recorder());

			// The AR activity: a failed upload, a cancelled pick and an OK pick with no data give "", back is ignored.
			ActivityController<ARCameraUnityPlayerActivity> arc = Robolectric.buildActivity(ARCameraUnityPlayerActivity.class).setup();
			ARCameraUnityPlayerActivity ar = arc.get();
			ar.uploadFileAli("/no/such.mp4", "c7");
			// Waits for four messages: the earlier upload, the two picks, and this failed upload's
			// empty result.
			waitForMessages(4);
			ar.pickImage();
			shadowOf(ar).receiveResult(shadowOf(ar).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
			ar.pickImage();
			shadowOf(ar).receiveResult(shadowOf(ar).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
			assertArrayEquals(new String[][] { UnityPlayer.messages.get(0), { "Message", "handlePlatformResult", "/images/5" },
					{ "Message", "handlePlatformResult", "" }, { "Message", "OnUploadResult", "" },
					{ "Message", "handlePlatformResult", "" }, { "Message", "handlePlatformResult", "" } }, UnityPlayer.messages.toArray());
			assertNotNull(ar.getMP4Recorder());
			// The AR activity ignores back and does not finish.
			ar.onBackPressed();
			assertFalse(ar.isFinishing());
			UMGameAgent.calls.clear();
			// The AR activity's pause and resume are reported to UMGameAgent under the name
			// AppActivity.
			arc.pause().resume();
			assertEquals(Arrays.asList("onPause[AppActivity]", "onResume[AppActivity]"), UMGameAgent.calls);
			arc.pause().stop().destroy();
			game.pause().stop().destroy();
		} finally {
			// Runs even when an assertion fails, so the port is free for the next test.
			server.stop(0);
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitForMessages(int count) throws InterruptedException {
		// Polls up to 500 times with 10 ms sleeps, about 5 s, and idles the main looper each round
		// so posted messages get delivered. On timeout it returns quietly and leaves the following
		// assertion to report the shortfall.
		for (int i = 0; i < 500 && UnityPlayer.messages.size() < count; i++) {
			Thread.sleep(10);
			idle();
		}
	}
}
