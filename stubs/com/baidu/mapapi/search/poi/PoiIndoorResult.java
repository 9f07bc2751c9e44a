// Stand-in for Baidu POI search's indoor answer (com.baidu.mapapi.search.poi.PoiIndoorResult).
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {
}
