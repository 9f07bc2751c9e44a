package com.pelvenex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkManager {
	public interface Listener {
		void onStatus(boolean status);
	}

	private static NetworkManager instance = new NetworkManager();
	private Context mContext;

	private NetworkManager() {
	}

	public static NetworkManager getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Tries to switch mobile data on or off (only a system app may; elsewhere the call fails and
	 * nothing changes), then answers whether the network is available.
	 */
	public void gprsEnable(boolean enable, Listener listener) {
		MyInvoke.invokeMethod(TelephonyManager.class, "setDataEnabled",
				mContext.getSystemService(Context.TELEPHONY_SERVICE),
				new Class<?>[] { boolean.class }, new Object[] { enable });
		listener.onStatus(isNetworkAvailable(mContext));
	}

	/**
	 * Nothing is held beyond the application context.
	 */
	public void exit() {
	}
}
