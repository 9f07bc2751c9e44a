/*
 * Routes the game's QQ and Qzone share requests through the Tencent SDK and turns each outcome
 * into a message for the game's activity handler. onCreate must run first: it builds or reuses the
 * singleton and binds it to an activity and to a Tencent client made from the configured app id.
 * Callers fetch one of two lazily made share helpers. Each helper packs its arguments into a
 * Bundle and hands it to a do* method of the shared entry. Every SDK call uses the one listener,
 * which posts MSG_SHARE_RESULT with a SHARE_RESULT ordinal to AppActivity.msHandler.
 */
package org.cocos2dx.qqshare;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;

import org.cocos2dx.config.Config;
import org.cocos2dx.fileutils.FileUtils;
import org.cocos2dx.lua.AppActivity;

public class QQEntry
{
    private static QQEntry msInstance       = null;
    /**
     * Read from Config when the class is initialised, and passed to every Tencent.createInstance
     * call made in init.
     */
    private static String  appId            = Config.QQ_SHARE_APP_ID;

    private Tencent        mTencent;
    private Activity       mActivity;

    private MyQQShare      mMyQQShare       = null;
    private MyShareQZone   mMyQZoneShare    = null;

    public static void onCreate(Activity activity)
    {
        // A second call keeps the existing instance, so helpers already handed out stay bound to
        // it. init still rebinds that instance to the new activity and to a new Tencent client.
        if (msInstance == null)
        {
            msInstance = new QQEntry();
        }
        msInstance.init(activity);

    }

    public void init(Activity activity)
    {
        mActivity = activity;

        mTencent = Tencent.createInstance(appId, activity);

    }

    public static QQEntry getInstance()
    {

        // Before onCreate has run, this returns a new instance that is not stored, whose activity
        // and Tencent client are null, and each call yields a different one.
        return msInstance != null ? msInstance : new QQEntry();
    }

    public MyQQShare getMyQQShare()
    {
        // Made on the first request and then kept, so every caller shares one helper bound to this
        // entry; getMyShareQZone follows the same pattern.
        if (mMyQQShare == null)
        {
            mMyQQShare = new MyQQShare(this);
        }
        return mMyQQShare;
    }

    public MyShareQZone getMyShareQZone()
    {
        if (mMyQZoneShare == null)
        {
            mMyQZoneShare = new MyShareQZone(this);

        }
        return mMyQZoneShare;
    }

    /**
     * Private, yet MyShareQZone.ShareVido can call it, because a nested class may use the private
     * members of its enclosing class.
     */
    private void doPublishToQzone(Bundle params)
    {
        // The singleton's client is checked and used, not this instance's; a null client makes the
        // call do nothing, and no result is posted to the handler.
        if (msInstance.mTencent != null)
        {
            msInstance.mTencent.publishToQzone(mActivity, params, mIUiListener);
        }
    }

    /**
     * Takes the QQ shares of both helpers, and also MyShareQZone.shareDefault.
     */
    public void doShareToQQ(Bundle params)
    {
        if (msInstance.mTencent != null)
        {
            msInstance.mTencent.shareToQQ(msInstance.mActivity, params, mIUiListener);
        }
    }

    public void doShareToQzone(Bundle params)
    {
        if (msInstance.mTencent != null)
        {
            msInstance.mTencent.shareToQzone(msInstance.mActivity, params, mIUiListener);
        }
    }

    public Tencent getQQTencent()
    {
        return mTencent;
    }

    public IUiListener getIUiListener()
    {
        return mIUiListener;
    }

    /**
     * Created as a field initialiser with each instance, so it exists before init runs. Each
     * callback sends a fresh Message whose arg1 is an enum ordinal, so the handler that decodes it
     * depends on the declaration order of AppActivity.SHARE_RESULT.
     */
    private IUiListener mIUiListener = new IUiListener()
                                     {

                                         @Override
                                         public void onCancel()
                                         {
                                             Message msg = new Message();
                                             msg.what = AppActivity.MSG_SHARE_RESULT;
                                             msg.arg1 = AppActivity.SHARE_RESULT.SHAER_CANCEL.ordinal();
                                             AppActivity.msHandler.sendMessage(msg);
                                         }

                                         @Override
                                         public void onComplete(Object response)
                                         {
                                             // The response object is not inspected; any
                                             // completion is reported as success.
                                             Message msg = new Message();
                                             msg.what = AppActivity.MSG_SHARE_RESULT;
                                             msg.arg1 = AppActivity.SHARE_RESULT.SHAER_SUCCESS.ordinal();
                                             AppActivity.msHandler.sendMessage(msg);

                                         }

                                         @Override
                                         public void onError(UiError e)
                                         {
                                             Message msg = new Message();
                                             msg.what = AppActivity.MSG_SHARE_RESULT;
                                             msg.arg1 = AppActivity.SHARE_RESULT.SHAER_FAILE.ordinal();
                                             AppActivity.msHandler.sendMessage(msg);
                                         }
                                     };

    public boolean isIstallQQ()
    {
        // Needs mActivity, so it throws on an instance that init has not bound. It walks the full
        // installed-package list, fetched with no extra flags, and returns true at the first exact
        // name match; a null list gives false.
        PackageManager packageManager = mActivity.getPackageManager();

        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        if (packages != null)
        {
            for (int i = 0; i < packages.size(); i++)
            {
                String packageName = packages.get(i).packageName;
                if (packageName.equals("com.tencent.mobileqq"))
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Its requests carry cflag 1 where MyQQShare's carry 2, and the SDK route differs per method
     * as noted below.
     */
    public static class MyShareQZone
    {
        private QQEntry mQQEntry = null;

        public MyShareQZone(QQEntry entry)
        {
            mQQEntry = entry;
        }

        public void shareDefault(String title, String describe, String webUrl, String filePath, String appName)
        {
            // For a path whose FileUtils.splitString piece is "mp4", a thumbnail bitmap is taken
            // from the video, and the path FileUtils returns for it replaces the video as
            // imageUrl. Any other path is sent unchanged.
            String suffex = FileUtils.splitString(filePath, ".");

            String shareFile = filePath;

            if (suffex.equals("mp4"))
            {
                Bitmap bitmap = FileUtils.createVideoThumbnail(filePath);
                shareFile = FileUtils.getBitmapFilePatch(bitmap, filePath);
            }

            Bundle params = new Bundle();
            params.putString("title", title);
            params.putString("targetUrl", webUrl);
            params.putString("summary", describe);
            params.putString("imageUrl", shareFile);
            params.putString("appName", appName);
            // Sent through doShareToQQ, not doShareToQzone, with req_type 1 and cflag 1.
            params.putInt("req_type", 1);
            params.putInt("cflag", 1);
            mQQEntry.doShareToQQ(params);
        }

        public void ShareMusic(String title, String describe, String webUrl, String audioFilePath, String textureFilePath, String appName)
        {
            Bundle params = new Bundle();
            params.putString("title", title);
            params.putString("targetUrl", webUrl);
            params.putString("summary", describe);

            params.putString("imageUrl", textureFilePath);
            params.putString("audio_url", audioFilePath);

            params.putString("appName", appName);
            // Music from this helper goes to shareToQzone with req_type 2.
            params.putInt("req_type", 2);
            params.putInt("cflag", 1);
            mQQEntry.doShareToQzone(params);
        }

        public void ShareSingleTexture(String filePath, String appName)
        {
            Bundle params = new Bundle();
            // Uses the imageLocalUrl key in place of imageUrl, and goes through shareToQzone with
            // req_type 5.
            params.putString("imageLocalUrl", filePath);
            params.putString("appName", appName);
            params.putInt("req_type", 5);
            params.putInt("cflag", 1);
            mQQEntry.doShareToQzone(params);
        }


        public void ShareVido(String descrable, String filePath)
        {
            Bundle params = new Bundle();
            params.putString("summary", descrable);
            params.putString("videoPath", filePath);
            params.putInt("req_type", 4);
            // The only request that goes through publishToQzone; it has req_type 4 and no cflag or
            // appName.
            mQQEntry.doPublishToQzone(params);
        }

    }

    public static class MyQQShare
    {
        private QQEntry mQQEntry = null;

        public MyQQShare(QQEntry entry)
        {
            mQQEntry = entry;
        }

        public void shareDefault(String title, String describe, String webUrl, String filePath, String appName)
        {
            // Same steps as MyShareQZone.shareDefault, except that cflag is 2.
            String suffex = FileUtils.splitString(filePath, ".");

            String shareFile = filePath;

            if (suffex.equals("mp4"))
            {
                Bitmap bitmap = FileUtils.createVideoThumbnail(filePath);
                shareFile = FileUtils.getBitmapFilePatch(bitmap, filePath);
            }

            Bundle params = new Bundle();
            params.putString("title", title);
            params.putString("targetUrl", webUrl);
            params.putString("summary", describe);
            params.putString("imageUrl", shareFile);
            params.putString("appName", appName);
            params.putInt("req_type", 1);
            params.putInt("cflag", 2);
            mQQEntry.doShareToQQ(params);
        }

        public void ShareMusic(String title, String describe, String webUrl, String audioFilePath, String textureFilePath, String appName)
        {
            Bundle params = new Bundle();
            params.putString("title", title);
            params.putString("targetUrl", webUrl);
            params.putString("summary", describe);

            params.putString("imageUrl", textureFilePath);
            params.putString("audio_url", audioFilePath);

            params.putString("appName", appName);
            params.putInt("req_type", 2);
            params.putInt("cflag", 2);
            // Unlike the music share of the Qzone helper, this one uses shareToQQ.
            mQQEntry.doShareToQQ(params);
        }

        public void ShareSingleTexture(String filePath, String appName)
        {
            Bundle params = new Bundle();
            params.putString("imageLocalUrl", filePath);
            params.putString("appName", appName);
            params.putInt("req_type", 5);
            params.putInt("cflag", 2);
            mQQEntry.doShareToQQ(params);
        }

    }

}
