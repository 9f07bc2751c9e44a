// Stand-in for Baidu suggestion search's answer (com.baidu.mapapi.search.sug.SuggestionResult).
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class SuggestionResult {
	public static class SuggestionInfo {
		public String key;
		public LatLng pt;
	}

	private final List<SuggestionInfo> mAllSuggestions;

	// A null list means nothing was found.
	public SuggestionResult(List<SuggestionInfo> allSuggestions) {
		mAllSuggestions = allSuggestions;
	}

	public List<SuggestionInfo> getAllSuggestions() {
		return mAllSuggestions;
	}
}
