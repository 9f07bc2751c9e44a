// Stand-in for UniWebView's plugin entry points (com.onevcat.uniwebview.AndroidPlugin).
package com.onevcat.uniwebview;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Each call names a web view; the work runs in call order on the UI thread of Unity's activity.
 * Calls for a name without a web view do nothing.
 */
public class AndroidPlugin {
	private interface Action {
		void run(UniWebViewDialog dialog);
	}

	public static Activity getUnityActivity_() {
		return UnityPlayer.currentActivity;
	}

	public static void _UniWebViewInit(final String name, final int top, final int left, final int bottom,
			final int right, final UniWebViewDialog.DialogListener listener) {
		getUnityActivity_().runOnUiThread(() -> {
			UniWebViewDialog dialog = new UniWebViewDialog(getUnityActivity_(), listener);
			dialog.changeInsets(top, left, bottom, right);
			UniWebViewManager.Instance().setUniWebView(name, dialog);
		});
	}

	public static void _UniWebViewLoad(String name, String url) {
		onDialog(name, dialog -> dialog.load(url));
	}

	public static void _UniWebViewChangeSize(String name, int top, int left, int bottom, int right) {
		onDialog(name, dialog -> dialog.changeInsets(top, left, bottom, right));
	}

	public static void _UniWebViewShow(String name) {
		onDialog(name, dialog -> dialog.show());
	}

	// Hides the web view; it can be shown again until it is destroyed.
	public static void _UniWebViewDismiss(String name) {
		onDialog(name, dialog -> dialog.hide());
	}

	public static void _UniWebViewDestroy(String name) {
		onDialog(name, dialog -> dialog.destroy());
	}

	private static void onDialog(final String name, final Action action) {
		getUnityActivity_().runOnUiThread(() -> {
			UniWebViewDialog dialog = UniWebViewManager.Instance().getUniWebView(name);
			if (dialog != null)
				action.run(dialog);
		});
	}
}
