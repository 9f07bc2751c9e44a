// Stand-in for a Baidu POI search in a city (com.baidu.mapapi.search.poi.PoiCitySearchOption).
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {
	public String mCity;
	public String mKeyword;
	public int mPageNum;

	public PoiCitySearchOption city(String city) {
		mCity = city;
		return this;
	}

	public PoiCitySearchOption keyword(String keyword) {
		mKeyword = keyword;
		return this;
	}

	public PoiCitySearchOption pageNum(int pageNum) {
		mPageNum = pageNum;
		return this;
	}
}
