// Stand-in for Baidu's location client (com.baidu.location.LocationClient); it has no positioning of its own.
package com.baidu.location;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixes come only from deliver(fix), which a test or run calls: each started client hands it to
 * its listeners, and it becomes the last known fix. requestLocation answers 1 when not started,
 * 2 without a listener, 6 when asked again within a second, and 0 otherwise (the request is made;
 * only a delivered fix answers it).
 */
public class LocationClient {
	// The started clients.
	private static final List<LocationClient> sClients = new ArrayList<LocationClient>();
	private static BDLocation sLastKnownLocation = null;

	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = null;
	private boolean mStarted = false;
	private long mLastRequest = -1;

	public LocationClient(Context context) {
	}

	public static void deliver(BDLocation location) {
		List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
		synchronized (sClients) {
			sLastKnownLocation = location;
			for (LocationClient client : sClients)
				listeners.addAll(client.mListeners);
		}
		for (BDLocationListener listener : listeners)
			listener.onReceiveLocation(location);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		synchronized (sClients) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		synchronized (sClients) {
			mListeners.remove(listener);
		}
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void start() {
		synchronized (sClients) {
			if (!mStarted)
				sClients.add(this);
			mStarted = true;
		}
	}

	public void stop() {
		synchronized (sClients) {
			sClients.remove(this);
			mStarted = false;
		}
	}

	public int requestLocation() {
		if (!mStarted)
			return 1;
		if (mListeners.isEmpty())
			return 2;
		long now = SystemClock.elapsedRealtime();
		boolean tooSoon = mLastRequest >= 0 && now - mLastRequest < 1000;
		mLastRequest = now;
		return tooSoon ? 6 : 0;
	}

	public BDLocation getLastKnownLocation() {
		synchronized (sClients) {
			return sLastKnownLocation;
		}
	}
}
