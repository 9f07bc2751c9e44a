/*
 * Robolectric tests of the WeChat share entry points and of the install checks. Shares pass
 * through CppInterface to WXAPIFactory, whose static installed flag gates them and whose lastReq
 * keeps the request sent. WXEntryActivity turns WeChat's answers into share results recorded in
 * ShadowAppActivity.shares. installChecks also sets the Weibo flag and installs the QQ package;
 * reset clears all these statics after each test.
 */
package org.cocos2dx.wxshare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.telmevex.pandora.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.*;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.*;
import java.util.Arrays;

import org.cocos2dx.cpp.CppInterface;
import org.cocos2dx.lua.AppActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppActivity.class)
public class WxShareTest {
	@After
	public void reset() {
		WXAPIFactory.installed = false;
		WXAPIFactory.lastReq = null;
		WeiboShareSDK.installed = false;
		ShadowAppActivity.reset();
	}

	@Test
	public void sharesReachWeChatAndItsAnswerReachesTheGame() throws Exception {
		AppActivity act = Robolectric.buildActivity(AppActivity.class).setup().get();
		CppInterface.wxShareText("hi", true);
		// With WeChat not installed, no request is sent.
		assertNull(WXAPIFactory.lastReq);
		WXAPIFactory.installed = true;
		CppInterface.wxShareText("hi", true);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		// true picks the timeline scene; the image share below passes false and gets the session
		// scene.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("hi", ((WXTextObject) req.message.mediaObject).text);

		File png = new File(act.getCacheDir(), "a.png");
		Bitmap bmp = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
		// An 80 by 60 PNG is sent as an image object with a thumbnail made from it.
		CppInterface.wxShareImage(png.getPath(), false);
		req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertTrue(req.message.mediaObject instanceof WXImageObject);
		assertNotNull(req.message.thumbData);

		String mp4 = new File(act.getCacheDir(), "v.mp4").getPath();
		ShadowMediaMetadataRetriever.addMetadata(mp4, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "80");
		ShadowMediaMetadataRetriever.addMetadata(mp4, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "60");
		ShadowMediaMetadataRetriever.addMetadata(mp4, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
		ShadowMediaMetadataRetriever.addFrame(mp4, 500000, bmp);
		// the game hands the image third and the link fourth
		CppInterface.wxShareWeb("T", "D", mp4, "http://127.0.0.1/p", true);
		req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals("http://127.0.0.1/p", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("T", req.message.title);
		// The webpage share takes its thumbnail from the clip's frame at 500000 microseconds.
		assertNotNull(req.message.thumbData);

		// Each WXEntryActivity gets a type 2 answer: errcode 0 should become success and -2
		// failure, in that order.
		Robolectric.buildActivity(WXEntryActivity.class, new Intent()
				.putExtra("_wxapi_type", 2).putExtra("_wxapi_errcode", 0)).setup().destroy();
		Robolectric.buildActivity(WXEntryActivity.class, new Intent()
				.putExtra("_wxapi_type", 2).putExtra("_wxapi_errcode", -2)).setup().destroy();
		// The results reach the game through posted work, so the main looper is idled first.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(AppActivity.SHARE_RESULT.SHAER_SUCCESS.ordinal(),
				AppActivity.SHARE_RESULT.SHAER_FAILE.ordinal()), ShadowAppActivity.shares);
	}

	@Test
	public void installChecks() {
		AppActivity act = Robolectric.buildActivity(AppActivity.class).setup().get();
		for (int t = 0; t <= 4; t++)
			assertFalse(CppInterface.isInstallthirdPartySoftware(t));
		WXAPIFactory.installed = true;
		WeiboShareSDK.installed = true;
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(act.getPackageManager()).installPackage(qq);
		for (int t = 0; t <= 4; t++)
			assertEquals(t >= 1 && t <= 3, CppInterface.isInstallthirdPartySoftware(t));
	}
}
