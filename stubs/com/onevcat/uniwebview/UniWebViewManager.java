// Stand-in for UniWebView's registry of web views by name (com.onevcat.uniwebview.UniWebViewManager).
package com.onevcat.uniwebview;

import java.util.HashMap;

public class UniWebViewManager {
	private static UniWebViewManager sInstance = null;
	private final HashMap<String, UniWebViewDialog> mDialogs = new HashMap<String, UniWebViewDialog>();

	public static synchronized UniWebViewManager Instance() {
		if (sInstance == null)
			sInstance = new UniWebViewManager();
		return sInstance;
	}

	public UniWebViewDialog getUniWebView(String name) {
		return mDialogs.get(name);
	}

	public void setUniWebView(String name, UniWebViewDialog dialog) {
		mDialogs.put(name, dialog);
	}

	public void removeUniWebView(String name) {
		mDialogs.remove(name);
	}
}
