/*
 * Abstract contract for an agent that is initialised with a context and a CeltListener. It then
 * receives event reports by label, id or JSON data, task begin, completion and failure, item
 * reward, use and purchase counts, virtual rewards, activity pause, resume and exit hooks, and
 * user or extra info.
 */
package com.pelvenex.sdk;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public abstract class BaseAgent {
	public abstract void init(Context context, CeltListener listener);
	public abstract void onEvent(String label);
	public abstract void onEvent(String eventId, String label);
	public abstract void onEvent(String eventId, JSONObject data);
	public abstract void onBegin(String taskId);
	public abstract void onCompleted(String taskId);
	public abstract void onFailed(String taskId, String cause);
	public abstract void onReward(String item, int count, String yyb);
	public abstract void onUse(String item, int count);
	public abstract void onBuy(String item, int count, double price);
	public abstract void onVirtualReward(int count, String reason);
	public abstract void onPause(Activity activity);
	public abstract void onResume(Activity activity);
	public abstract void onExit(Context context);
	public abstract void setUserInfo(String key, String value);
	public abstract void setInfo(String extra, JSONObject info);
}
