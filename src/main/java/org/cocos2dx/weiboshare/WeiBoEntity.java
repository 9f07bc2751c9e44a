/*
 * Shares text and an optional image to Weibo through the Weibo SDK, from a process-wide singleton.
 * Create must run before sharing: it replaces the singleton with one bound to the activity and
 * registers the configured app key. shareImage folds title, description and link into one text.
 * sendMessage then checks for the Weibo app and shows a tip through the Cocos2dx handler when it
 * is absent. Otherwise it picks a multi-part or a single web-page message by the API level the app
 * reports. The host activity must forward onNewIntent so the SDK can hand its responses to
 * onResponse.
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
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

import org.cocos2dx.config.Config;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lua.AppActivity;

public class WeiBoEntity implements IWeiboHandler.Response
{
    /**
     * Values for mShareType; sendMultiMessage reads it to choose between a direct request and one
     * that carries auth info and a stored token.
     */
    public final static int   SHARE_CLIENT           = 1;
    public final static int   SHARE_ALL_IN_ONE       = 2;

    private IWeiboShareAPI    mWeiboShareAPI         = null;
    private Activity          mActivity;
    private int               mShareType             = SHARE_CLIENT;

    private static WeiBoEntity msInstanc          = null;



    private WeiBoEntity()
    {

    }

    /**
     * Unlike Create, this makes an instance without calling init, so before Create runs its
     * mWeiboShareAPI is null, which isIstallWeiBo turns into false.
     */
    public static WeiBoEntity getInstance()
    {
        if (msInstanc == null)
        {
            msInstanc = new WeiBoEntity();
        }
        return msInstanc;
    }

    /**
     * Each call replaces the singleton, so an earlier instance is no longer returned by
     * getInstance.
     */
    public static void Create(Activity activity)
    {
        msInstanc = new WeiBoEntity();
        msInstanc.init(activity);
    }

    private void init(Activity activity)
    {
        this.mActivity = activity;
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, Config.WEIBO_SHARE_APP_KEY);
        mWeiboShareAPI.registerApp();
    }

    public void onNewIntent(Intent intent)
    {
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }




    public void shareImage(String title, String descrip, String filePath, String wbLink)
    {
        WeiboShareInfo info = new WeiboShareInfo();
        // mTitle holds the whole share text: title "T", description "D" and link "L" give "T。【D】
        // L".
        info.mTitle = String.format("%1$s。【%2$s】 %3$s", title, descrip, wbLink);
        info.mDescrip = descrip;
        info.mFilePath = filePath;
        info.mWbLink = wbLink;
        sendMessage(info);
    }


    @Override
    public void onResponse(BaseResponse baseResp)
    {
    }

    private void sendMessage(WeiboShareInfo info)
    {
        boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();

        if (!isInstalledWeibo)
        {
            Message msg = new Message();
            msg.what = Cocos2dxActivity.HANDLER_SHOW_TIP;
            msg.arg1 = 0;
            msg.obj = "对不起，您的手机没有安装微博，请安装微博后再来分享吧。";
            ((Cocos2dxActivity) Cocos2dxHelper.getActivity()).getHandler().sendMessage(msg);
        }
        else
        {
            // In this branch the app is installed, so SHARE_CLIENT is stored and sendMultiMessage
            // sends the request straight to the app.
            mShareType = isInstalledWeibo ? SHARE_CLIENT : SHARE_ALL_IN_ONE;

            if (isInstalledWeibo && mWeiboShareAPI.isWeiboAppSupportAPI())
            {
                int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
                // At 10351 or above, the text-and-image message is used, and below it the single
                // web-page message. An app that reports no API support gets the multi-part
                // message.
                if (supportApi >= 10351)
                {
                    sendMultiMessage(info);
                }
                else
                {
                    sendSingleMessage(info);
                }
            }
            else
            {
                sendMultiMessage(info);
            }
        }
    }

    private void sendSingleMessage(WeiboShareInfo info)
    {

        WeiboMessage weiboMessage = new WeiboMessage();
        weiboMessage.mediaObject = getWebpageObj(info);
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // The current time in milliseconds labels the request, so two requests made in the same
        // millisecond share a label.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        mWeiboShareAPI.sendRequest(mActivity, request);
    }

    private void sendMultiMessage(WeiboShareInfo info)
    {

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj(info);
        weiboMessage.imageObject = getImageObj(info);
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        if (mShareType == SHARE_CLIENT)
        {
            mWeiboShareAPI.sendRequest(mActivity, request);
        }
        else if (mShareType == SHARE_ALL_IN_ONE)
        {
            // Builds auth info from the Config key, redirect URL and scope, and sends the stored
            // token, or an empty string when AccessTokenKeeper has none.
            AuthInfo authInfo = new AuthInfo(mActivity, Config.WEIBO_SHARE_APP_KEY, Config.WEIBO_REDIRECT_URL, Config.WEIBO_SCOPE);
            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mActivity);
            String token = "";
            if (accessToken != null)
            {
                token = accessToken.getToken();
            }
            mWeiboShareAPI.sendRequest(mActivity, request, authInfo, token, new WeiboAuthListener()
            {
                @Override
                public void onWeiboException(WeiboException e)
                {
                    Message msg = new Message();
                    // Each listener callback posts MSG_SHARE_RESULT with a SHARE_RESULT ordinal to
                    // AppActivity.msHandler, like the other share results.
                    msg.what = AppActivity.MSG_SHARE_RESULT;
                    msg.arg1 = AppActivity.SHARE_RESULT.SHAER_FAILE.ordinal();
                    AppActivity.msHandler.sendMessage(msg);

                }

                @Override
                public void onComplete(Bundle bundle)
                {
                    // The token returned by authorisation is saved before success is reported, so
                    // a later all-in-one share can read it back.
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    AccessTokenKeeper.writeAccessToken(mActivity, newToken);

                    Message msg = new Message();
                    msg.what = AppActivity.MSG_SHARE_RESULT;
                    msg.arg1 = AppActivity.SHARE_RESULT.SHAER_SUCCESS.ordinal();
                    AppActivity.msHandler.sendMessage(msg);

                }

                @Override
                public void onCancel()
                {
                    Message msg = new Message();
                    msg.what = AppActivity.MSG_SHARE_RESULT;
                    msg.arg1 = AppActivity.SHARE_RESULT.SHAER_CANCEL.ordinal();
                    AppActivity.msHandler.sendMessage(msg);

                }
            });
        }
    }

    private TextObject getTextObj(WeiboShareInfo info)
    {
        TextObject textObject = new TextObject();
        // Carries the composed text from shareImage, not the bare title.
        textObject.text = info.mTitle;

        return textObject;
    }

    private ImageObject getImageObj(WeiboShareInfo info)
    {

        Bitmap bmp = BitmapFactory.decodeFile(info.mFilePath);
        // A missing or undecodable file leaves the share text only.
        if (bmp == null)
        {
            return null;
        }

        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bmp);
        return imageObject;
    }

    private WebpageObject getWebpageObj(WeiboShareInfo info)
    {

        WebpageObject mediaObject = new WebpageObject();
        // Gets a fresh GUID on each call, so repeated shares of the same page are separate
        // objects.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = info.mTitle;
        mediaObject.description = info.mDescrip;

        Bitmap bmp = BitmapFactory.decodeFile(info.mFilePath);
        // Forced to 100x100 whatever the aspect ratio, so a 200x100 image is squeezed
        // horizontally. A missing or undecodable file leaves the page without a thumbnail.
        if (bmp != null)
        {
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
            mediaObject.setThumbImage(thumbBmp);
        }
        mediaObject.actionUrl = info.mWbLink;
        mediaObject.defaultText = "Webpage 默认文案";
        return mediaObject;
    }

    public boolean isIstallWeiBo()
    {
        // Gives false without asking the SDK when init has never run.
        return mWeiboShareAPI != null ? mWeiboShareAPI.isWeiboAppInstalled() : false;
    }
    /**
     * An inner, non-static class, so each instance holds a reference to the WeiBoEntity that made
     * it. mTitle holds the composed share text, and mFilePath the image to decode.
     */
    public class WeiboShareInfo
    {
        public String mTitle;
        public String mDescrip;
        public String mFilePath;
        public String mWbLink;
    }
}
