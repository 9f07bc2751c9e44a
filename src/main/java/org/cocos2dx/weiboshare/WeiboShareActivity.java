/*
 * Short-lived screen that performs one Weibo share from intent extras and then closes. onCreate
 * registers the configured app key, reads link, description, file path and title, and sends at
 * once. When sendMessage reports that the share could not start, the screen closes immediately.
 * The SDK's answer comes back through onNewIntent to onResponse, which shows a success or failure
 * tip through the Cocos2dx handler and closes. Images pass through getShareImageFile, so a video
 * is shared as its thumbnail, and large files are scaled down toward mMaxSize.
 */
package org.cocos2dx.weiboshare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.telmevex.pandora.R;

import java.io.File;

import org.cocos2dx.config.Config;
import org.cocos2dx.fileutils.FileUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class WeiboShareActivity extends Activity implements IWeiboHandler.Response
{
	private String mTitle;

	private String mDescrip;

	private String mWbLink;

	private String mFilePath;

	private IWeiboShareAPI mWeiboShareAPI = null;

	/**
	 * File-size threshold in KB; getImageObj scales the image down when the file is larger.
	 */
	private final double mMaxSize = 400.0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_activity_white);

		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, Config.WEIBO_SHARE_APP_KEY);
		mWeiboShareAPI.registerApp();

		mWbLink = getIntent().getStringExtra("key_share_link");
		mDescrip = getIntent().getStringExtra("key_share_descrip");
		mFilePath = getIntent().getStringExtra("key_share_file_path");
		mTitle = getIntent().getStringExtra("key_share_title");

		// Closing here covers both a missing app and an app that reports no API support.
		if (!sendMessage())
		{
			onBackPressed();
		}

	}

	private boolean sendMessage()
	{
		boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();

		if (!isInstalledWeibo)
		{
			Message msg = new Message();
			msg.what = Cocos2dxActivity.HANDLER_SHOW_TIP;
			msg.arg1 = 0;
			msg.obj = "对不起，您的手机没有安装微博，请安装微博后再来分享吧。";
			((Cocos2dxActivity) Cocos2dxHelper.getActivity()).getHandler().sendMessage(msg);
			return false;
		}
		else if (mWeiboShareAPI.isWeiboAppSupportAPI())
		{
			int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
			// At 10351 or above, text and image are sent; below it, a web-page message.
			if (supportApi >= 10351)
			{
				sendMultiMessage();
			}
			else
			{
				sendSingleMessage();
			}
		}
		else
		{
			// An installed app without API support gets no tip, only a false that makes onCreate
			// close the screen.
			return false;
		}
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Routes the intent that the Weibo app delivers back to onResponse.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp)
	{
		if (baseResp != null)
		{
			// Codes 0 and 2 show a tip before closing, and 1 closes without one; any other code,
			// or a null response, leaves the screen open.
			switch (baseResp.errCode)
			{
				case 0:
				{
					Message msg = new Message();
					msg.what = Cocos2dxActivity.HANDLER_SHOW_TIP;
					msg.arg1 = 0;
					msg.obj = "分享微博成功";
					((Cocos2dxActivity) Cocos2dxHelper.getActivity()).getHandler().sendMessage(msg);
					onBackPressed();
				}
					break;
				case 1:
					onBackPressed();
					
					break;

				case 2:
				{
					Message msg = new Message();
					msg.what = Cocos2dxActivity.HANDLER_SHOW_TIP;
					msg.arg1 = 0;
					msg.obj = "分享微博失败";
					((Cocos2dxActivity) Cocos2dxHelper.getActivity()).getHandler().sendMessage(msg);
					onBackPressed();
				}
					break;
			}
		}
	}

	private void sendSingleMessage()
	{
		WeiboMessage weiboMessage = new WeiboMessage();
		weiboMessage.mediaObject = getWebpageObj();
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;

		mWeiboShareAPI.sendRequest(this, request);
	}

	private void sendMultiMessage()
	{

		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = getTextObj();

		// The image is attached only when the path exists and decodes; otherwise the share is text
		// only.
		if (isFileExist(mFilePath))
		{
			weiboMessage.imageObject = getImageObj();
		}

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		mWeiboShareAPI.sendRequest(this, request);
	}

	private TextObject getTextObj()
	{
		TextObject textObject = new TextObject();
		// Composed here rather than by the caller: title "T", description "D" and link "L" give
		// "T。【D】 L".
		textObject.text = String.format("%1$s。【%2$s】 %3$s", mTitle, mDescrip, mWbLink);

		return textObject;
	}

	//获得要分享的文件的截图
	private String getShareImageFile(String filePath)
	{
		String suffex = FileUtils.splitString(filePath, ".");
		String shareFile = filePath;
		// Only "mp4" paths change. "/a/clip.mp4" first tries "/a/clip.jpg", and a thumbnail is
		// made from the video only when that file is missing. Other paths come back unchanged.
		if (suffex.equals("mp4"))
		{
			String imageFile = filePath.substring(0, filePath.lastIndexOf(".") + 1) + "jpg";
			File file = new File(imageFile);
			if (file.exists())
			{
				shareFile = imageFile;
			}
			else
			{
				Bitmap bitmap = FileUtils.createVideoThumbnail(filePath);
				shareFile = FileUtils.getBitmapFilePatch(bitmap, filePath);
			}
		}

		return shareFile;
	}

	private ImageObject getImageObj()
	{
		String shareFile = getShareImageFile(mFilePath);
		Bitmap bmp = BitmapFactory.decodeFile(shareFile);
		if (bmp == null)
			return null;

		File file = new File(shareFile);

		long sizeTotle = 0;
		if (file.exists())
		{
			sizeTotle = file.length();
		}

		// Compares the size of the file on disk, not of the decoded bitmap. The square root splits
		// the reduction over both sides: a 1600 KB, 2000x1000 image gives scale 2, width 1000 and
		// height 500. That is a quarter of the pixels for a file four times the limit.
		double sizeKb = sizeTotle * 1.0 / 1024;
		if (sizeKb > mMaxSize)
		{
			double scale = Math.sqrt(sizeKb / mMaxSize);
			int width = (int) (100 * bmp.getWidth() / scale / 100);
			// Height follows the new width through integer division, keeping the aspect ratio.
			int height = width * bmp.getHeight() / bmp.getWidth();

			bmp = Bitmap.createScaledBitmap(bmp, width, height, true);

		}

		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(bmp);
		return imageObject;
	}

	private WebpageObject getWebpageObj()
	{

		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = mTitle;
		mediaObject.description = mDescrip;

		if (isFileExist(mFilePath))
		{
			String shareFile = getShareImageFile(mFilePath);

			Bitmap bmp = BitmapFactory.decodeFile(shareFile);
			// A file that does not decode, like a missing one, leaves the page without a thumbnail.
			if (bmp != null)
			{
				// Uses a fixed width of 100 pixels, with the height keeping the ratio, so 400x300
				// becomes 100x75.
				int width = 100;
				int height = width * bmp.getHeight() / bmp.getWidth();

				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, width, height, true);
				mediaObject.setThumbImage(thumbBmp);
			}
		}

		mediaObject.actionUrl = mWbLink;
		mediaObject.defaultText = "Webpage 默认文案";
		return mediaObject;
	}

	private boolean isFileExist(String path)
	{
		// A null path makes the File constructor throw, and the catch turns that into false, so a
		// missing extra skips the image instead of failing.
		boolean isExist = false;
		try
		{
			File file = new File(path);
			isExist = file.exists();
		}
		catch (Exception e)
		{

		}
		return isExist;
	}
}
