package com.pelvenex.sdk;

import android.content.Context;

import com.pelvenex.utils.Constant;
import com.pelvenex.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK config: the encrypted asset "celt.cfg" (made at build time from src/main/config/
 * celt.json), overlaid key by key at the top level by the local copy "celt.local", which
 * setTopObject keeps.
 */
public class ConfigAgent extends ConfigWrapper {
	private static final String ASSET = "celt.cfg";
	private static final String LOCAL = "celt.local";
	private static ConfigAgent instance = new ConfigAgent();

	public Constant mConstant;
	private Context mContext;
	private JSONObject mLocal;
	private boolean mLoaded;
	private String mServer;

	private ConfigAgent() {
	}

	public static ConfigAgent getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
		mObject = Utils.getAssetObject(ASSET, mContext);
		mLoaded = (mObject != null);
		if (mObject == null) {
			mObject = new JSONObject();
		}
		mLocal = Utils.getFileObject(LOCAL, mContext);
		if (mLocal == null) {
			mLocal = new JSONObject();
		}
		Utils.update(mObject, mLocal);
		mServer = null;
		CustomConfig.getInstance().init(getJson("custom", new JSONObject()),
				new UpdateManager(this));
	}

	/**
	 * Kept in memory only, under "device", for the stats records.
	 */
	public void initDevice(String deviceId) {
		mConstant = new Constant(mContext);
		try {
			mObject.put("device", deviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Operator billing switch ("billing", default 0): an operator's bit (1 mobile, 2 unicom,
	 * 4 telecom, 8 other) in the low 4 bits settles its orders without paying, as ORDER_OK when
	 * the same bit is also set 4 places up, else as ORDER_FORBIDDEN.
	 */
	public int getBilling() {
		return getInt("billing", 0);
	}

	/**
	 * The configured "server" address plus path. flush re-reads the address, so a value pushed
	 * since the last read is used.
	 */
	public String getUrl(String path, boolean flush) {
		if (flush || mServer == null) {
			mServer = getString("server", "");
		}
		return mServer + path;
	}

	public String getChannel() {
		return getString("channel", "");
	}

	public String getProduct() {
		return getString("product", "");
	}

	/**
	 * Sets a top-level key in memory and in the local copy, which is saved at once.
	 */
	public void setTopObject(String key, Object value) {
		try {
			mObject.put(key, value);
			mLocal.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Utils.saveFileObject(LOCAL, mLocal, mContext);
	}

	/**
	 * Reports at once whether the config asset loaded; a null listener is ignored.
	 */
	public void setListener(CeltListener listener) {
		if (listener != null) {
			listener.onInitFinish(mLoaded ? CeltAgent.INIT_OK : CeltAgent.INIT_FAIL);
		}
	}
}
