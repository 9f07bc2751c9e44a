// Stand-in for Baidu's POI search service (com.baidu.mapapi.search.poi.PoiSearch).
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

/**
 * The server's answers come only from setResult, which a test or run calls. Each search is kept in
 * lastOption and answered later on the main thread with the result set then, or with nothing
 * found when none is set.
 */
public class PoiSearch {
	private static PoiResult sResult = null;
	public static PoiCitySearchOption lastOption = null;

	private OnGetPoiSearchResultListener mListener = null;

	public static void setResult(PoiResult result) {
		sResult = result;
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		mListener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		if (mListener == null)
			return false;
		lastOption = option;
		final OnGetPoiSearchResultListener listener = mListener;
		final PoiResult result = sResult != null ? sResult : new PoiResult(null);
		new Handler(Looper.getMainLooper()).post(() -> listener.onGetPoiResult(result));
		return true;
	}

	public void destroy() {
		mListener = null;
	}
}
