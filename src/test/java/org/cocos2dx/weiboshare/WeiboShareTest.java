/*
 * Robolectric test of the Weibo share flow: CppInterface.weiboShareWeb, AppActivity.weiboShareWeb
 * with the WeiboShareActivity it starts, and how that activity answers each error code.
 * WeiboShareSDK's static installed flag and supportApi level decide whether and how a message is
 * sent, and lastRequest keeps it. reset restores level 10351 and clears the rest after the test.
 */
package org.cocos2dx.weiboshare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.*;
import android.os.Looper;

import com.sina.weibo.sdk.api.*;
import com.sina.weibo.sdk.api.share.*;

import java.io.*;
import java.util.Random;

import org.cocos2dx.cpp.CppInterface;
import org.cocos2dx.lua.AppActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeiboShareTest {
	@After
	public void reset() {
		WeiboShareSDK.installed = false;
		WeiboShareSDK.supportApi = 10351;
		WeiboShareSDK.lastRequest = null;
	}

	/**
	 * Takes the intent that AppActivity.weiboShareWeb started from the shadow and builds and sets
	 * up WeiboShareActivity with it; that setup is what sends the request.
	 */
	private static ActivityController<WeiboShareActivity> share(AppActivity act, String file) {
		AppActivity.weiboShareWeb("T", "D", file, "http://127.0.0.1/p");
		Intent started = shadowOf(act).getNextStartedActivity();
		return Robolectric.buildActivity(WeiboShareActivity.class, started).setup();
	}

	private static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Hands the activity an intent carrying "_weibo_errcode" and reports whether it is finishing
	 * afterwards.
	 */
	private static boolean answer(ActivityController<WeiboShareActivity> wb, int code) {
		return wb.newIntent(new Intent().putExtra("_weibo_errcode", code)).get().isFinishing();
	}

	@Test
	public void sharesReachWeiboOrTellTheUserItIsMissing() throws Exception {
		AppActivity act = Robolectric.buildActivity(AppActivity.class).setup().get();
		String missing = "对不起，您的手机没有安装微博，请安装微博后再来分享吧。";
		// With Weibo missing, the direct call only shows the toast.
		CppInterface.weiboShareWeb("T", "D", "/x/i.png", "http://127.0.0.1/p");
		assertEquals(missing, toast());
		ShadowToast.reset();
		// The activity path finishes at once with the same toast and sends no request.
		assertTrue(share(act, "/x/i.png").get().isFinishing());
		assertEquals(missing, toast());
		assertNull(WeiboShareSDK.lastRequest);

		WeiboShareSDK.installed = true;
		File png = new File(act.getCacheDir(), "big.png");
		// 600 by 600 opaque random pixels compress poorly, so the PNG is large; seed 1 keeps its
		// size the same on every run.
		int[] noise = new int[600 * 600];
		Random r = new Random(1);
		for (int i = 0; i < noise.length; i++) noise[i] = r.nextInt() | 0xFF000000;
		Bitmap.createBitmap(noise, 600, 600, Bitmap.Config.ARGB_8888)
				.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
		// At level 10351 the direct call sends a multi message whose text joins title, description
		// and link, with image data attached.
		CppInterface.weiboShareWeb("T", "D", png.getPath(), "http://127.0.0.1/p");
		WeiboMultiMessage multi = ((SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest).multiMessage;
		assertEquals("T。【D】 http://127.0.0.1/p", multi.textObject.text);
		assertNotNull(multi.imageObject.imageData);

		ActivityController<WeiboShareActivity> wb = share(act, png.getPath());
		multi = ((SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest).multiMessage;
		assertEquals("T。【D】 http://127.0.0.1/p", multi.textObject.text);
		// Expected width is 600 / sqrt(size in KB / 400); a 1600 KB file gives 600 / 2 = 300, so
		// both sides shrink by the same factor.
		int w = (int) (600 / Math.sqrt(png.length() / 1024.0 / 400));
		assertEquals(w, BitmapFactory.decodeByteArray(multi.imageObject.imageData, 0, multi.imageObject.imageData.length).getWidth());
		// Code 0 finishes the activity and toasts success.
		assertTrue(answer(wb, 0));
		assertEquals("分享微博成功", toast());

		WeiboShareSDK.supportApi = 10350;
		wb = share(act, png.getPath());
		// One level lower, a single message with a webpage object carrying the link and a
		// thumbnail is sent instead.
		WebpageObject page = ((SendMessageToWeiboRequest) WeiboShareSDK.lastRequest).message.mediaObject;
		assertEquals("http://127.0.0.1/p", page.actionUrl);
		assertNotNull(page.thumbData);
		// Code 3 leaves the activity open; code 2 finishes it with the failure toast.
		assertFalse(answer(wb, 3));
		assertTrue(answer(wb, 2));
		assertEquals("分享微博失败", toast());
		ShadowToast.reset();
		// Code 1 finishes the activity without any toast.
		assertTrue(answer(share(act, png.getPath()), 1));
		assertNull(toast());

		// A file that is no image (decoding gives null, as on Android) is shared as a missing one:
		// no thumbnail, or text only.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File bad = new File(act.getCacheDir(), "bad.png");
		// 410 << 10 is 419840 zero bytes, which decode to no image.
		java.nio.file.Files.write(bad.toPath(), new byte[410 << 10]);
		share(act, bad.getPath());
		assertNull(((WebpageObject) ((SendMessageToWeiboRequest) WeiboShareSDK.lastRequest).message.mediaObject).thumbData);
		WeiboShareSDK.supportApi = 10351;
		share(act, bad.getPath());
		assertNull(((SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest).multiMessage.imageObject);
	}
}
