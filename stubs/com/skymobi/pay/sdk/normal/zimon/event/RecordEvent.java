// Stand-in for the Skymobi pay SDK's event record: upload keeps the event in uploads.
package com.skymobi.pay.sdk.normal.zimon.event;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecordEvent {
	public static final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());

	private final String mId;
	private final Map<String, String> mValues = new LinkedHashMap<String, String>();

	public RecordEvent(String id) {
		mId = id;
	}

	public void put(String key, String value) {
		mValues.put(key, value);
	}

	public void upload(Context context) {
		uploads.add(mId + mValues);
	}
}
