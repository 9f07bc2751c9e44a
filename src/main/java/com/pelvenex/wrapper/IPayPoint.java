/*
 * Read access to pay-point definitions and channel config. Channels look up per-point SDK codes by
 * id, config values with defaults, app ids and the current order id, and PayAgent builds its
 * channel list from getSpList.
 */
package com.pelvenex.wrapper;

import org.json.JSONObject;

public interface IPayPoint {
	public String getAttrById(int id,String attrib);
	public String getAttrByIndex(int idx,String attrib);
	public String getDescById(int id,int len);
	public String getConfigString(String attrib,String dft);
	public Boolean getConfigBoolean(String attrib);
	public int getConfigInt(String attrib,int dft);
	public JSONObject getConfigJson(String attrib);
	public String getChannel();
	public int getCount();
	/**
	 * Callers reshape this value: And cuts or pads it to 16 characters, and OPMobile cuts it to
	 * 15.
	 */
	public String getOrderId();
	public JSONObject getPoint(int idx);
	public String getAppId(String attrib);
	public String[] getSpList();
	public String getUrl(String attrib,boolean flush);
	public int getPriceById(int id);
}
