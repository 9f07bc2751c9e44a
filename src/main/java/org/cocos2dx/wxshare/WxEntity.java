/*
 * Bridges the game to the WeChat SDK for sharing text, images, web links and music, and for
 * sending payment requests. A single WxEntity holds an IWXAPI registered under
 * Config.WX_SHARE_APP_ID, and callers reach the share methods through the WXShare facade. Each
 * share method builds a WXMediaMessage, wraps it in a SendMessageToWX.Req and sends it, with the
 * scene chosen by friendShare. Replies come back through handleIntent and onResp to the WXListener
 * set on the facade. Separately, WxShareReceiver turns "WS.FINISH" broadcasts into share-result
 * messages on AppActivity.msHandler.
 */
package org.cocos2dx.wxshare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.telmevex.pandora.R;

import java.io.ByteArrayOutputStream;

import org.cocos2dx.config.Config;
import org.cocos2dx.fileutils.FileUtils;
import org.cocos2dx.lua.AppActivity;

public class WxEntity implements IWXAPIEventHandler{
	public interface WXListener{
		void success();		
		void deny();
		void cancel();
		void unkown();
	}
	
	
	
	/**
	 * Lazily makes an instance but does not call Init; the share and payment methods use api,
	 * which only Init assigns, so Create must have run first.
	 */
	public static WxEntity getSingleton(){
		if (msInstance == null) {
			msInstance = new WxEntity();
		}
		return msInstance;
	}
	
	/**
	 * Replaces any existing instance with a fresh one bound to act; a WXShare obtained from the
	 * old instance keeps pointing at that old instance.
	 */
	public static void Create(Activity act){
		msInstance = new WxEntity();
		msInstance.Init(act);
	}
	
	/**
	 * Registers appId with the SDK and resets friendShare to false, so after Init shares go to the
	 * chat session until setShareFriend(true) is called.
	 */
	public WxEntity Init(Activity act){
		api = WXAPIFactory.createWXAPI(act, appId, true);
		api.registerApp(appId);
		this.mActivity = act;
		this.friendShare = false;
		return this;
	}
	
	/**
	 * Hands the activity's launching intent to the SDK, which calls back onReq or onResp on this
	 * object.
	 */
	public void handleIntent(Activity act){
		api.handleIntent(act.getIntent(), this);
	}
	
	
	/**
	 * Appends the current time in milliseconds to the type, e.g. "img" at 12345 gives "img12345";
	 * two requests of one type in the same millisecond get the same id.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	
	public WXShare getWXShare(){
		if (wx_share == null) {
			wx_share = new WXShare(this);
		}
		return wx_share;
	}
	
	private void SetWXListerner(WXListener listener){
		this.wx_listener = listener;
	}
	
	
	private void ShareText(String message){
		WXTextObject textObj = new WXTextObject();  
		textObj.text = message;
		WXMediaMessage msg = new WXMediaMessage();  
		msg.mediaObject = textObj;  
		Bitmap bmp = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.icon);  
		Bitmap.createScaledBitmap(bmp, 64, 64, true);  
		bmp.recycle();  
		
		msg.description = message;
		SendMessageToWX.Req req = new SendMessageToWX.Req();  
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求  
		req.message = msg;  
		// true picks the timeline scene, false the one-to-one session; every share method applies
		// the same rule.
		req.scene = friendShare?SendMessageToWX.Req.WXSceneTimeline :SendMessageToWX.Req.WXSceneSession;
		// 调用api接口发送数据到微信  
		api.sendReq(req);  
	}
	
	
	private void ShareImg(String filePath){
		
		Bitmap bmp  =  null;
		// decodeFile returns null for a missing or undecodable file, which the game hears as a
		// failed share.
		bmp = BitmapFactory.decodeFile(filePath);
		if (bmp == null) {
			Message msg = new Message();
			msg.what = AppActivity.MSG_SHARE_RESULT;
			msg.arg1 = AppActivity.SHARE_RESULT.SHAER_FAILE.ordinal();
			AppActivity.msHandler.sendMessage(msg);
			return;
		}
		WXImageObject imgObj = new WXImageObject(bmp);  
		  
		WXMediaMessage msg = new WXMediaMessage();  
		msg.mediaObject = imgObj;  
		  
		// The 50x50 thumbnail is scaled before the source is recycled, and bmpToByteArray then
		// recycles the thumbnail as well.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 50, 50, true);  
		bmp.recycle();  
		msg.thumbData = WxEntity.bmpToByteArray(thumbBmp, true);  
		  
		SendMessageToWX.Req req = new SendMessageToWX.Req();  
		req.transaction = buildTransaction("img");  
		req.message = msg;  
		req.scene = friendShare?SendMessageToWX.Req.WXSceneTimeline :SendMessageToWX.Req.WXSceneSession;  
		api.sendReq(req);  
	}
	
	
	private void ShareWeb(String title,String descrip,String filePath,String wbLink){
		// 微信分享链接
		WXWebpageObject webpage = new WXWebpageObject();  
		webpage.webpageUrl = new String(wbLink);  
		WXMediaMessage msg = new WXMediaMessage(webpage);  
		msg.title = new String(title);
		msg.description = new String(descrip);
		Bitmap thumb = null;
		// When FileUtils.splitString on "." yields "mp4", the thumbnail is taken from
		// createVideoThumbnail; any other path is decoded directly as an image.
		if (FileUtils.splitString(filePath, ".").equals("mp4")) {
			thumb = FileUtils.createVideoThumbnail(filePath);
		} else {
			thumb = BitmapFactory.decodeFile(filePath);
		}
		  
		// The source is recycled only after the 99x99 copy has been made from it. Without a
		// thumbnail the link is shared alone.
		if (thumb != null) {
			Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 99, 99, true);  
			thumb.recycle();  
			msg.thumbData = WxEntity.bmpToByteArray(thumbBmp, true);  
		}
		  
		SendMessageToWX.Req req = new SendMessageToWX.Req();  
		req.transaction = new String(buildTransaction("webpage"));  
		req.message = msg;  
		req.scene =friendShare?SendMessageToWX.Req.WXSceneTimeline :SendMessageToWX.Req.WXSceneSession;  
		api.sendReq(req);  
	}
	
	
	
	private void ShareMusic(String url,String name,String desc,int drawbleId){
		WXMusicObject music = new WXMusicObject();  
		//music中只要提供以下一种url即可，musicDataUrl表示音乐数据的地址，musicUrl地址用以下载音乐播放地址
		music.musicUrl = url;  
		  
		WXMediaMessage msg = new WXMediaMessage();  
		msg.mediaObject = music;  
		msg.title = name; 
		msg.description = desc; 
		  
		// The resource is decoded at full size and recycled by bmpToByteArray once its PNG bytes
		// are taken.
		Bitmap thumb = BitmapFactory.decodeResource(mActivity.getResources(), drawbleId);  
		msg.thumbData = WxEntity.bmpToByteArray(thumb, true);  
		  
		SendMessageToWX.Req req = new SendMessageToWX.Req();  
		req.transaction = buildTransaction("music");  
		req.message = msg;  
		req.scene =friendShare?SendMessageToWX.Req.WXSceneTimeline :SendMessageToWX.Req.WXSceneSession;  
		api.sendReq(req);  
	}

	@Override
	public void onReq(BaseReq req) {
		// Every incoming request type falls to the default branch and is ignored.
		switch (req.getType()) {
		default:
		   break;

		}
	}

	
	@Override
	public void onResp(BaseResp resp) {
		// ERR_OK maps to success, ERR_USER_CANCEL to cancel, ERR_AUTH_DENIED to deny, and any
		// other code to unkown; a listener must be set through WXShare.SetWXListerner before a
		// response arrives.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			wx_listener.success();
			break;
			
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			//cancel
			wx_listener.cancel();
			break;

		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			wx_listener.deny();
			break;
			
		default:
			wx_listener.unkown();
			break;
		}

	}

	private boolean isWXAppInstalledAndSupported(){  
		return (api.isWXAppInstalled()&& api.isWXAppSupportAPI());  
	}

	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect; the bytes are read from the
		// stream after recycling because compress has already written them.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		  
		byte[] result = output.toByteArray();
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		return result;
	}
	
	public static class WxShareReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			System.out.println("wxShareReceiver");
			// Only the "WS.FINISH" action is handled; a missing "code" extra defaults to -100,
			// which is not ERR_OK and so is reported as a failure.
			if(intent.getAction().equals("WS.FINISH"))
			{
				int shareResult = intent.getIntExtra("code", -100);
				if(shareResult == BaseResp.ErrCode.ERR_OK)
				{
					Message msg = new Message();
					msg.what = AppActivity.MSG_SHARE_RESULT;
					msg.arg1 = AppActivity.SHARE_RESULT.SHAER_SUCCESS.ordinal();
					AppActivity.msHandler.sendMessage(msg);
				}
				else
				{
					Message msg = new Message();
					msg.what = AppActivity.MSG_SHARE_RESULT;
					msg.arg1 = AppActivity.SHARE_RESULT.SHAER_FAILE.ordinal();
					AppActivity.msHandler.sendMessage(msg);
				}
			}
		}
	}

	public boolean canShareWx(WXShare wxs) {
		
		// The answer comes from the api of whichever instance wxs wraps, not necessarily this one.
		return wxs.CheckInstall();
	}
	
	/**
	 * Uses the same registered api as sharing, so the payment outcome also arrives through onResp
	 * and the current listener.
	 */
	public void sendReq(PayReq req){
		api.sendReq(req);
		new PayResp();
	}
	
	public boolean isInstallWx(){
		// Unlike isWXAppInstalledAndSupported, this returns false before Init has run instead of
		// using a null api.
		if(api == null) return false;
		return api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}
	private IWXAPI api;
	/**
	 * Set to false by Init and changed only through WXShare.setShareFriend; read by every share
	 * method to pick the scene.
	 */
	private Boolean friendShare;
	private Activity mActivity;
	//app_id
	private String appId = Config.WX_SHARE_APP_ID;
	private WXShare wx_share = null;
	private WXListener wx_listener = null;
	private WxEntity() {}
	private static WxEntity msInstance = null;
	
	/**
	 * Facade over the private share methods; each method returns this so calls chain, e.g.
	 * setShareFriend(true).ShareImg(path) posts the image to the timeline.
	 */
	public static class WXShare{
		private WxEntity entry = null;
		private WXShare(WxEntity entry){
			this.entry = entry;
		}
		
		public WXShare setShareFriend(Boolean friendShare){
			entry.friendShare = friendShare;
			return this;
		}
		
		public WXShare ShareText(String text){
			entry.ShareText(text);
			return this;
		}
		
		public WXShare ShareImg(String filePath){
			entry.ShareImg(filePath);
			return this;
		}
		
		public WXShare ShareWeb(String title, String descrip, String filePath, String wbLink){
			entry.ShareWeb(title, descrip, filePath, wbLink);
			return this;
		}
		
		
		public WXShare SharMusic(String url, String name,String desc,int drawbleId){
			entry.ShareMusic(url, name, desc, drawbleId);
			return this;
		}
		
		public Boolean CheckInstall(){
			return entry.isWXAppInstalledAndSupported();
		}
		
		public void SetWXListerner(WXListener listener){
			entry.SetWXListerner(listener);
		}	
	}
}
