/*
 * Batches named messages and delivers them to CeltService as one JSON array per handler turn.
 * sendMessage appends a message with name, data and timestamp and posts run to the handler if no
 * delivery is scheduled. run sends the batch in a "CELT.REP" intent and starts a fresh buffer. The
 * handler binds to the Looper of the thread that first calls getInstance.
 */
package com.pelvenex.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageAgent implements Runnable {

	private static MessageAgent instance;
	private Context mContext;
	private Handler mHandler;
	private JSONArray mPending;
	private boolean mCleared;

	public static MessageAgent getInstance() {
		if (instance == null) {
			synchronized (MessageAgent.class) {
				if (instance == null) {
					instance = new MessageAgent();
				}
			}
		}
		return instance;
	}

	private MessageAgent() {
		mHandler = new Handler();
		mPending = new JSONArray();
		mCleared = true;
	}

	public void init(Context context) {
		mContext = context;
	}

	public void sendMessage(String name, Object data) {
		Log.d("CELTSER", "am:" + name);
		JSONObject msg = new JSONObject();
		try {
			msg.put("name", name);
			msg.put("data", data);
			msg.put("stamp", System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mPending.put(msg);
		// Messages added before run executes join the same batch and do not post another run.
		if (mCleared) {
			mCleared = false;
			Log.d("CELTSER", "....");
			mHandler.post(this);
		}
	}

	@Override
	public void run() {
		// Without a context from init, the batch is kept and goes out with the first run after
		// init; mCleared is reset in both cases so that the next message schedules a run.
		if (mContext != null && mPending.length() > 0) {
			Intent intent = new Intent(mContext, CeltService.class);
			intent.setAction("CELT.REP");
			intent.putExtra("data", mPending.toString());
			mContext.startService(intent);
			mPending = new JSONArray();
			Log.d("CELTSER", "acmt");
		}
		mCleared = true;
	}
}
