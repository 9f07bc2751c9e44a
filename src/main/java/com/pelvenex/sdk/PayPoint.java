package com.pelvenex.sdk;

import com.pelvenex.social.IConfigInterface;
import com.pelvenex.wrapper.CommonPay;
import com.pelvenex.wrapper.IPayPoint;
import com.pelvenex.wrapper.PayAgent;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The config's pay points ("points": objects with "id", "name", "price" in fen, "virtual",
 * "desc", "options" and the channels' own attributes), its sp list ("sp", the first is the
 * default) and its app ids ("appid").
 */
public class PayPoint implements IPayPoint, IConfigInterface {
	private ConfigAgent mConfig;
	private String mOrderId;
	private int mSerial;

	public PayPoint(ConfigAgent config) {
		mConfig = config;
		refreshOrderId();
	}

	private JSONArray points() {
		return mConfig.getArray("points", new JSONArray());
	}

	private JSONObject find(int id) {
		JSONArray points = points();
		for (int i = 0; i < points.length(); ++i) {
			JSONObject point = points.optJSONObject(i);
			if (point != null && point.optInt("id", -1) == id) {
				return point;
			}
		}
		return null;
	}

	private static String[] toStrings(JSONArray array) {
		String[] ret = new String[array.length()];
		for (int i = 0; i < ret.length; ++i) {
			ret[i] = array.optString(i);
		}
		return ret;
	}

	/**
	 * The sp names the point offers the player ("options"); empty when it offers none.
	 */
	public String[] getOptionList(int id) {
		JSONObject point = find(id);
		JSONArray options = (point == null) ? null : point.optJSONArray("options");
		return toStrings(options == null ? new JSONArray() : options);
	}

	/**
	 * The point's "prompt" flag, or the caller's confirm when the point has none.
	 */
	public boolean needPrompt(int id, boolean confirm) {
		JSONObject point = find(id);
		return (point == null) ? confirm : point.optBoolean("prompt", confirm);
	}

	/**
	 * The point's own "sp"; without one, the default (first) sp when useDefault is set, else null.
	 */
	public String getSpById(int id, boolean useDefault) {
		String sp = getAttrById(id, "sp");
		if (sp == null && useDefault) {
			String[] list = getSpList();
			sp = (list.length > 0) ? list[0] : null;
		}
		return sp;
	}

	/**
	 * The point's "confirm" flag, else the per-sp key "confirm" + sp (default false).
	 */
	public boolean shouldConfirm(int id, String sp) {
		boolean dft = mConfig.getBoolean("confirm" + sp, false);
		JSONObject point = find(id);
		return (point == null) ? dft : point.optBoolean("confirm", dft);
	}

	/**
	 * Whether orders through sp count as real charges: the per-sp key "log" + sp (default true).
	 */
	public boolean shouldLog(String sp) {
		return mConfig.getBoolean("log" + sp, true);
	}

	/**
	 * True when the sp is set up by PayAgent and ready.
	 */
	public boolean isAvailable(String sp) {
		CommonPay pay = PayAgent.getInstance(sp);
		return pay != null && pay.status == CommonPay.READY;
	}

	/**
	 * A new order id: the time in ms and a three-digit serial, 16 digits.
	 */
	public String refreshOrderId() {
		mSerial = (mSerial + 1) % 1000;
		mOrderId = String.format(Locale.US, "%d%03d", System.currentTimeMillis(), mSerial);
		return mOrderId;
	}

	@Override
	public String getOrderId() {
		return mOrderId;
	}

	public String getNameById(int id) {
		return getAttrById(id, "name");
	}

	public double getVirtualById(int id) {
		JSONObject point = find(id);
		return (point == null) ? 0 : point.optDouble("virtual", 0);
	}

	/**
	 * The point's "desc" (default "%s %.2f元") formatted with its name and the price in yuan.
	 */
	@Override
	public String getDescById(int id, int price) {
		String desc = getAttrById(id, "desc");
		return String.format((desc == null) ? "%s %.2f元" : desc, getNameById(id), price / 100.0);
	}

	@Override
	public String getAttrById(int id, String attrib) {
		JSONObject point = find(id);
		return (point == null) ? null : point.optString(attrib, null);
	}

	@Override
	public String getAttrByIndex(int idx, String attrib) {
		JSONObject point = points().optJSONObject(idx);
		return (point == null) ? null : point.optString(attrib, null);
	}

	@Override
	public String getConfigString(String attrib, String dft) {
		return mConfig.getString(attrib, dft);
	}

	@Override
	public Boolean getConfigBoolean(String attrib) {
		return mConfig.mObject.has(attrib) ? mConfig.getBoolean(attrib, false) : null;
	}

	@Override
	public int getConfigInt(String attrib, int dft) {
		return mConfig.getInt(attrib, dft);
	}

	@Override
	public JSONObject getConfigJson(String attrib) {
		return mConfig.getJson(attrib, null);
	}

	@Override
	public String getChannel() {
		return mConfig.getChannel();
	}

	@Override
	public int getCount() {
		return points().length();
	}

	/**
	 * The point with this id (its callers pass ids), or null.
	 */
	@Override
	public JSONObject getPoint(int id) {
		return find(id);
	}

	@Override
	public String getAppId(String attrib) {
		JSONObject appid = mConfig.getJson("appid", new JSONObject());
		return appid.optString(attrib, null);
	}

	@Override
	public String[] getSpList() {
		return toStrings(mConfig.getArray("sp", new JSONArray()));
	}

	@Override
	public String getUrl(String path, boolean flush) {
		return mConfig.getUrl(path, flush);
	}

	/**
	 * The point's "price" in fen; -1 for an unknown id.
	 */
	@Override
	public int getPriceById(int id) {
		JSONObject point = find(id);
		return (point == null) ? -1 : point.optInt("price", -1);
	}
}
