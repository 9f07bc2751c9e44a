// Stand-in for the China Telecom egame pay SDK: the pay listener.
package cn.egame.terminal.paysdk;

import java.util.Map;

public interface EgamePayListener {
	void paySuccess(Map<String, String> orderInfo);
	void payFailed(Map<String, String> orderInfo, int errorInt);
	void payCancel(Map<String, String> orderInfo);
}
