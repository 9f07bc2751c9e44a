// Stand-in for Baidu POI search's detail answer (com.baidu.mapapi.search.poi.PoiDetailResult).
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
