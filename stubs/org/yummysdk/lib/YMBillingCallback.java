// Stand-in for the Yummy billing SDK: the billing callback.
package org.yummysdk.lib;

public abstract class YMBillingCallback {
	public abstract void onInitSuccess(String aChargePoint);
	public abstract void onInitFail(String aChargePoint, int aFailCode);
	public abstract void onSuccess(String aChargePoint);
	public abstract void onCancel(String aChargePoint);
	public abstract void onFail(String aChargePoint, int aFailCode);
}
