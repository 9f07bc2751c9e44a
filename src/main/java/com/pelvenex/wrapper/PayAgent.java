/*
 * A static registry of payment channels. init makes one channel per recognized tag in the sp list,
 * stores it under that tag, initializes it and keeps the first one as the default. pay uses the
 * tagged channel when it is READY, otherwise the default when that is READY, and otherwise does
 * nothing. The pause and resume hooks reach every stored channel, and exit also empties the map.
 */
package com.pelvenex.wrapper;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PayAgent {
	private static CommonPay mDefault = null;
	/**
	 * Package-visible so OPMobile can mark the "OPC" entry READY. init does not clear it, so a
	 * second init replaces only the tags it lists.
	 */
	static Map<String, CommonPay> map = new HashMap<String, CommonPay>();

	public static void init(Context context, IPayPoint pointList,
			IPayListener callback) {
		// Only the default is reset; channels from an earlier init stay in the map.
		mDefault = null;
		String[] sp = pointList.getSpList();
		for (int i = 0; i < sp.length; ++i) {
			String s = sp[i];
			CommonPay pay = null;
			if (s.equals("OPL")) {
				pay = new OPL();
			} else if (s.equals("AND")) {
				pay = new And();
			} else if (s.equals("ONL")) {
				pay = new Online();
			} else if(s.equals("DEX")){
				pay=new Shell();
			} else if (s.equals("WX")) {
				pay = new Weixin();
			} else if (s.equals("ALI")) {
				pay = new Alipay();
			} else if (s.equals("SKY")) {
				pay = new Sky();
			} else if (s.equals("YUMMY")) {
				pay = new Yummy();
			}

			if (pay != null) {
				// The channel is stored before its init runs, and the default is the first channel
				// created, whatever its status.
				map.put(s, pay);
				pay.init(context, pointList, callback);
				if (mDefault == null) {
					mDefault = pay;
				}
			} else {
				Log.d("ORDER", "unrecognized sp " + s);
			}
		}
	}

	public static CommonPay getInstance(String sp) {
		return map.get(sp);
	}

	public static void pay(Context context, int pointId, String tag) {
		CommonPay p = map.get(tag);
		// A missing tag, such as the "" that Shell passes, or a channel that is not READY falls
		// back to the default.
		if (p == null || p.status != CommonPay.READY) {
			Log.d("ORDER", tag + " is not ready or not found");
			p = mDefault;
		}
		// If neither is READY, the payment is dropped and no listener is called.
		if (p != null && p.status == CommonPay.READY) {
			Log.d("ORDER", tag + " or default is ready");
			p.pay(context, pointId);
		}
	}

	public static void onPause(Context context) {
		Iterator it=map.keySet().iterator();
		while(it.hasNext()){
			String key=(String)it.next();
			CommonPay p=map.get(key);
			p.onPause(context);
		}
	}

	public static void onResume(Context context) {
		Iterator it=map.keySet().iterator();
		while(it.hasNext()){
			String key=(String)it.next();
			CommonPay p=map.get(key);
			p.onResume(context);
		}
	}
	
	public static void exit(final Context context) {
		Iterator it=map.keySet().iterator();
		while(it.hasNext()){
			String key=(String)it.next();
			CommonPay p=map.get(key);
			p.exit(context);
		}
		// After this the map is empty, so pay finds nothing until init runs again.
		map.clear();
	}
}
