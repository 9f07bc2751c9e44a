// Stand-in for Baidu location's request options (com.baidu.location.LocationClientOption); it keeps what is set.
package com.baidu.location;

/**
 * Each setter only stores its argument in a public field; this stub's LocationMode has only
 * Hight_Accuracy, unlike the Baidu SDK, which also has Battery_Saving and Device_Sensors.
 */
public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	public LocationMode locationMode;
	public String coorType;
	public int scanSpan;
	public boolean isNeedAddress;
	public boolean openGps;
	public boolean locationNotify;
	public boolean isNeedLocationDescribe;
	public boolean needDeviceDirect;
	public boolean ignoreKillProcess;
	public boolean isNeedLocationPoiList;
	public boolean ignoreCacheException;
	public boolean enableSimulateGps;

	public void setLocationMode(LocationMode mode) { locationMode = mode; }
	public void setCoorType(String type) { coorType = type; }
	public void setScanSpan(int span) { scanSpan = span; }
	public void setIsNeedAddress(boolean need) { isNeedAddress = need; }
	public void setOpenGps(boolean open) { openGps = open; }
	public void setLocationNotify(boolean notify) { locationNotify = notify; }
	public void setIsNeedLocationDescribe(boolean need) { isNeedLocationDescribe = need; }
	public void setNeedDeviceDirect(boolean need) { needDeviceDirect = need; }
	public void setIgnoreKillProcess(boolean ignore) { ignoreKillProcess = ignore; }
	public void setIsNeedLocationPoiList(boolean need) { isNeedLocationPoiList = need; }
	public void SetIgnoreCacheException(boolean ignore) { ignoreCacheException = ignore; }
	public void setEnableSimulateGps(boolean enable) { enableSimulateGps = enable; }
}
