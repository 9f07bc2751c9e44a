/*
 * Measures the device's total receive rate by sampling received bytes every five seconds on a
 * Handler, and answers connectivity queries. Create must be called first: it builds the singleton,
 * takes the byte baseline and starts a self-rescheduling Runnable. Each run posts the rate to the
 * Handler, which stores it for getNetworkSpeed. The connectivity methods need the Activity that
 * only Create sets, and onDestroy stops the sampling loop.
 */
package org.cocos2dx.networkhelper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class NetworkHelper {
	private static NetworkHelper mInstanceHelper = null;
	/**
	 * Serves both as the sampling period in seconds and as the divisor that turns the bytes
	 * received in one period into bytes per second.
	 */
	private final int mCount = 5;
	private long mInitNetData;   // 初始化网络数据
	private Handler mHandler;
	private Runnable mRunnable;
	private Activity mActivity; 
	
	private int mCurrentSpeed;
	
	/**
	 * 初始化方法，需要在活动中先调用这个方法
	 */
	public static void Create(Activity activit) {
		if (mInstanceHelper == null){
			mInstanceHelper = new NetworkHelper();
			mInstanceHelper.init(activit);
		}
	}
	private void init(Activity activit) {
		mActivity = activit;
		mInitNetData = TrafficStats.getTotalRxBytes();
		// The no-argument Handler uses the calling thread's Looper, so Create must run on a thread
		// that has one.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					mCurrentSpeed = msg.arg1;
					// Integer division is used, so 5120 prints "5kb/s".
					if (msg.arg1 > 1024) {
						System.out.println(msg.arg1 / 1024 + "kb/s");
					} else {
						System.out.println(msg.arg1 + "b/s");
					} 
				}
			}
		};
		mRunnable = new Runnable() {
			@Override
			public void run() {
				// Reschedules before measuring, so sampling repeats every five seconds until
				// onDestroy removes the callback.
				mHandler.postDelayed(mRunnable, mCount * 1000);
				Message msg = mHandler.obtainMessage();  //从消息池取一条Message
				msg.what = 1;
				msg.arg1 = (int) NetworkHelper.getInstance().getNetSpeed();
				mHandler.sendMessage(msg);
			}
		};
		// The first run is immediate, so its sample covers almost no time but is still divided by
		// five.
		mHandler.postDelayed(mRunnable, 0);
	}
	/**
	 * 获取网速：两次采样之间接收字节数的每秒平均值
	 */
	private long getNetSpeed() {
		long value = 0;
		try {
			long totalRxBytes = TrafficStats.getTotalRxBytes();
			// Example: a baseline of 1000000 and a current total of 1512000 gives 512000 / 5 =
			// 102400 bytes per second, and the baseline moves up for the next sample.
			long currentNetData = totalRxBytes - mInitNetData;
			mInitNetData = totalRxBytes;
			value = currentNetData / mCount;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	/**
	 * 
	 * 这里构造一个静态方法，返回本类的对象
	 */
	public static NetworkHelper getInstance() {
		if (mInstanceHelper == null)
			mInstanceHelper = new NetworkHelper();
		return mInstanceHelper;
	}
	/**
	 * 返回最近一次测得的网速（字节/秒），需先调用Create()
	 */
	public int getNetworkSpeed() {
		return mCurrentSpeed;
	}
	public boolean getNetWorkWifiConent() {
		ConnectivityManager cm = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm != null){
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			ArrayList<Integer> networkTypes = new ArrayList<Integer>();
			networkTypes.add(ConnectivityManager.TYPE_WIFI);
			try {
				// TYPE_ETHERNET is read by reflection. If the field is absent, only Wi-Fi counts.
				Field ethernetField = ConnectivityManager.class.getDeclaredField("TYPE_ETHERNET");
				networkTypes.add(ethernetField.getInt(null));
			} catch (NoSuchFieldException ignore) {
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			if(netInfo != null && networkTypes.contains(netInfo.getType()))
				return true;
		} 
		return false;
	}
    public boolean getNetWorkConnect() {
        ConnectivityManager conMan = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

        //mobile 3G Data Network 
        NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A missing NetworkInfo gives a null state, which matches neither CONNECTED nor
        // CONNECTING.
        NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;

        //wifi
        NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;

        if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
            return true;
        } else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
            return true;
        }
		return false;
    }
	/**
	 * The singleton itself is kept, so calling Create again afterwards does not restart sampling.
	 */
	public void onDestroy() {
		if (mHandler != null && mRunnable != null)
			mHandler.removeCallbacks(mRunnable);
	}
		
	
}
