// Stand-in for Baidu POI search's answer (com.baidu.mapapi.search.poi.PoiResult).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiResult {
	private final List<PoiInfo> mAllPoi;

	// A null list means nothing was found.
	public PoiResult(List<PoiInfo> allPoi) {
		mAllPoi = allPoi;
	}

	public List<PoiInfo> getAllPoi() {
		return mAllPoi;
	}
}
