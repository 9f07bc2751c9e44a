// Stand-in for the QQ open SDK's Tencent (com.tencent.tauth): answers as if QQ were not installed unless a test sets installed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Test hooks: without installed (false by default) every share and login answers its listener
 * with onError at once. With it, the call keeps its name ("shareToQQ", "shareToQzone",
 * "publishToQzone", "login"), its params (login: "scope") and its listener in lastRequest,
 * lastParams and lastListener, and answers nothing: a test answers through lastListener or
 * through an activity result. A result intent carries "_tauth_response" (JSON text, handed to
 * onComplete as a JSONObject) or "_tauth_error" (onError); neither, or a result that is not
 * RESULT_OK, is onCancel.
 */
public class Tencent {
	public static boolean installed = false;
	public static String lastRequest;
	public static Bundle lastParams;
	public static IUiListener lastListener;

	/** The request codes of QQ's share activities; a login's result (11101) goes to its own listener. */
	private static final int REQUEST_QQ_SHARE = 10103;
	private static final int REQUEST_QZONE_SHARE = 10104;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		request("shareToQQ", params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		request("shareToQzone", params, listener);
	}

	public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
		request("publishToQzone", params, listener);
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		Bundle params = new Bundle();
		params.putString("scope", scope);
		request("login", params, listener);
	}

	private static void request(String name, Bundle params, IUiListener listener) {
		if (!installed) {
			listener.onError(new UiError(-1, "QQ is not installed", null));
			return;
		}
		lastRequest = name;
		lastParams = params;
		lastListener = listener;
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
			IUiListener listener) {
		if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
			return false;
		}
		if (resultCode != Activity.RESULT_OK || data == null) {
			listener.onCancel();
			return true;
		}
		return handleResultData(data, listener);
	}

	public static boolean handleResultData(Intent data, IUiListener listener) {
		String error = data.getStringExtra("_tauth_error");
		String response = data.getStringExtra("_tauth_response");
		if (error != null) {
			listener.onError(new UiError(-1, error, null));
		} else if (response == null) {
			listener.onCancel();
		} else {
			try {
				listener.onComplete(new JSONObject(response));
			} catch (JSONException e) {
				listener.onError(new UiError(-4, e.getMessage(), response));
			}
		}
		return true;
	}
}
