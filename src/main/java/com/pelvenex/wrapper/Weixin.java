/*
 * Connects the app to the WeChat SDK for payment, sharing and login. init registers the app id,
 * records whether the installed client's API level reaches the pay threshold, and registers a
 * receiver on the application context. Results come back as broadcasts with the actions WX.FINISH,
 * WS.FINISH and WL.FINISH, each carrying a "code" extra that is forwarded to the listener. pay
 * sends the order to the server on a worker thread and turns the reply into a PayReq. Share and
 * login requests go straight to the SDK. exit unregisters the receiver, so init and exit must be
 * called as a pair.
 */
package com.pelvenex.wrapper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.pelvenex.sdk.CeltAgent;
import com.pelvenex.utils.Utils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class Weixin extends CommonPay
{
    private IWXAPI mAPI;
    private IPayListener	mListener;
    private Context	mContext;
    IPayPoint mPayPoint;
    private BroadcastReceiver mReceiver;
    boolean mIsPaySupported;
    
    @Override
    public void init(Context context, IPayPoint point, IPayListener listener)
    {
        mPayPoint = point;
        mListener = listener;
        // The application context outlives any Activity. The receiver is registered and
        // unregistered on it and thumbnails are decoded from its resources, so exit must
        // unregister from this same context.
        mContext = context.getApplicationContext();

        String appid = point.getAppId("WEIXINID");
        mAPI = WXAPIFactory.createWXAPI(context, appid);
        mAPI.registerApp(appid);
        
        // pay checks this flag and reports code 11 without contacting the server when the client's
        // support level is below the threshold.
        mIsPaySupported = mAPI.getWXAppSupportAPI() >= 0x22000001;
        
        mReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String act = intent.getAction();
				// The default codes differ when the extra is missing: 1 for payment, 2 for sharing
				// and 0 for login, so a login broadcast without a code is treated as success.
				if(act.equals("WX.FINISH")){
					int code = intent.getIntExtra("code", 1);
					mListener.onBillingFinish(code);
					Log.d("ORDER", "r" + code);
				}
				else if(act.equals("WS.FINISH")){
					int code = intent.getIntExtra("code", 2);
					mListener.onShareResult(code);
					Log.d("WEIXIN", "sr" + code);
				}
				else if(act.equals("WL.FINISH")){
					int code = intent.getIntExtra("code", 0);
					// Code 0 passes on the "auth" extra; any other code reports a null auth string
					// to the listener.
					if(code == 0){
						String auth = intent.getStringExtra("auth");
						mListener.onLoginResult(CeltAgent.LOGIN_WEIXIN, auth);
					}
					else{
						mListener.onLoginResult(CeltAgent.LOGIN_WEIXIN, null);
					}
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("WX.FINISH");
		filter.addAction("WS.FINISH");
		filter.addAction("WL.FINISH");
		mContext.registerReceiver(mReceiver, filter);
		status = READY;
	}

    @Override
    public void pay(Context context, final int id)
    {
        // The unsupported case reports synchronously on the caller's thread. The supported case
        // moves to a new thread because sendPayReq performs a blocking network post.
        if(!mIsPaySupported) {
            Log.d("WEIXIN", "not supported");
            mListener.onBillingFinish(11);
        }
        else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendPayReq(id);
                }
            }).start();
        }
    }

    /**
     * Runs on its own thread, sends an HTTP GET to the auth endpoint with the code as a query
     * parameter, returns quietly on a null reply and parses the reply as JSON inside a catch that
     * ignores errors.
     */
    private void loginWithCode(final String code, final String state)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = mPayPoint.getUrl("auth/wxauth/", false);
                url += "?code=" + code;
                String r = Utils.httpGet(url);
                if(r == null) {
                    return;
                }

                try {
                    JSONObject json = new JSONObject(r);
                } catch (JSONException e) {
                }
            }
        }).start();
    }

    /**
     * Posts {order, id, point} through Utils.encryptedPost and expects the prepay fields back. On
     * success it sends the PayReq and reports 1000, meaning the request was handed to WeChat; the
     * final result arrives later through a WX.FINISH broadcast. An err_code reply, a null or
     * malformed reply, or a missing field throws or falls through, and the method then reports 1.
     */
    private void sendPayReq(final int id)
    {
        String url = mPayPoint.getUrl("pay/wx/", true);
        try {
            JSONObject params = new JSONObject();
            String order = mPayPoint.getOrderId();
            params.put("order", order);
            params.put("id", id);
            params.put("point", mPayPoint.getPoint(id));

            String post = params.toString();
            String r = Utils.encryptedPost(url, post);

            JSONObject json = new JSONObject(r);
            if (json == null || json.has("err_code")) {
                String err = json.getString("err_code_des");
                Log.d("WEIXIN", "Req error: " + err);
            } else {
                PayReq req = new PayReq();
                req.appId = json.getString("appid");
                req.partnerId = json.getString("partnerid");
                req.prepayId = json.getString("prepayid");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.packageValue = json.getString("package");
                req.sign = json.getString("sign");
                // The local order id travels with the request in extData.
                req.extData = order;

                mAPI.sendReq(req);
                Log.d("WEIXIN", "Req Send");
                mListener.onBillingFinish(1000);
                return;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        mListener.onBillingFinish(1);
    }

    /**
     * Blocking poll: it requests checkUrl?order=... up to six times (i = 0 to 5) and sleeps 2 s
     * between tries, so it waits about 10 s in all before giving up. An exact "OK" reply reports
     * 0, and the last failed try reports 1. It must run off the UI thread.
     */
    private void checkResult(final String checkUrl, String order)
    {
        String real = checkUrl + "?order=" + order;
        for(int i=0;; ++i)
        {
            String r = Utils.httpGet(real);
            Log.d("WEIXIN", "Check result " + r + " times " + i);
            if(r != null && r.equals("OK")) {
                mListener.onBillingFinish(0);
                return;
            }
            
            if(i >= 5)
                break;

            try
            {
                Thread.sleep(2000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        
        mListener.onBillingFinish(1);
    }
    
    @Override
    public void onPause(Context context)
    {

    }

    @Override
    public void onResume(Context context)
    {

    }

    /**
     * A null url falls back to the "wxShare" config string. The same string then becomes text, an
     * image path, a video URL or a page URL depending on type, and any other type leaves the media
     * object null.
     */
    private void sendUrlReq(int type, String url, String title, String desc, int scene, int iconid)
    {
        WXMediaMessage.IMediaObject object = null;
        if(url == null){
            url = mPayPoint.getConfigString("wxShare", null);
        }
        switch(type){
        case CeltAgent.SHARE_TEXT:
            WXTextObject textobj = new WXTextObject();
            textobj.text = url;
            object = textobj;
            break;
        case CeltAgent.SHARE_IMAGE:
            WXImageObject imageobj = new WXImageObject();
            imageobj.imagePath = url;
            object = imageobj;
            break;
        case CeltAgent.SHARE_VEDIO:
            WXVideoObject videoobj = new WXVideoObject();
            videoobj.videoUrl = url;
            object = videoobj;
            break;
        case CeltAgent.SHARE_LINK:
            WXWebpageObject urlobj = new WXWebpageObject();
            urlobj.webpageUrl = url;
            object = urlobj;
            break;
        default:
            break;
        }

        WXMediaMessage msg = new WXMediaMessage(object);
        msg.title = title;
        msg.description = desc;

        // iconid must be a drawable resource in the app, because the thumbnail is decoded from
        // mContext's resources.
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), iconid);
        msg.setThumbImage(bmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request a distinct transaction tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;

        boolean r = mAPI.sendReq(req);
        // Only a refused send is reported here, as code 2; an accepted share reports its result
        // through the WS.FINISH broadcast.
        if(!r) {
            mListener.onShareResult(2);
        }
    }

    public void onShareTimeline(int type, String data, String title, String desc, int iconid)
    {
        sendUrlReq(type, data, title, desc, SendMessageToWX.Req.WXSceneTimeline, iconid);
    }

    public void onShareSession(int type, String data, String title, String desc, int iconid)
    {
        sendUrlReq(type, data, title, desc, SendMessageToWX.Req.WXSceneSession, iconid);
    }

    public void onLogin(String state)
    {
        // Asks for the snsapi_userinfo scope with the caller's state; the result comes back
        // through WL.FINISH.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        mAPI.sendReq(req);
    }

    @Override
    public void exit(Context context)
    {
    	mContext.unregisterReceiver(mReceiver);
    }
}
