/*
 * Connects native code to a map SDK's location service and place search. init must come first: it
 * starts the SDK, copies a bundled config file to external storage when it is missing, and creates
 * the location server. createMapView then builds the POI and suggestion searchers and their
 * listeners. Location fixes update a shared result object and the last coordinates, which static
 * JNI getters read through the activity's map instance. Both kinds of search report through the
 * same native mapPoiSearchCallback, with parallel name, latitude and longitude arrays of at most
 * ten entries.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.Poi;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Cocos2dxMap {
	private PoiSearch mPoiSearch = null;
	private SuggestionSearch mSugSearch = null;
	/**
	 * Set by searchPoi to the keyword being sent, and only read inside searchPoi.
	 */
	private String currKeyword = new String("");
	/**
	 * Together with mConfigFileName, this names the copy under external storage. mConfigDataPath
	 * is the asset that the copy is made from.
	 */
	private String mConfigFilePath = "/Pandora";
	private String mConfigFileName = "map_config.cfg";
	private String mConfigDataPath = "res/Data/config/map_config.cfg";
	/**
	 * These stay 0 until a fix with an address string arrives. Fixes without an address still
	 * reach queueLocation but leave these untouched.
	 */
	private double mTargetLat = 0;
	private double mTargetLng = 0;
	
	// Location service wrapper
	private LocationServer mLocationServer = null;
	
	// Location information class 
	private class BDLocationResult{
		/**
		 * Every field starts as an empty string and is only ever given non-null values, so the
		 * getters never return null.
		 */
		public String mLocationTime = new String("");
		public String mLocationAddress = new String("");
		public String mLocationDescribe = new String("");
		public String mLocationCity = new String("");
		public String mPoi = new String("");
		public String mLocationDistrict = new String("");
		public String mLocationProvince = new String("");
	}
	private BDLocationResult mBDLocationResult = new BDLocationResult();
	
	// Location callback
	private BDLocationListener mLocationListener = new BDLocationListener(){

		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.d("PandoraMap","BD Location Listener callback.");
			if(location!=null)
			{
				// Every non-null fix is forwarded to the GL view, whether or not it has an
				// address.
				Cocos2dxGLSurfaceView.queueLocation(location.getLatitude(), location.getLongitude(), location.getAltitude());
				// Only fixes carrying an address update the stored result. Each field below is
				// overwritten only when the new value is non-null, so a field missing from this
				// fix keeps its value from an earlier fix.
				if(location.getAddrStr()!=null)
				{
					Log.d("PandoraMap","BD Location:"+location.getAddrStr());
					mTargetLat = location.getLatitude();
					mTargetLng = location.getLongitude();
					if(location.getAddrStr()!=null)
						mBDLocationResult.mLocationAddress = location.getAddrStr();
					if(location.getTime()!=null)
						mBDLocationResult.mLocationTime = location.getTime();
					if(location.getLocationDescribe()!=null)
						mBDLocationResult.mLocationDescribe = location.getLocationDescribe();
					if(location.getCity()!=null)
						mBDLocationResult.mLocationCity = location.getCity();
					if(location.getDistrict()!=null)
						mBDLocationResult.mLocationDistrict = location.getDistrict();
					if(location.getProvince()!=null)
						mBDLocationResult.mLocationProvince = location.getProvince();
					// Takes the first POI that has a name and skips unnamed entries. If none has a
					// name, mPoi keeps its previous value.
					if(location.getPoiList()!=null && !location.getPoiList().isEmpty())
					{
						for(int i=0; i<location.getPoiList().size(); i++){
							Poi poi = location.getPoiList().get(i);
							if(poi.getName()!=null){
								mBDLocationResult.mPoi = poi.getName();
								break;
							}
						}
					}
				}
			}
		}
	};
	
	// Activity lifecycle
	public void onResume(){}
	public void onPause() {}
	/**
	 * Calls onStop so the listener is unregistered and the server stopped. The searchers are
	 * destroyed, but the fields keep their references.
	 */
	public void onDestroy() {
		if(mPoiSearch!=null)
			mPoiSearch.destroy();
		if(mSugSearch!=null)
			mSugSearch.destroy();
		if(mLocationServer!=null)
			onStop();
	}
	
	// Location service control
	public void onStart()
	{
		if(mLocationServer!=null)
		{
			// Registers mLocationListener before starting the server; onStop undoes both in the
			// same order.
			mLocationServer.registListener(mLocationListener);
			mLocationServer.onStart();
		}
	}
	
	public void onStop(){
		if(mLocationServer!=null)
		{
			mLocationServer.unRegistListener(mLocationListener);
			mLocationServer.onStop();
		}
	}
	
	/**
	 * SDKInitializer runs before anything else here. The LocationServer is created only on the
	 * first call, so repeated init calls reuse it, but the config copy is attempted each time.
	 */
	public void init(Context applicationContext) {
		SDKInitializer.initialize(applicationContext);
		createConfigFile(applicationContext);
		if(mLocationServer == null){
			mLocationServer = new LocationServer(applicationContext);
		}
	}
	public void createMapView(Context acitvityContext)
	{
		// Create POI search
		mPoiSearch = PoiSearch.newInstance();
		Log.d("PandoraMap","Poi search inited");
		OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener(){
			@Override
			public void onGetPoiResult(PoiResult result) {
				// A missing result or POI list still answers native code, with three empty arrays.
				if(result==null || result.getAllPoi()==null){
					Log.d("PandoraMap","Poi search result , no info found");
					mapPoiSearchCallback(new String[0],new double[0],new double[0]);
				}else{
					List<PoiInfo> allPoiPlaces = result.getAllPoi();
					int resultNum = allPoiPlaces.size();
					// Only the first ten places are reported; for example, 25 hits give arrays of
					// length 10.
					if(resultNum>10)
						resultNum = 10;
					Log.d("PandoraMap","OnGetPoiSearchResultListener.");
					if(resultNum>0){
						
						String[] nameArray = new String[resultNum];
						double[] latArray = new double[resultNum];
						double[] lngArray = new double[resultNum];

						for(int i=0;i<resultNum;i++)
						{
							if(allPoiPlaces.get(i).name!=null)
							{
								nameArray[i] = allPoiPlaces.get(i).name;
							}else{
								// Unnamed places get the name Unknown, so the name array holds no
								// nulls.
								nameArray[i] = "Unknown";
							}

							// A place without a location keeps 0.0 in both coordinate arrays, the
							// array default.
							if(allPoiPlaces.get(i).location!=null)
							{
								latArray[i] = allPoiPlaces.get(i).location.latitude;
								lngArray[i] = allPoiPlaces.get(i).location.longitude;
							}
						}
						mapPoiSearchCallback(nameArray,latArray,lngArray);
					}else{
						Log.d("PandoraMap","Poi search callback ,no info ,set suggestion search.");
						mapPoiSearchCallback(new String[0],new double[0],new double[0]);
					}
				}
				
			}
			@Override
			public void onGetPoiDetailResult(PoiDetailResult result) {
				
			}
			@Override
			public void onGetPoiIndoorResult(PoiIndoorResult result){
				
			}
		};
    	mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
    	
    	// Create Suggestion
    	mSugSearch = SuggestionSearch.newInstance();
    	Log.d("PandoraMap","Suggest search inited.");
    	OnGetSuggestionResultListener sugListener = new OnGetSuggestionResultListener(){
			@Override
			public void onGetSuggestionResult(SuggestionResult result) {
				// Unlike the POI listener, this one sends no callback at all when the suggestion
				// result is missing.
				if(	result!=null && result.getAllSuggestions()!=null)
				{
					Log.d("PandoraMap","OnGetSuggestionResultListener.");
				
					List<SuggestionResult.SuggestionInfo> allSugPlaces = result.getAllSuggestions();
					int resultNum = allSugPlaces.size();
					if(resultNum>10)
					{
						resultNum =10;
					}
					// Same cap of ten. An empty suggestion list still calls back, with arrays of
					// length 0.
					String[] nameArray =  new String[resultNum];
					double[] latArray = new double[resultNum];
					double[] lngArray = new double[resultNum];
					for(int i=0;i<resultNum;i++)
					{
						if(allSugPlaces.get(i).key!=null)
						{
							nameArray[i] = allSugPlaces.get(i).key;
						}else{
							nameArray[i] = new String("Invalid");
						}
						if(allSugPlaces.get(i).pt!=null)
						{
							latArray[i] = allSugPlaces.get(i).pt.latitude;
							lngArray[i] = allSugPlaces.get(i).pt.longitude;
						}
					}
					// Shares the POI callback, so both kinds of search land in one native handler.
					mapPoiSearchCallback(nameArray,latArray,lngArray);
				}
			}
    	};
    	mSugSearch.setOnGetSuggestionResultListener(sugListener);
	}
	
	public void enableGps(boolean enable) {
		if(mLocationServer!=null)
			mLocationServer.enableGps(enable);
	}
	
	/**
	 * Any exception from the request is caught and logged, and a false return is logged too;
	 * neither reaches native code.
	 */
	public void searchSuggestion(String searchKeyword, String cityName) {
		SuggestionSearchOption sugOpt = new SuggestionSearchOption();
		sugOpt.keyword(searchKeyword);
		sugOpt.city(cityName);
		try {
			if(!mSugSearch.requestSuggestion(sugOpt))
			{
				Log.d("PandoraMap","Sugg search failed for unknown.");
			}
		} catch (Exception e) {
			Log.d("PandoraMap","Sugg Search failed,"+e.getMessage());
		}
	}
	
	/**
	 * The city comes from the latest location fix that supplied one, not from a caller argument.
	 */
	public void searchPoi(String searchKeyword) {

		PoiCitySearchOption citySearchOption= new PoiCitySearchOption();
		currKeyword = searchKeyword;
		
		Log.d("PandoraMap","Begin POI search: "+searchKeyword+" "+this.getBDLocationCity());
		
		citySearchOption.city(this.getBDLocationCity());
		citySearchOption.keyword(currKeyword);
		citySearchOption.pageNum(0);
		try {
			if(!mPoiSearch.searchInCity(citySearchOption))
			{
				Log.d("PandoraMap","POI search failed for unknown.");
			}
		} catch (Exception e) {
			Log.d("PandoraMap","POI Search failed,"+e.getMessage());
		}
	}
	
	/**
	 * Copies the bundled asset to external storage only when the target file is missing, so a copy
	 * already there is never overwritten by later calls.
	 */
	private void createConfigFile(Context applicationContext){
		try {
			String prePath = Environment.getExternalStorageDirectory().getPath();
			String dirpath = prePath + mConfigFilePath;
			String filepath = dirpath + '/' + mConfigFileName;
			File destDir = new File(dirpath);
			if( !destDir.exists() )
				destDir.mkdirs();
			
			File destFile = new File(filepath);
			if( !destFile.exists() )
			{
				destFile.createNewFile();
				InputStream in_stream;
				OutputStream out_stream = new FileOutputStream(filepath);
				in_stream = applicationContext.getResources().getAssets().open(mConfigDataPath);
				
				byte[] buff = new byte[1024];   
		        // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
		        int length= in_stream.read(buff);   
		        while(length > 0){   
		        	out_stream.write(buff,0,length);   
		        	length=in_stream.read(buff);   
		        } 
		        
		        out_stream.flush();
		        in_stream.close();
		        out_stream.close();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The static entry points below reach the instance through
	 * Cocos2dxActivity.getContext().getMap(), so they act on whatever map instance the activity
	 * returns.
	 */
	public static void callSearchPoi(String searchKeyword) {
		Cocos2dxActivity.getContext().getMap().searchPoi(searchKeyword);
	}

	public static String getBDLocationAddressJNI() {
		return Cocos2dxActivity.getContext().getMap().getBDLocationAddress();
	}
	
	public static String getBDLocationPoiJNI() {
		return Cocos2dxActivity.getContext().getMap().getBDLocationPoi();
	}
	
	public static String getBDLocationDesJNI() {
		return Cocos2dxActivity.getContext().getMap().getBDLocationDeScribe();
	}
	
	public static String getBDLocationCityJNI() {
		return Cocos2dxActivity.getContext().getMap().getBDLocationCity();
	}
	
	public static String getBDLocationDistrictJNI() {
		return Cocos2dxActivity.getContext().getMap().getBDLocationDistrict();
	}
	
	public static String getBDLocationProvinceJNI() {
		return Cocos2dxActivity.getContext().getMap().getBDLocationProvince();
	}
	 
	/**
	 * Relies on init having created mLocationServer.
	 */
	public static void requestLocation() {
		Cocos2dxActivity.getContext().getMap().mLocationServer.requestLocation();
	}
	/**
	 * Returns the coordinates of the last fix that had an address, or 0 before such a fix.
	 */
	public static double getLatitude() {
		return Cocos2dxActivity.getContext().getMap().mTargetLat;
	}
	public static double getLongitude() {
		return Cocos2dxActivity.getContext().getMap().mTargetLng;
	}
	public BDLocationResult getLocationResult() {
		return mBDLocationResult;
	}
	public String getBDLocationTime() {
		return mBDLocationResult.mLocationTime;
	}
	public String getBDLocationAddress() {
		return mBDLocationResult.mLocationAddress;
	}
	public String getBDLocationDeScribe() {
		return mBDLocationResult.mLocationDescribe;
	}
	public String getBDLocationPoi() {
		return mBDLocationResult.mPoi;
	}
	public String getBDLocationCity() {
		return mBDLocationResult.mLocationCity;
	}
	public String getBDLocationDistrict() {
		return mBDLocationResult.mLocationDistrict;
	}
	public String getBDLocationProvince() {
		return mBDLocationResult.mLocationProvince;
	}
	
	/**
	 * Implemented in native code. Receives parallel arrays in which index i of each describes the
	 * same place.
	 */
	public static native void mapPoiSearchCallback( String[] nameArray, double[] latArray, double[] lngArray);
	public static native void mapRefreshEnd();
	/**
	 * Declared for native map refresh code; their behaviour is defined on the native side.
	 */
	public static native boolean mapRefreshStart(double xGrid, double yGrid);
	public static native int mapGetNextRefreshRectX();
	public static native int mapGetNextRefreshRectY();
	public static native int mapGetNextRefreshRectWidth();
	public static native int mapGetNextRefreshRectHeight();
	public static native boolean mapGotoNextRefreshRect();
	public static native void mapRefreshDone();
	public static native void mapMoved(double xGrid, double yGrid);
	public static native void jniReadPixels(int x, int y, int width, int height);
}
