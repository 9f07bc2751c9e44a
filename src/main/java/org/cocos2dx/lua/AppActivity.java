/*
 * Runs the Cocos2d-x game as the app's Android activity and swaps it in one frame layout with a
 * Unity AR-camera fragment or a web fragment when asked. The static handler msHandler turns
 * message codes posted by the upload, login, share, pay and notification helpers into native
 * callbacks, pay steps and screen switches. Static methods called from the native side stage
 * values in static fields, then unityStart or uniWebViewStart posts the switch, and a DID_RETURN
 * message reverses it. The handler and static methods reach the activity only through msActivity,
 * set in onCreate. The class also holds a static wake lock, reports display rotation, keeps the
 * system bars hidden, reacts to update-install results and provides file copy/move and app-store
 * helpers.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.pelvenex.sdk.CustomConfig;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.unity3d.player.UnityPlayer;
import com.telmevex.arcamunity.ARCameraUnityFragment;
import com.telmevex.arcamunity.ARCameraUnityPlayer;
import com.telmevex.pandora.R;
import com.telmevex.record.UnitySurfaceMP4;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.celt.CeltEntity;
import org.cocos2dx.config.Config;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.networkhelper.NetworkHelper;
import org.cocos2dx.qqshare.QQEntry;
import org.cocos2dx.weiboshare.WeiBoEntity;
import org.cocos2dx.weiboshare.WeiboShareActivity;
import org.cocos2dx.wxshare.WxEntity;
import org.json.JSONObject;

/**
 * Extends Cocos2dxActivity, whose init() is overridden below to build the layout that all three
 * fragments share.
 */
public class AppActivity extends Cocos2dxActivity{
	
	/**
	 * The running instance, assigned in onCreate; the handler cases, unityStart, uniWebViewStart
	 * and the orientation detector use it directly, so they rely on onCreate having run first.
	 */
	static AppActivity msActivity;
	
    /**
     * Gates hiding in onCreate and re-hiding from the visibility listener; onWindowFocusChanged
     * hides the bars on focus gain whatever this flag holds.
     */
    static boolean HIDE_SYSTEM_UI = true;
    
    /**
     * Codes are matched in msHandler's switch and must stay distinct; their values are not in
     * declaration order (14 sits before 12 and 13).
     */
    public static final int MSG_UPLOAD_FINISHED = 1; //上传完毕
    public static final int MSG_PULL_MESSAGE    = 2; //获取消息
    public static final int MSG_LOGIN_SUCCESS	= 3; //第三方登陆成功
    public static final int MSG_LOGIN_FAIL		= 4; //第三方登陆失败/取消
    public static final int MSG_SHARE_RESULT	= 5; //分享结果
    public static final int MSG_ACTION			= 6; //通知消息
    public static final int DO_PAY_CELT	 		= 7; //开始购买
    public static final int DO_PAY_CELT_BACK  	= 8; //购买回调
    /**
     * DO_PAY_UNITY and DO_PAY_UNITY_BACK are passed to CeltEntity.doPay by DoPayUnity, so that pay
     * flow is tied to these two switch cases.
     */
    public static final int DO_PAY_UNITY	 		= 9; //开始购买
    public static final int DO_PAY_UNITY_BACK  	= 10; //购买回调
    public static final int DID_RETURN_FROM_UNITY  	= 11; //unity返回
    public static final int DID_RETURN_FROM_WEB_ADVERT  	= 14; //web返回
    public static final int MSG_DIALOG_LOGIN  		= 12; //登录提示
    public static final int MSG_CELT_INITED = 13; //初始化完成
    
    /**
     * Intent extra keys filled by weiboShareWeb for WeiboShareActivity.
     */
    public static final String KEY_SHARE_DESCRIP = "key_share_descrip";
    public static final String KEY_SHARE_FILE_PATH = "key_share_file_path";
    public static final String KEY_SHARE_LINK = "key_share_link";
    public static final String KEY_SHARE_TITLE = "key_share_title";
    
    private static final int REQUEST_UNITY = 2;
    
    static String hostIPAdress = "0.0.0.0";
    /**
     * Shared across instances; the manager is fetched once in onCreate and must exist before
     * openWakeup runs.
     */
    private static PowerManager mPowerManager = null;
    private static PowerManager.WakeLock mWakeLock = null;
    /**
     * Remembers the last keepScreenOn request so onPause releases the lock and onResume takes it
     * again.
     */
    private static boolean mbWakeLock = false;

	
    /**
     * Pending notification JSON built by processExtraData; checkNotificationClickInfo sends it
     * once and clears it.
     */
    private static String mAction = null;
	/**
	 * Created when the class loads, so it runs on that thread's looper; each case turns a message
	 * code into a native callback, a pay step or a fragment switch.
	 */
	public static Handler	msHandler = new Handler()
    {
    	@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Fetched for every message; the upload and login cases read their result data from
			// this instance at handling time.
			CeltEntity celt = CeltEntity.getInstance();
			switch(msg.what)
			{
			// Undoes unityStart: hides the Unity fragment, shows the Cocos fragment again, then
			// resumes and refocuses the GL view it paused, so touch and key input go back to the
			// game.
			case DID_RETURN_FROM_UNITY:
			{
				final FragmentTransaction ft = msActivity.getFragmentManager().beginTransaction();
				ft.hide(msActivity.mUnityFragment).show(msActivity.mCocosFragment).commit();
				msActivity.mUnityFragment.hide();
                
                msActivity.getEditBox().setVisibility(View.VISIBLE);
                msActivity.getGLSurfaceView().setVisibility(View.VISIBLE);
                msActivity.getGLSurfaceView().onResume();
                msActivity.getGLSurfaceView().requestFocus();
                
                // msg.obj is the result string from finishUnity and must be non-null, since
                // toString is called on it.
                nativeOnReturnFromUnity(msg.obj.toString());
                break;
			}
            case DID_RETURN_FROM_WEB_ADVERT:
            {
                // uniWebViewStart forced portrait, so the game's landscape orientation is restored
                // before the Cocos fragment is shown again.
                if (msActivity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
                {
                    msActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
                final FragmentTransaction ft = msActivity.getFragmentManager().beginTransaction();
                ft.hide(msActivity.mWebFragment).show(msActivity.mCocosFragment).commit();
                
                msActivity.getEditBox().setVisibility(View.VISIBLE);
                msActivity.getGLSurfaceView().setVisibility(View.VISIBLE);
                msActivity.getGLSurfaceView().onResume();
                msActivity.getGLSurfaceView().requestFocus();
                
                // The web return reports through the same native callback as the Unity return,
                // with msg.obj as its text.
                nativeOnReturnFromUnity(msg.obj.toString());
                break;
            }
			case MSG_UPLOAD_FINISHED:
				uploadFinished(celt.isUpLoadSuccess(), celt.getResultLink(), celt.getResultPage(), celt.getResultThumb());
				break;
			case MSG_LOGIN_SUCCESS:
				// arg1 carries the login type from the sender; success passes the stored login
				// code, failure the literal "errorCode".
				thirdPartyLoginCallback(true, msg.arg1, celt.getLoginCode());
				break;
			case MSG_LOGIN_FAIL:
				thirdPartyLoginCallback(false, msg.arg1, "errorCode");
				break;
			case MSG_SHARE_RESULT:
				shareResultCallback(msg.arg1);
				break;
			case MSG_ACTION:
				notificationCallback(msg.obj.toString());
				break;
			case MSG_CELT_INITED:
				// Only evaluates the config flag; the branch does nothing.
				if(checkUtsdkConfig())
				{
				}
				break;
			case DO_PAY_CELT:
				// Both pay starts take the same path; they differ only in the codes CeltEntity was
				// given, which decide where the result goes.
				CeltEntity.getInstance().doPayUiThread(msg);
				break;
			case DO_PAY_CELT_BACK:
				CeltEntity.getInstance().payCallback(msg);
				break;
			case DO_PAY_UNITY:
				CeltEntity.getInstance().doPayUiThread(msg);
				break;
			case DO_PAY_UNITY_BACK:
				// Sends arg1 as text to the Unity object "Message", method "OnPayResult".
				UnityPlayer.UnitySendMessage("Message", "OnPayResult", "" + msg.arg1);
				break;
			case MSG_DIALOG_LOGIN:
				showLoginDialog();
				break;
			default:
				break;
			}
		}
    };
    
    
    
    /**
     * Started in onResume and stopped in onPause so sensor callbacks run only while the activity
     * is in the foreground.
     */
    private MyOrientationDetector mOrientationDetector = null;
    /**
     * Built in onCreate by createUnityPlayer and handed to the Unity fragment on every focus
     * change.
     */
    private ARCameraUnityPlayer mUnityPlayer = null;
    
    CocosFragment			mCocosFragment = null;
    ARCameraUnityFragment 	mUnityFragment = null;
    /**
     * Left null until the first uniWebViewStart creates it.
     */
    UniWebFragment			mWebFragment = null;
    
	/**
	 * Gives the Unity fragment its player before forwarding focus, so the fragment has a player
	 * whenever it handles focus changes.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
    {
        super.onWindowFocusChanged(hasFocus);
        // hide status bar and nav bar
        if (hasFocus)
            hideSystemUI();
        
        mUnityFragment.setUnityPlayer(mUnityPlayer);
        mUnityFragment.windowFocusChanged(hasFocus);
    }

	//隐藏系统导航
    private void hideSystemUI() 
    {    
        // Immersive sticky with both hide flags removes the status and navigation bars; the LAYOUT
        // flags keep content laid out as if the bars were gone, so it does not jump when they
        // briefly reappear.
        View v = this.getWindow().getDecorView();
        if(v != null)
        {
        	int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            		| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION //hide navigation bar
            		| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN //hide status bar
            		| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            		| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //hide navigation bar
            		| View.SYSTEM_UI_FLAG_FULLSCREEN; //hide status bar
            v.setSystemUiVisibility(uiOptions);
        }
    }
    
    /**
     * Re-hides the system UI whenever it becomes visible again
     */
    private void setVisibilityListener() 
    {
        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() 
                {
                    @Override
                    public void onSystemUiVisibilityChange(int vis) 
                    {
                        // vis of 0 means no hide flags remain, i.e. the bars came back after a
                        // swipe; they are hidden again unless HIDE_SYSTEM_UI was turned off.
                        if(vis == 0 && HIDE_SYSTEM_UI)
                            hideSystemUI();
                    }
                });
    }
    
    /**
     * Order matters: the UI and orientation are set first, the SDK helpers get the activity before
     * anything calls them, and msActivity is set before intent extras are read and the orientation
     * detector is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setVisibilityListener();
        
        if (HIDE_SYSTEM_UI)
            hideSystemUI();
        
        // Orientation comes from the native side and uses the sensor variant, so both landscape
        // (or both portrait) directions are allowed.
        if( nativeIsLandScape() )
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        
        CeltEntity.Create(this);
        WxEntity.Create(this);
        QQEntry.onCreate(this);
        WeiBoEntity.Create(this);
        NetworkHelper.Create(this);
        
        // The Unity fragment is only created here; it is added to the frame layout later by
        // unityStart.
        mUnityFragment = new ARCameraUnityFragment();
        
        createUnityPlayer();

        // Debug builds keep the screen on and need Wi-Fi; without it a dialog offers Wi-Fi
        // settings, and pressing OK finishes the activity and ends the process, while Cancel just
        // closes the dialog.
        if( nativeIsDebug() )
        {
        	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
            		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        	if(!isNetworkConnected())
        	{
        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    			builder.setTitle("Warning");
    			builder.setMessage("Please open WIFI for debuging...");
    			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialogInterface, int i) {
    					startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));

    					finish();
    					System.exit(0);
    				}
    			}); 
    			builder.setNegativeButton("Cancel", null);
    			builder.setCancelable(true);
    			builder.show();
        	}
        	hostIPAdress = getHostIpAddress();
        }

        if (mPowerManager == null) 
        {
            mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        }

        msActivity = this;
        // Only stores notification data in mAction; delivery happens through
        // checkNotificationClickInfo.
        processExtraData();
        
        mOrientationDetector = new MyOrientationDetector(this);
    }
    

	/**
	 * Sensor angles arrive often; this reduces them to display rotation in degrees and calls the
	 * native onOrientationChange only when that value changes. Example: turning the device until
	 * the display rotates to 90 calls onOrientationChange(90) once, and later angles at the same
	 * rotation call nothing.
	 */
	public class MyOrientationDetector extends OrientationEventListener
	{
		public MyOrientationDetector(Context context) {
			super(context);
		}

		/**
		 * Starts at 0, so a display already at 0 when the detector starts is not reported.
		 */
		private int mDisplayRotation = 0;
		
		@Override
		public void onOrientationChanged(int orientation) {
            int rotate = getDisplayRotation(msActivity);
            if (mDisplayRotation != rotate)
            {
                mDisplayRotation = rotate;
                onOrientationChange(mDisplayRotation);
            }
		}
		
	}
	
    @Override//父类方法
    public void init() 
    {
    	// Replaces the parent's layout set-up; mRootLayout is the frame into which this class adds
    	// the Cocos, Unity and web fragments.
    	setContentView(R.layout.activity_main);
    	mRootLayout = (FrameLayout)findViewById(R.id.frame_layout);
    	
    	mCocosFragment = new CocosFragment();
    	getFragmentManager().beginTransaction().add(R.id.frame_layout, mCocosFragment).commit();
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
         // Takes the wake lock again only if keepScreenOn(true) was the last request, pairing with
         // the release in onPause.
         if( mbWakeLock )
         {
        	openWakeup();
         }
        
        CeltEntity.getInstance().onResume();

        mOrientationDetector.enable();
    }

    @Override
     protected void onPause() 
     {
    	super.onPause();
    	if( mbWakeLock )
        {
        	closeWakeup();
        }
    	CeltEntity.getInstance().onPause();

        mOrientationDetector.disable();
     }
    
    @Override
    protected void onDestroy() {
    	
        // The network helper is shut down before the parent's teardown runs.
        NetworkHelper.getInstance().onDestroy();
    	
    	super.onDestroy();
    }
    
    @Override
    protected void onNewIntent(Intent intent) 
    {
    	super.onNewIntent(intent);
    	// 支持各种打开方式
    	setIntent(intent);
    	processExtraData();
    	checkNotificationClickInfo();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityFragment.onConfigurationChanged(newConfig);
    }
    
    //保持屏幕常亮（可以停止自动息屏,但是解决不了按下电源键的问题）
    @SuppressLint("Wakelock")
    public static void keepScreenOn(boolean isKeep)
    {  
    	if (isKeep) {  
            mbWakeLock = true;
            openWakeup();
        } else {
        	mbWakeLock = false;
            closeWakeup();
        }
    }
    
    private boolean isNetworkConnected() 
    {
    	// Checks Wi-Fi specifically, which is what the debug dialog asks for.
    	return NetworkHelper.getInstance().getNetWorkWifiConent();
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	
    	// Result of the update install: on cancel a dialog appears, OK exits unless CeltEntity
    	// allows skipping and cancelling the dialog always exits; on any other non-OK code the
    	// update file is deleted and a retry/quit dialog appears.
    	if(requestCode==CeltEntity.REQUEST_INSTALL)
    	{
    		if (resultCode == RESULT_CANCELED) {
    			AlertDialog alert = new AlertDialog.Builder(this)
    			.setTitle("更新提示")
    			.setMessage("已取消更新。")
    			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					if(!CeltEntity.getInstance().allowSkipUpdate())
    					{
    						finish();
    						System.exit(0);
    					}
    				}
    			})
    			.setOnCancelListener(new DialogInterface.OnCancelListener() {
    				@Override
    				public void onCancel(DialogInterface dialog) {
    					finish();
    					System.exit(0);
    				}
    			})
    			.create();
    			alert.setCanceledOnTouchOutside(false);
    			alert.show();
    		} else if (resultCode != RESULT_OK) {
    			Log.d("CheckVersion", "Install new version failed, code: "
    					+ resultCode);
    			Log.d("CheckVersion", "Delete invalid file.");
    			CeltEntity.getInstance().deleteUpdateFile();
    			AlertDialog alert = new AlertDialog.Builder(this)
    			.setTitle("更新失败")
    			.setMessage("安装失败。")
    			.setPositiveButton("重试", new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					// Retry calls tryUpdateToNewVersion(false) only when skipping is not
    					// allowed; otherwise the dialog just closes.
    					if(!CeltEntity.getInstance().allowSkipUpdate())
    					{
    						CeltEntity.getInstance().tryUpdateToNewVersion(false);
    					}
    				}
    			})
    			.setNegativeButton("退出", new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int whichButton) {
    					finish();
    					System.exit(0);
    				}
    			})
    			.setOnCancelListener(new DialogInterface.OnCancelListener() {
    				@Override
    				public void onCancel(DialogInterface dialog) {
    					finish();
    					System.exit(0);
    				}
    			})
    			.create();
    			alert.setCanceledOnTouchOutside(false);
    			alert.show();
    		}
    	}
    	// Login results are rebroadcast with an action name so listeners elsewhere can read them;
    	// the Weibo case adds both codes as extras because a broadcast does not carry them
    	// otherwise.
    	if (data != null) {
    		// 回调至QQ登录检查
    		if (requestCode == 11101) {
    			data.setAction("QQ.Login");
    			this.sendBroadcast(data);
    		}
			// 回调至微博登陆检查
    		else if (requestCode == 32973) {
    			data.setAction("WB.Login");
    			data.putExtra("requestCode", requestCode);
    			data.putExtra("resultCode", resultCode);
    			this.sendBroadcast(data);
    		}
    	}
    	
    	// Every result, whatever its request code, is also passed to the Tencent SDK when a QQ
    	// listener is registered, and then to the parent.
    	IUiListener iUiListener = QQEntry.getInstance().getIUiListener();
    	if (iUiListener != null)
    	{
    		Tencent.onActivityResultData(requestCode, resultCode, data,
    				iUiListener);
    	}
    	
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    public String getHostIpAddress()
    {
    	WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();

        return ((ip & 0xFF) + "." + ((ip >>>= 8) & 0xFF) + "."
                + ((ip >>>= 8) & 0xFF) + "." + ((ip >>>= 8) & 0xFF));
    }
    
    private void createUnityPlayer()
    {
    	mUnityPlayer = new ARCameraUnityPlayer(this);
        // GLES mode comes from the player's stored settings, defaulting to 1, and 2D mode is
        // always off.
        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);

        boolean D2_Mode = false;
        mUnityPlayer.init(glesMode, D2_Mode);
    }
    
    public ARCameraUnityPlayer getUnityPlayer()
    {
    	// Recreates the player on demand if it was never built.
    	if ( mUnityPlayer == null )
    		createUnityPlayer();
    	return mUnityPlayer;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Returning false without calling the parent leaves the back key unhandled here, so the
    	// activity does not start its own back handling.
    	if( keyCode == KeyEvent.KEYCODE_BACK )
        {
    		return false;
        }
        else
        {
        	return super.onKeyDown(keyCode, event);
        }
    }
    
    private static void openWakeup()
    {
    	if (mWakeLock == null)
    	{
    		// The lock is created lazily with the tag "pandora"; SCREEN_BRIGHT_WAKE_LOCK keeps the
    		// screen on at full brightness.
    		mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "pandora");
    	}
    	// Wake locks are reference-counted by default, so acquiring only when not held keeps
    	// repeated calls from stacking up.
    	if (!mWakeLock.isHeld())
    	{
    		mWakeLock.acquire();
    	}
    }
    
    private static void closeWakeup()
    {
    	if (mWakeLock != null && mWakeLock.isHeld())
    	{
    		// The released lock is dropped so the next openWakeup creates a new one.
    		mWakeLock.release();
    		mWakeLock = null;
    	}
    }

	// cocos调用
	public static String getLocalIpAddress() {
        return hostIPAdress;
	}
    
    //上传文件
    public static boolean uploadFile(String filepath)
    {
    	boolean success = true;
    	if(CeltEntity.getInstance().getStatus() == CeltEntity.Status.UPLOADING)
    		success = false;
    	else 
    	{
    		if(CeltEntity.getInstance().getStatus() == CeltEntity.Status.FINISHED)
    			CeltEntity.getInstance().reset();
        	CeltEntity.getInstance().uploadFile(filepath);
    	}
    	return success;
    }
    
    /**
     * Same guard as uploadFile, but goes through CeltEntity's uploadFileALi with the player id.
     */
    public static boolean uploadFileAli(String filepath, long playerid)
    {
    	boolean success = true;
    	if(CeltEntity.getInstance().getStatus() == CeltEntity.Status.UPLOADING)
    		success = false;
    	else 
    	{
    		if(CeltEntity.getInstance().getStatus() == CeltEntity.Status.FINISHED)
    			CeltEntity.getInstance().reset();
        	CeltEntity.getInstance().uploadFileALi(filepath, playerid);
    	}
    	return success;
    }
    
    //复制文件
    public static boolean copyFile(String strSrc, String strDest)
    {
    	boolean bSuccess = false;
        
        File fileFrom = new File(strSrc);
        File fileTo = new File(strDest);
        // Returns false when the source is not an existing readable file or the copy fails. An
        // existing target is deleted before the copy.
        if(fileFrom.exists() && fileFrom.isFile() && fileFrom.canRead())
        {
        	// Missing parent directories of the target are created before writing.
        	if(!fileTo.getParentFile().exists())
        	{
        		fileTo.getParentFile().mkdirs();
        	}    			
    		if(fileTo.exists())
    		{
    			fileTo.delete();
    		}
        	        	
        	bSuccess = true;
        	try (FileInputStream in = new FileInputStream(fileFrom);
        		FileOutputStream out = new FileOutputStream(fileTo))
        	{
        		// Copies in 1 KB chunks until read returns no more bytes; try-with-resources
        		// closes both streams, and on an exception the result is false and the partial
        		// target is left in place.
        		byte bt[] = new byte[1024];
                int c;
        		while ((c = in.read(bt)) > 0) 
        		{
                    out.write(bt, 0, c);
                }
        	}catch(Exception ex)
        	{
        		ex.printStackTrace();
        		bSuccess = false;
        	}
        	
        }
                
    	return bSuccess;
    }
    //移动文件
    public static boolean moveFile(String strSrc, String strDest)
    {
    	boolean bSuccess = false;
        
        File fileFrom = new File(strSrc);
        File fileTo = new File(strDest);
        if(fileFrom.exists() && fileFrom.isFile())
        {
        	if(!fileTo.getParentFile().exists())
        	{
        		fileTo.getParentFile().mkdirs();
        	}    			        	        	        	        	
        	bSuccess = fileFrom.renameTo(fileTo);
    		     	
        }
                
    	return bSuccess;
    }
    //设置保持屏幕常亮
    public static void keepScreenIsLock(boolean isLock)
    {
    	keepScreenOn(isLock);
    }
    //跳转应用市场
    public static boolean goodReputation()
    {
    	// The store package comes from the channel mapping and may be null, in which case the
    	// intent is not pinned to a store.
    	return goodReputation(getMyChannelMarketPackage());
    }
    
    /**
     * 启动到应用商店app详情界面
     * 
     * @param marketPkg
     *            应用商店包名，如果未安装该应用商店则由系统弹出应用商店列表供用户选择,否则调转到目标市场的应用详情界面
     */
    private static boolean goodReputation(String marketPkg) {
        try {
            Uri uri = Uri.parse("market://details?id="
					+ Cocos2dxActivity.getContext().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (hasMarketApp(marketPkg)) {
                intent.setPackage(marketPkg);
            }
			Cocos2dxActivity.getContext().startActivity(intent);
        } catch (Exception e) {
        	Message msg = new Message();
    		msg.what = Cocos2dxActivity.HANDLER_SHOW_TIP;
    		msg.arg1 = 0;
    		msg.obj = "对不起，您的手机没有应用市场。";
        	((Cocos2dxActivity) Cocos2dxHelper.getActivity()).getHandler().sendMessage(msg);
        	return false;
        }
        return true;
    }
    
    /**
     * 查询手机内是否安装了应用市场
     * 
     * @param appPackageString
     *            应用市场App的包名
     * @return 是否安装应用市场
     */
    private static boolean hasMarketApp(String appPackageString) {
        // A null or one-character package name counts as no store installed.
        if (appPackageString == null || appPackageString.length() < 2) {
            return false;
        }
        Intent intent = new Intent();
        intent.setData(Uri.parse("market://details?id=android.browser"));
        PackageManager packageManager = Cocos2dxActivity.getContext().getPackageManager();
        // Lists the apps that can open a market details link and matches by substring, so any
        // listed package whose name contains appPackageString counts.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : list) {
            String packageName = resolveInfo.activityInfo.packageName;
            if (packageName.contains(appPackageString)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Walks the "marketPackages" config object and returns the first non-null value whose key
     * contains the current channel name, or null if none matches. Example: with channel "abc", the
     * key "abc_def" matches.
     */
    private static String getMyChannelMarketPackage()
    {
    	String appPackage = null;
    	String channel = CeltEntity.getInstance().getConfigAgent().getChannel();
        JSONObject jsonObj = CustomConfig.getInstance().getJson("marketPackages", new JSONObject());
        Iterator<?> keys = jsonObj.keys();
        while(keys.hasNext())
        {
        	String key = keys.next().toString();
        	String packageName = jsonObj.optString(key, null);
        	if ( null != packageName && key.contains(channel) ) {
        		appPackage = packageName;
        		break;
        	}
        }
        
    	return appPackage;
    }
    
    //获取版本号
    public static String getPandoraVersionName() 
    {
        // Returns "" when the package info cannot be read.
        String versionName = "";
        String pakageName = getContext().getPackageName();

        PackageInfo packageInfo = null;
        try {
            packageInfo = getContext().getPackageManager().getPackageInfo(pakageName, PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null)
            versionName = packageInfo.versionName;

        return versionName;
    }
    
    /**
     * 将通过通知点击打开时保存的通知信息回调出去，并清除
     */
    public static void checkNotificationClickInfo()
    {
    	// Sends the stored notification JSON to the native side once and clears it, so a second
    	// call sends nothing.
    	if (mAction != null) {
        	notificationClickCallback(mAction);
        	mAction = null;
		}	
    }
    
    /**
     * 获取当前屏幕旋转角度，activity尚未创建时返回90
     */
    public static int getDeviceOrientation()
    {
        // 90 is returned when no activity exists yet; otherwise the current display rotation in
        // degrees.
        int orientation = 90;
    	if (msActivity != null)
    	{
    		orientation = msActivity.getDisplayRotation(msActivity);
    	}
    	return orientation;
    }
    
    // 读取通知点击带来的数据，拼成json保存
    private void processExtraData()
    {
    	Intent intent = getIntent();
    	String action = intent.getStringExtra("action");
    	// Runs only when the intent carries an "action" extra; otherwise a pending mAction is
    	// kept.
    	if (action != null)
    	{
    		String dataid = intent.getStringExtra("dataid");
    		String msg = intent.getStringExtra("msg");
    		String fromname = intent.getStringExtra("fromname");
    		String fromimg = intent.getStringExtra("fromimg");
    		float stamp = intent.getFloatExtra("stamp", 0.0F);
    		// Each string field is JSON-quoted; String.valueOf turns a missing extra into the text
    		// "null", which is then quoted. The stamp is written with %f, so 12.5 becomes
    		// 12.500000.
    		mAction = String.format("{\"action\":%s,\"dataid\":%s, \"msg\":%s, \"fromname\":%s, \"fromimg\":%s, \"stamp\":%f}",
    				JSONObject.quote(String.valueOf(action)), JSONObject.quote(String.valueOf(dataid)),
    				JSONObject.quote(String.valueOf(msg)), JSONObject.quote(String.valueOf(fromname)),
    				JSONObject.quote(String.valueOf(fromimg)), Float.valueOf(stamp));
    		Log.d("action", mAction);
    	}
    }
    
    // 屏幕旋转角度
    private int getDisplayRotation(Activity activity)
    {
    	int degree = 0;
    	if (activity != null)
    	{
    		// Maps Surface rotation constants to degrees; ROTATION_0, and a null activity, give 0.
    		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
    		switch (rotation)
    		{
    		case Surface.ROTATION_90:
    			degree = 90;
    			break;
    		case Surface.ROTATION_180:
    			degree = 180;
    			break;
    		case Surface.ROTATION_270:
    			degree = 270;
    			break;
    		default:
    			break;
    		}
    	}
    	return degree;
    }
    
    /**
     * Implemented in the native library; onOrientationChange receives the degrees from
     * getDisplayRotation.
     */
    private static native void onOrientationChange(int rotate);
    private static native boolean nativeIsDebug();
    private static native boolean nativeIsLandScape();
    public static native String nativeGetString(int nKey);
    public static native String nativeCreatePandoraObj(String CreateCharData);
    public static native String nativeGetPrototypeName();  // 获取本地角色模型名字
    public static native String nativeGetDefaultTitle();  // 获取本地默认头衔
    public static native String nativeGetNickName();  // 获取昵称
    public static native long   nativeGetGold();  // 获取金币
    public static native long   nativeGetSeconds();  // 获取时间秒
    public static native void   nativeSetGold(long nGold);
    public static native void   nativeSetVideoClarity(String strClarity);
    public static native void   nativeAddOpus();
    public static native String nativeCheckSensitive(String strContent);
    public static native void nativeSetCustom2(String str);
    public static native String nativeGetCustom2();
    public static native void nativeOnReturnFromUnity(String result);
    public static native String nativeGetPlayerData();
    public static native String nativeCalculateCachePath(String localPath, boolean isApk);
    
    
    /**
     * Staged for the next unityStart and kept across starts until replaced.
     */
    private static String msUnityConfiguration = "";
    public static void unityConfiguration(String configuration)
    {
    	msUnityConfiguration = configuration;
    }
    private static String msUnityCachePath = "";
    /**
     * Bundles build up across unityAddBundle calls and are emptied only by unityClearParams, so
     * each launch should clear them first.
     */
    private static ArrayList<String> msUnityBundles = new ArrayList<String>();
    public static void unityClearParams()
    {
    	msUnityCachePath = "";
    	msUnityBundles.clear();
    }
    public static void unitySetCachePath(String path)
    {
    	msUnityCachePath = path;
    }
    public static void unityAddBundle(String bundle)
    {
    	msUnityBundles.add(bundle);
    }
    /**
     * Sent with the next unityStart and reset to "" right after it is packed, so it applies to one
     * launch only.
     */
    private static String msUnityData = "";
    public static void unitySetData(String data)
    {
    	msUnityData = data;
    }
		
	/**
	 * Posts to msHandler, which copies the staged values into a Bundle; "LoadBundle" is added only
	 * when at least one bundle was staged. It then hides the edit box, pauses and hides the GL
	 * view, adds the Unity fragment on first use or shows it again later, and passes it the
	 * Bundle. finishUnity reverses this.
	 */
	public static void unityStart(final String sceneName)
	{
		msHandler.post(new Runnable(){
			@Override
			public void run()
			{
				Bundle b = new Bundle();
				b.putString("Configuration", msUnityConfiguration);
				b.putString("CachePath", msUnityCachePath);
				b.putString("LoadScene", sceneName);
				b.putString("Data", msUnityData);
				if(msUnityBundles.size() > 0)
				{
					String[] bundles = new String[msUnityBundles.size()];
					msUnityBundles.toArray(bundles);
					b.putStringArray("LoadBundle", bundles);
				}
				msUnityData = "";
				
				final FragmentTransaction ft = msActivity.getFragmentManager().beginTransaction();
				msActivity.getEditBox().setVisibility(View.GONE);
				msActivity.getGLSurfaceView().onPause();
	            msActivity.getGLSurfaceView().setVisibility(View.GONE);
	            if(msActivity.mUnityFragment.isAdded() == false)
	            	ft.hide(msActivity.mCocosFragment).add(R.id.frame_layout, msActivity.mUnityFragment).commit();
	            else
	            	ft.hide(msActivity.mCocosFragment).show(msActivity.mUnityFragment).commit();
				msActivity.mUnityFragment.show(b);
				
			}
		});
	}
	
	/**
	 * Like unityStart but for the web fragment, created on first use; it also forces portrait,
	 * which the DID_RETURN_FROM_WEB_ADVERT case reverses.
	 */
	public static void uniWebViewStart( final String url, final String tip )
    {
        msHandler.post(new Runnable(){
            @Override
            public void run()
            {
                final FragmentTransaction ft = msActivity.getFragmentManager().beginTransaction();
                msActivity.getEditBox().setVisibility(View.GONE);
                msActivity.getGLSurfaceView().onPause();
                msActivity.getGLSurfaceView().setVisibility(View.GONE);
                if ( null == msActivity.mWebFragment )
                {
                    msActivity.mWebFragment = new UniWebFragment();
                }
                if(msActivity.mWebFragment.isAdded() == false)
                    ft.hide(msActivity.mCocosFragment).add(R.id.frame_layout, msActivity.mWebFragment).commit();
                else
                    ft.hide(msActivity.mCocosFragment).show(msActivity.mWebFragment).commit();

                if (msActivity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
                {
                    msActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
                // Parameters are set right after commit, which is scheduled rather than run at
                // once.
                msActivity.mWebFragment.setParams(url, tip);
            }
        });
    }
	
	/**
	 * Posts the return to msHandler, whose DID_RETURN_FROM_UNITY case restores the game view and
	 * passes result to the native side; result must be non-null.
	 */
	public void finishUnity(String result)
	{
		Message msg = new Message();
		msg.what = DID_RETURN_FROM_UNITY;
		msg.obj = result;
		msHandler.sendMessage(msg);
	}
	
	/**
	 * Uses the Cocos context with a custom dialog style; the back key cannot dismiss it, "登录"
	 * calls the native changeToLoginCallback and "取消" only closes it.
	 */
	public static void showLoginDialog()
	{
		Context ctx = AppActivity.getContext();
		AlertDialog.Builder normalDialog = new AlertDialog.Builder(ctx, R.style.theme_dialog_holo);
        normalDialog.setTitle("登录");  
        normalDialog.setMessage("请登录后继续操作");  
        normalDialog.setPositiveButton("登录",  
            new DialogInterface.OnClickListener() {  
                @Override  
                public void onClick(DialogInterface dialog, int which) {  
                	changeToLoginCallback();
                }  
            });  
        normalDialog.setNegativeButton("取消",  
            new DialogInterface.OnClickListener() {  
                @Override  
                public void onClick(DialogInterface dialog, int which) {  
                }  
            });  
         normalDialog.setCancelable(false);
        normalDialog.show();  
	}
	
	// 微博分享网页
	public static void weiboShareWeb(String title, String descrip, String filePath, String wbLink)
	{
		// Puts the four share fields under the KEY_SHARE constants and starts WeiboShareActivity
		// from the Cocos helper's activity.
		Intent intent = new Intent(Cocos2dxHelper.getActivity(), WeiboShareActivity.class);
		intent.putExtra(KEY_SHARE_TITLE, title);
		intent.putExtra(KEY_SHARE_DESCRIP, descrip);
		intent.putExtra(KEY_SHARE_FILE_PATH, filePath);
		intent.putExtra(KEY_SHARE_LINK, wbLink);
		Cocos2dxHelper.getActivity().startActivity(intent);
	}
	
	// 在主线程弹出登录提示
	public static void showToLoginDialog()
	{
		// The dialog is shown from msHandler's MSG_DIALOG_LOGIN case instead of from the calling
		// thread.
		Message msg = new Message();
		msg.what = MSG_DIALOG_LOGIN;
		msHandler.sendMessage(msg);
	}
	
	/**
	 * Callbacks implemented natively; the handler cases above call most of them.
	 */
	public static native void pullMessageCallback(boolean isSuccess, String type, String title, String data);
	public static native void uploadFinished(boolean result, String link, String page, String thumb);
	public static native void thirdPartyLoginCallback(boolean result, int type, String code);
	public static native void shareResultCallback(int shareType);
	public static native void notificationCallback(String action);
	public static native void notificationClickCallback(String action);
	public static native void changeToLoginCallback();
    // 上传至阿里云
    public void uploadFileAli(String file, String receiver)
    {
    	mUnityFragment.uploadFileAli(file, receiver);
    }
    
    // 选择图片
    public void pickImage()
    {
    	mUnityFragment.pickImage();
    }
    
    /**
     * Returns the Unity fragment's recorder, so the fragment must exist, which onCreate ensures.
     */
    public UnitySurfaceMP4 getMP4Recorder()
    {
    	return mUnityFragment.getMP4Recorder();
    }
    
    /**
     * From here on each static method only calls its native counterpart with the same arguments.
     */
    public static String CalculateCachePath(String localPath, boolean isApk)
    {
    	return nativeCalculateCachePath(localPath, isApk);
    }
    
	
	public static String CreatePandoraObj(String CreateCharData)
	{
		return nativeCreatePandoraObj(CreateCharData);
	}

	public static String GetString(int nKey)
	{
		return nativeGetString(nKey);
	}

	public static String GetPrototypeName() 
	{
		return nativeGetPrototypeName();
	}	

	public static String GetDefaultTitle() 
	{
		return nativeGetDefaultTitle();
	}	

	public static String GetNickName() 
	{
		return nativeGetNickName();
	}
	
	public static long GetGold() 
	{
		return nativeGetGold();
	}
	public static long GetSeconds() 
	{
		return nativeGetSeconds();
	}
	public static void SetGold(long nGold) 
	{
		nativeSetGold(nGold);
	}
	public static void SetVideoClarity(String strClarity) 
	{
		nativeSetVideoClarity(strClarity);
	}

	public static void AddOpus() 
	{
		nativeAddOpus();
	}
	
	public static String CheckSensitive(String strContent) 
	{
		return nativeCheckSensitive(strContent);
	}
	
	public static void SetCustom2(String newConfig) 
	{
		nativeSetCustom2(newConfig);
	}
	public static String GetCustom2() 
	{
		return nativeGetCustom2();
	}
	
	public static String GetPlayerData() 
	{
		return nativeGetPlayerData();
	}

	/**
	 * Ordinal order is cancel 0, success 1, fail 2; reordering changes those values.
	 */
	public enum SHARE_RESULT
	{
		SHAER_CANCEL,
		SHAER_SUCCESS,
		SHAER_FAILE;
	}
	
	public static void DoPayUnity( int nPayId, int nPayType )
	{
		// With FREE_PAY set, every purchase reports result "0" to Unity at once and no payment
		// starts.
		if ( Config.FREE_PAY )
		{
			UnityPlayer.UnitySendMessage("Message", "OnPayResult", "0");
		}
		else
		{
			// Hands CeltEntity the two codes msHandler dispatches, so the start runs in the
			// DO_PAY_UNITY case and the result goes back to Unity in the DO_PAY_UNITY_BACK case.
			CeltEntity.getInstance().doPay(nPayId, nPayType, DO_PAY_UNITY, DO_PAY_UNITY_BACK);
		}
	}
	
	// 检查UTSDK配置
    public static boolean checkUtsdkConfig() {
    	JSONObject jsonObj = CustomConfig.getInstance().getJson("utsdkConfig", new JSONObject());
    	// True only when "utsdkConfig" has an "enable" value that getBoolean accepts, either a
    	// boolean or the string "true" or "false"; anything else, or an exception, gives false.
    	if(null != jsonObj && jsonObj.has("enable"))
    	{
    		try 
    		{
    			return jsonObj.getBoolean("enable");
    		}
    		catch(Exception ex) {}
    	}
    	
    	return false;
	}

	private static boolean msIsAdvStarted = false;
    
	public static boolean isAdvStarted()
	{
		return msIsAdvStarted;
	}
	
}
