// Stand-in for the Skymobi pay SDK's order signer: builds "k=v&...&merchantSign=md5" from the fields set.
package com.skymobi.pay.sdk.normal.zimon.util;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

public class SkyPaySignerInfo {
	private final Map<String, String> mFields = new LinkedHashMap<String, String>();
	private String mMerchantPasswd = "";

	public void setMerchantPasswd(String passwd) {
		mMerchantPasswd = passwd;
	}

	public void setMerchantId(String v) {
		mFields.put("merchantId", v);
	}

	public void setAppId(String v) {
		mFields.put("appId", v);
	}

	public void setNotifyAddress(String v) {
		mFields.put("notifyAddress", v);
	}

	public void setAppName(String v) {
		mFields.put("appName", v);
	}

	public void setAppVersion(String v) {
		mFields.put("appVersion", v);
	}

	public void setPayType(String v) {
		mFields.put("payType", v);
	}

	public void setPrice(String v) {
		mFields.put("price", v);
	}

	public void setOrderId(String v) {
		mFields.put("orderId", v);
	}

	/** encode: URL-encode the value (it may hold '=', '&' or '|'). */
	public void setReserved1(String v, boolean encode) {
		mFields.put("reserved1", encode ? encode(v) : v);
	}

	public void setReserved2(String v, boolean encode) {
		mFields.put("reserved2", encode ? encode(v) : v);
	}

	public void setReserved3(String v, boolean encode) {
		mFields.put("reserved3", encode ? encode(v) : v);
	}

	public String getOrderString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : mFields.entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(
					(sb + "key=" + mMerchantPasswd).getBytes("UTF-8"));
			return sb.append("merchantSign=").append(String.format("%032x", new BigInteger(1, md5))).toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String encode(String v) {
		try {
			return URLEncoder.encode(v, "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
