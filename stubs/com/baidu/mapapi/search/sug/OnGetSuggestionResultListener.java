// Stand-in for Baidu suggestion search's listener (com.baidu.mapapi.search.sug.OnGetSuggestionResultListener).
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
	void onGetSuggestionResult(SuggestionResult result);
}
