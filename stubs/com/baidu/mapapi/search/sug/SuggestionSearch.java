// Stand-in for Baidu's suggestion search service (com.baidu.mapapi.search.sug.SuggestionSearch).
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

/**
 * The server's answers come only from setResult, which a test or run calls. Each request is kept
 * in lastOption and answered later on the main thread with the result set then, or with nothing
 * found when none is set.
 */
public class SuggestionSearch {
	private static SuggestionResult sResult = null;
	public static SuggestionSearchOption lastOption = null;

	private OnGetSuggestionResultListener mListener = null;

	public static void setResult(SuggestionResult result) {
		sResult = result;
	}

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		mListener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		if (mListener == null)
			return false;
		lastOption = option;
		final OnGetSuggestionResultListener listener = mListener;
		final SuggestionResult result = sResult != null ? sResult : new SuggestionResult(null);
		new Handler(Looper.getMainLooper()).post(() -> listener.onGetSuggestionResult(result));
		return true;
	}

	public void destroy() {
		mListener = null;
	}
}
