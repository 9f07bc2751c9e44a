/*
 * Wraps one location client that is built with a cached default option set and has listeners
 * registered on it. The client is started or stopped either directly through onStart and onStop
 * or, from enableGps, by runnables posted to the Cocos2dxActivity context. mbGpsEnabled records
 * whether the client was last turned on through onStart or enableGps; it is volatile because the
 * posted runnables write it on the thread that runs posted work. requestLocation can hand the last
 * known location straight to the one remembered listener.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationServer {

	private LocationClient mClient = null;
	private LocationClientOption mMyOption = null;
	private volatile boolean mbGpsEnabled = false;
	/**
	 * Guards only onStart and onStop.
	 */
	private Object objLock = new Object();
	
	public LocationServer(Context locationContext)
	{
		init(locationContext);
	}
	
	private void init(Context locationContext) {
		if (mClient == null) {
			mClient = new LocationClient(locationContext);
			mClient.setLocOption(getDefultClientOption());
		}
	}
	
	/**
	 * Built once and cached in mMyOption, which setLocationOptions replaces.
	 */
	private LocationClientOption getDefultClientOption()
	{
		if (mMyOption == null) {
			mMyOption = new LocationClientOption();
			mMyOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
			mMyOption.setCoorType("bd09ll");//设置返回的定位结果坐标系
			mMyOption.setScanSpan(0);//设置发起定位请求的间隔
			mMyOption.setIsNeedAddress(true);//设置是否需要地址信息
			mMyOption.setOpenGps(true);//设置是否使用gps
			// Where a setter is called twice below, the later call sets the value the option
			// keeps, so location notify ends up false.
			mMyOption.setLocationNotify(true);//设置是否当gps有效时按照1S1次频率输出GPS结果
			mMyOption.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果
			mMyOption.setNeedDeviceDirect(false);//设置是否需要设备方向结果
			mMyOption.setLocationNotify(false);//设置是否当gps有效时按照1S/1次频率输出GPS结果
			mMyOption.setIgnoreKillProcess(true);//设置stop时是否不杀死定位进程
			mMyOption.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果
			mMyOption.setIsNeedLocationPoiList(true);//设置是否需要POI结果
			mMyOption.SetIgnoreCacheException(false);//设置是否收集CRASH信息
			mMyOption.setEnableSimulateGps(false);//设置是否允许gps仿真结果
		}
		return mMyOption;
	}
	
	public boolean registListener(BDLocationListener listener) {
		boolean isSuccess = false;
		if (mClient != null) {
			mClient.registerLocationListener(listener);
			// Only the latest listener is kept in mListener for requestLocation; registering
			// another replaces this reference.
			mListener = listener;
			isSuccess = true;
		}
		return isSuccess;
	}
	
	public void unRegistListener(BDLocationListener listener) {
		if (mClient != null) {
			mClient.unRegisterLocationListener(listener);
			// Cleared whichever listener is passed.
			mListener = null;
		}
	}
	
	/**
	 * 设置定位参数
	 * @param option 定位参数
	 * @return 设置成功返回true, 设置失败返回false
	 */
	public boolean setLocationOptions(LocationClientOption option) {
		// A running client is stopped and not restarted here; onStart or enableGps(true) must be
		// called again.
		boolean isSuccess = false;
		if (mClient != null) {
			// 先停止已启动的客户端
			if (mClient.isStarted()) {
				mClient.stop();
			}
			mbGpsEnabled = false;
			mClient.setLocOption(option);
			mMyOption = option;
			isSuccess = true;
		}
		return isSuccess;
	}
	
	public void requestLocation() {
		if (mClient != null) {
			// For result code 6 the client's last known location, when there is one, is passed to
			// the remembered listener at once; other codes do nothing here.
			int resultCode = mClient.requestLocation();
			if (resultCode == 6) {
				BDLocation location = mClient.getLastKnownLocation();
				if (location != null) {
					if (mListener != null) {
						mListener.onReceiveLocation(location);
					}
				}
			}
		}
	}
	
	public void onStart() {
		synchronized (objLock) {
			if (mClient != null) {
				// 判断客户端的状态
				if (!mClient.isStarted()) {
					mClient.start();
					Log.d("PandoraMap", "Begin GPS Location record");
				}
				// Set even when the client was already running.
				mbGpsEnabled = true;
			}
		}
	}
	
	public void onStop() {
		synchronized (objLock) {
			if (mClient != null) {
				// 判断客户端的状态
				if (mClient.isStarted()) {
					mClient.stop();
					Log.d("PandoraMap", "Stop GPS Location record");
				}
			}
		}
	}
	
	/**
	 * All work is posted through Cocos2dxActivity.getContext().post and runs later. mbGpsEnabled
	 * changes inside those runnables (and in onStart and setLocationOptions), so repeated calls made
	 * before one runs can each post another.
	 */
	public void enableGps(boolean enable) {
		Log.d("PandoraMap", "enableGps enable:"+enable);
		if (enable) {
			// With no client, the runnable first builds one from the application context; init
			// does nothing if a client already exists by then.
			if (mClient == null) {
				Cocos2dxActivity.getContext().post(new Runnable() {
					
					@Override
					public void run() {
						
						try{
							init(Cocos2dxActivity.getContext().getApplicationContext());
							if (!mClient.isStarted()) {
								mClient.start();
							}
							mbGpsEnabled = true;
							
						} catch (Exception e) {
							e.printStackTrace();
						} 
					}
				});
			} else {
				// Nothing is posted while the flag already reads enabled.
				if (!mbGpsEnabled) {
					
					Cocos2dxActivity.getContext().post(new Runnable() {
						
						@Override
						public void run() {
							try{
								if (!mClient.isStarted()) {
									mClient.start();
								}
								mbGpsEnabled = true;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		} else {
			// Disabling posts work only when a client exists and the flag reads enabled.
			if (mClient != null && mbGpsEnabled) {
				
				Cocos2dxActivity.getContext().post(new Runnable() {
					
					@Override
					public void run() {
						try{
							if (mClient.isStarted()) {
								mClient.stop();
							}
							mbGpsEnabled = false;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}
	
	private BDLocationListener mListener = null;
}
