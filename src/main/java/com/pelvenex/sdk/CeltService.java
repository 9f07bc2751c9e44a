package com.pelvenex.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.pelvenex.utils.Utils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "CELT.REP": posts the "data" extra (a JSON array of messages) to the server's report path on
 * a background thread. "CELT.CMD.": sets each key of the pushed JSON object into the config.
 */
public class CeltService extends Service {
	private static final String REPORT = "report/";

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		String action = (intent == null) ? null : intent.getAction();
		final String data = (intent == null) ? null : intent.getStringExtra("data");
		if ("CELT.REP".equals(action) && data != null) {
			final String url = ConfigAgent.getInstance().getUrl(REPORT, false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Utils.httpPost(url, data);
					stopSelf(startId);
				}
			}).start();
		} else {
			if ("CELT.CMD.".equals(action) && data != null) {
				command(data);
			}
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}

	private void command(String data) {
		try {
			JSONObject json = new JSONObject(data);
			ConfigAgent config = ConfigAgent.getInstance();
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				config.setTopObject(key, json.get(key));
			}
		} catch (JSONException e) {
			Log.d("CELTSER", "bad command " + data);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
