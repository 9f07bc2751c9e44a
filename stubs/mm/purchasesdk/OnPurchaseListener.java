// Stand-in for the China Mobile MM purchase SDK: the purchase listener.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
	void onBeforeApply();
	void onAfterApply();
	void onBeforeDownload();
	void onAfterDownload();
	void onInitFinish(String code);
	void onBillingFinish(String code, HashMap<String, Object> info);
	void onQueryFinish(String code, HashMap<String, Object> info);
	void onUnsubscribeFinish(String code);
}
