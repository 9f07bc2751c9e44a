/*
 * Callbacks the game passes to CeltAgent.init; billing, share, login, exit, upload and push
 * results from the SDK reach the game through them.
 */
package com.pelvenex.sdk;

import java.util.Map;

import org.json.JSONObject;

public interface CeltListener {

	public void onInitFinish(int result);

	public void onBillingFinish(int result);

	public void onShareResult(int result);

	public void onLoginResult(int result, Object arg);

	public void onConfirmExit(boolean confirm);
	
	public void onUploadResult(String path, JSONObject result);
	
	public void onPushNotification(Map<String, String> data);
}
