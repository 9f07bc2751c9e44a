// Stand-in for Baidu location's fix (com.baidu.location.BDLocation); a run builds it with the setters.
package com.baidu.location;

import java.util.List;

/**
 * Holds a fix as plain data: each getter returns what its setter last stored, and a field never
 * set reads 0 or null.
 */
public class BDLocation {
	private double mLatitude;
	private double mLongitude;
	private double mAltitude;
	private String mAddrStr;
	private String mTime;
	private String mLocationDescribe;
	private String mCity;
	private String mDistrict;
	private String mProvince;
	private List<Poi> mPoiList;

	public double getLatitude() { return mLatitude; }
	public void setLatitude(double latitude) { mLatitude = latitude; }
	public double getLongitude() { return mLongitude; }
	public void setLongitude(double longitude) { mLongitude = longitude; }
	public double getAltitude() { return mAltitude; }
	public void setAltitude(double altitude) { mAltitude = altitude; }
	public String getAddrStr() { return mAddrStr; }
	public void setAddrStr(String addrStr) { mAddrStr = addrStr; }
	public String getTime() { return mTime; }
	public void setTime(String time) { mTime = time; }
	public String getLocationDescribe() { return mLocationDescribe; }
	public void setLocationDescribe(String describe) { mLocationDescribe = describe; }
	public String getCity() { return mCity; }
	public void setCity(String city) { mCity = city; }
	public String getDistrict() { return mDistrict; }
	public void setDistrict(String district) { mDistrict = district; }
	public String getProvince() { return mProvince; }
	public void setProvince(String province) { mProvince = province; }
	public List<Poi> getPoiList() { return mPoiList; }
	public void setPoiList(List<Poi> poiList) { mPoiList = poiList; }
}
