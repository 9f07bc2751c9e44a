/*
 * Keeps every share and login handle in static fields, so init must run before onShare or login,
 * and exit drops the receiver and the activity. init builds the WeChat, QQ and Weibo clients from
 * the config's app ids, then listens for the host activity's login broadcasts and routes them to
 * the QQ login listener or the pending Weibo handler. QQ and Weibo outcomes, and the WeChat
 * failures found here, all reach the single IShareListener passed to init.
 */
package com.pelvenex.social;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.pelvenex.sdk.CeltAgent;
import com.pelvenex.wrapper.PayAgent;
import com.pelvenex.wrapper.Weixin;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Share and third-party login. WeChat goes through the "WX" pay channel (Weixin), whose receiver
 * reports "WS.FINISH" and "WL.FINISH"; QQ and Weibo go through their SDKs here, with the login
 * results the host activity broadcasts as "QQ.Login" and "WB.Login". Share results are 0 ok, 1
 * cancel, 2 fail; a failed or cancelled login gives a null result.
 */
public class Social {
	public final static int WEIXIN_TIMELINE = 1;
	public final static int WEIXIN_SESSION = 2;
	public final static int QQ_ZONE = 3;
	public final static int QQ_SESSION = 4;

	public final static int LOGIN_WEIXIN = 1;
	public final static int LOGIN_QQ = 2;
	public final static int LOGIN_WEIBO = 3;

	private static final String WEIBO_SCOPE = "all";
	private static final String QQ_SCOPE = "all";

	/**
	 * mActivity is the activity QQ shares open on; mContext, the application context, registers
	 * and unregisters the receiver.
	 */
	private static Activity mActivity;
	private static Context mContext;
	private static IShareListener mListener;
	private static IWXAPI mWXAPI;
	private static Tencent mTencent;
	private static AuthInfo mAuthInfo;
	/**
	 * Set only by a Weibo login and cleared by exit; a WB.Login broadcast with no pending handler
	 * is ignored.
	 */
	private static SsoHandler mSsoHandler;
	private static BroadcastReceiver mReceiver;

	public static void init(Activity context, IConfigInterface config, IShareListener listener) {
		mActivity = context;
		mContext = context.getApplicationContext();
		mListener = listener;
		// Each client takes its id from the config's appid object; a missing key passes null
		// through getAppId.
		mWXAPI = WXAPIFactory.createWXAPI(context, config.getAppId("WEIXINID"));
		mTencent = Tencent.createInstance(config.getAppId("QQID"), mContext);
		mAuthInfo = new AuthInfo(context, config.getAppId("WBKEY"), config.getAppId("WBURL"), WEIBO_SCOPE);

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String act = intent.getAction();
				// handleResultData hands the rebroadcast QQ login result to mQQLoginListener.
				if (act.equals("QQ.Login")) {
					Tencent.handleResultData(intent, mQQLoginListener);
				} else if (act.equals("WB.Login") && mSsoHandler != null) {
					// requestCode and resultCode default to 0 when the broadcast lacks them.
					mSsoHandler.authorizeCallBack(intent.getIntExtra("requestCode", 0),
							intent.getIntExtra("resultCode", 0), intent);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("QQ.Login");
		filter.addAction("WB.Login");
		// Registered on the application context, so it stays active beyond the activity until exit
		// unregisters it.
		mContext.registerReceiver(mReceiver, filter);
	}

	/**
	 * text is what is shared (text, image path, video or page address; for WeChat a null text
	 * falls back to the config's "wxShare"), title the title and desc the description, in the
	 * order the demo passes them. type is CeltAgent's SHARE_TEXT 10, SHARE_IMAGE 11, SHARE_VEDIO
	 * 12 or SHARE_LINK 13. WeChat's thumbnail is the application's icon; level is not used.
	 */
	public static void onShare(int platform, int type, String text, String title, String desc, int level) {
		if (platform == WEIXIN_TIMELINE || platform == WEIXIN_SESSION) {
			// The cast relies on the channel registered as WX being a Weixin; a null channel
			// reports share failure 2 at once.
			Weixin wx = (Weixin) PayAgent.getInstance("WX");
			if (wx == null) {
				Log.d("SOCIAL", "WX not configured");
				mListener.onShareResult(2);
				return;
			}
			// The app's icon resource id is passed as the WeChat thumbnail.
			int icon = mContext.getApplicationInfo().icon;
			if (platform == WEIXIN_TIMELINE) {
				wx.onShareTimeline(type, text, title, desc, icon);
			} else {
				wx.onShareSession(type, text, title, desc, icon);
			}
		} else if (platform == QQ_ZONE || platform == QQ_SESSION) {
			Bundle params = new Bundle();
			// With SHARE_IMAGE only imageLocalUrl is set, from text; any other type sends title,
			// summary and text as targetUrl, so SHARE_TEXT and SHARE_VEDIO go out with the same
			// keys as a link.
			if (type == CeltAgent.SHARE_IMAGE) {
				params.putInt("req_type", 5);
				params.putString("imageLocalUrl", text);
			} else {
				params.putInt("req_type", 1);
				params.putString("title", title);
				params.putString("summary", desc);
				params.putString("targetUrl", text);
			}
			if (platform == QQ_ZONE) {
				mTencent.shareToQzone(mActivity, params, mQQShareListener);
			} else {
				mTencent.shareToQQ(mActivity, params, mQQShareListener);
			}
		} else {
			// Any platform other than the four constants reports failure 2 without calling any
			// SDK.
			mListener.onShareResult(2);
		}
	}

	/**
	 * An unknown login type does nothing and reports no result.
	 */
	public static void login(Activity activity, int type) {
		if (type == LOGIN_WEIXIN) {
			Weixin wx = (Weixin) PayAgent.getInstance("WX");
			// WeChat login also needs the WeChat app installed; otherwise the result is null at
			// once.
			if (wx == null || !mWXAPI.isWXAppInstalled()) {
				Log.d("SOCIAL", "WX login not available");
				mListener.onLoginResult(LOGIN_WEIXIN, null);
				return;
			}
			// The current time in ms is passed to Weixin.onLogin; nothing in this class reports
			// this login's result.
			wx.onLogin(String.valueOf(System.currentTimeMillis()));
		} else if (type == LOGIN_QQ) {
			mTencent.login(activity, QQ_SCOPE, mQQLoginListener);
		} else if (type == LOGIN_WEIBO) {
			// A new handler for each Weibo login, kept so the WB.Login broadcast can complete it.
			mSsoHandler = new SsoHandler(activity, mAuthInfo);
			mSsoHandler.authorize(mWeiboAuthListener);
		}
	}

	/**
	 * context is not used; the receiver is unregistered from the application context init stored,
	 * and nulling it makes a second exit skip the unregister.
	 */
	public static void exit(Context context) {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		mSsoHandler = null;
		mActivity = null;
	}

	/**
	 * One listener serves Qzone and QQ shares alike, so the result code does not say which
	 * platform answered.
	 */
	private static IUiListener mQQShareListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			mListener.onShareResult(0);
		}

		@Override
		public void onError(UiError e) {
			Log.d("SOCIAL", "QQ share error " + e.errorMessage);
			mListener.onShareResult(2);
		}

		@Override
		public void onCancel() {
			mListener.onShareResult(1);
		}
	};

	/**
	 * A completed QQ response object is passed on unparsed.
	 */
	private static IUiListener mQQLoginListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			mListener.onLoginResult(LOGIN_QQ, response);
		}

		@Override
		public void onError(UiError e) {
			Log.d("SOCIAL", "QQ login error " + e.errorMessage);
			mListener.onLoginResult(LOGIN_QQ, null);
		}

		@Override
		public void onCancel() {
			mListener.onLoginResult(LOGIN_QQ, null);
		}
	};

	/**
	 * A completed login gives the token as JSON: uid, access_token, refresh_token and
	 * expires_time (milliseconds since the epoch).
	 */
	private static WeiboAuthListener mWeiboAuthListener = new WeiboAuthListener() {
		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
			JSONObject json = null;
			// A token whose session is not valid still reports null, like a cancel.
			if (token.isSessionValid()) {
				try {
					json = new JSONObject();
					json.put("uid", token.getUid());
					json.put("access_token", token.getToken());
					json.put("refresh_token", token.getRefreshToken());
					json.put("expires_time", token.getExpiresTime());
				} catch (JSONException e) {
					// A put failure drops the partly built token and reports null.
					json = null;
				}
			}
			mListener.onLoginResult(LOGIN_WEIBO, json);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Log.d("SOCIAL", "Weibo login error " + e.getMessage());
			mListener.onLoginResult(LOGIN_WEIBO, null);
		}

		@Override
		public void onCancel() {
			mListener.onLoginResult(LOGIN_WEIBO, null);
		}
	};
}
