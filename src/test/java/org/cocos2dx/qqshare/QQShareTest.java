/*
 * Robolectric test of the QQ share entry points in CppInterface, checking what reaches Tencent
 * through its static lastRequest, lastParams and lastListener, and then sending a cancel and an OK
 * result back. The share types the game is told land in ShadowAppActivity.shares. reset clears the
 * Tencent fields and the shadow after the test, since all of them are static.
 */
package org.cocos2dx.qqshare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.*;

import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.Arrays;

import org.cocos2dx.cpp.CppInterface;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.wxshare.ShadowAppActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppActivity.class)
public class QQShareTest {
	@After
	public void reset() {
		Tencent.installed = false;
		Tencent.lastRequest = null;
		Tencent.lastParams = null;
		Tencent.lastListener = null;
		ShadowAppActivity.reset();
	}

	/**
	 * Formats the last call as "request req_type cflag", with -1 when cflag is absent; for
	 * example, the Qzone video call gives "publishToQzone 4 -1".
	 */
	private static String sent() {
		Bundle p = Tencent.lastParams;
		return Tencent.lastRequest + " " + p.getInt("req_type") + " " + p.getInt("cflag", -1);
	}

	@Test
	public void sharesReachQQAndEveryOutcomeReachesTheGame() {
		AppActivity act = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Made while installed is still false, so QQ counts as missing for this call.
		CppInterface.qqshareDefault("T", "S", "http://127.0.0.1/p", "/x/i.png", "Pandora", false);
		Tencent.installed = true;
		String mp4 = new File(act.getCacheDir(), "clips/v.mp4").getPath();
		// The retriever shadow is given the clip's size, a 1000 ms length and a frame at 500000
		// microseconds, half the length, so a thumbnail can be drawn from it.
		ShadowMediaMetadataRetriever.addMetadata(mp4, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "80");
		ShadowMediaMetadataRetriever.addMetadata(mp4, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "60");
		ShadowMediaMetadataRetriever.addMetadata(mp4, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
		ShadowMediaMetadataRetriever.addFrame(mp4, 500000, Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888));
		CppInterface.qqshareDefault("T", "S", "http://127.0.0.1/p", mp4, "Pandora", false);
		// A video path is shared to QQ with req_type 1 and cflag 2, and its thumbnail is written
		// to BitmapCache under the name without its extension ("v") and used as imageUrl.
		assertEquals("shareToQQ 1 2", sent());
		File thumb = new File(act.getCacheDir(), "BitmapCache/v");
		assertEquals(thumb.getPath(), Tencent.lastParams.getString("imageUrl"));
		assertTrue(thumb.length() > 0);
		// The last argument set to true changes cflag to 1; the call is still shareToQQ, and an
		// image path is passed on unchanged.
		CppInterface.qqshareDefault("T", "S", "http://127.0.0.1/p", "/x/i.png", "Pandora", true);
		assertEquals("shareToQQ 1 1", sent());
		assertEquals("/x/i.png", Tencent.lastParams.getString("imageUrl"));
		CppInterface.qqShareMusic("T", "S", "http://127.0.0.1/p", "/x/a.mp3", "/x/i.png", "Pandora", false);
		assertEquals("shareToQQ 2 2", sent());
		CppInterface.qqShareMusic("T", "S", "http://127.0.0.1/p", "/x/a.mp3", "/x/i.png", "Pandora", true);
		// For music, true switches the request to shareToQzone, with req_type 2 and cflag 1.
		assertEquals("shareToQzone 2 1", sent());
		assertEquals("/x/a.mp3", Tencent.lastParams.getString("audio_url"));
		CppInterface.qqShareSingleTexture("/x/i.png", "Pandora", false);
		assertEquals("shareToQQ 5 2", sent());
		CppInterface.qqShareSingleTexture("/x/i.png", "Pandora", true);
		assertEquals("shareToQzone 5 1", sent());
		assertEquals("/x/i.png", Tencent.lastParams.getString("imageLocalUrl"));
		CppInterface.shareVidoToQzone("Pandora", "/x/v.mp4");
		// A video to Qzone goes through publishToQzone with req_type 4, no cflag and the path as
		// videoPath.
		assertEquals("publishToQzone 4 -1", sent());
		assertEquals("/x/v.mp4", Tencent.lastParams.getString("videoPath"));

		// The listener kept from the last share is told the user cancelled.
		Tencent.lastListener.onCancel();
		Intent share = new Intent();
		act.startActivityForResult(share, 10104);
		// Delivers RESULT_OK for request code 10104 with a "_tauth_response" extra holding empty
		// JSON.
		shadowOf(act).receiveResult(share, Activity.RESULT_OK, new Intent().putExtra("_tauth_response", "{}"));
		// The results reach the game through posted work, so the main looper is idled before
		// shares is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(2, 0, 1), ShadowAppActivity.shares);
	}
}
