/*
 * Reads a page address and a JSON payload from the intent that started it, keeping both in
 * protected fields for subclasses, and shows the page in a full-screen WebView when an address is
 * given.
 */
package com.pelvenex.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started with the extras "url" (a page to show, may be absent) and "data" (a JSON object).
 */
public class NotiActivity extends Activity {
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_DATA = "data";

	protected String mUrl;
	protected JSONObject mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUrl = getIntent().getStringExtra(EXTRA_URL);
		String data = getIntent().getStringExtra(EXTRA_DATA);
		try {
			// Malformed JSON falls back to an empty object, as a missing extra does, so mData is
			// never null after onCreate.
			mData = (data == null) ? new JSONObject() : new JSONObject(data);
		} catch (JSONException e) {
			mData = new JSONObject();
		}
		if (mUrl != null) {
			WebView web = new WebView(this);
			web.setWebViewClient(new WebViewClient());
			setContentView(web);
			web.loadUrl(mUrl);
		}
	}
}
