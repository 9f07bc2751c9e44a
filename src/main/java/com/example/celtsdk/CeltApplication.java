/*
 * Runs process-wide SDK setup when the application starts: after the parent's onCreate it tries to
 * load a native library, passes itself to the CeltAgent singleton, then initializes the Utils SDK
 * with a pay-result listener whose body is empty.
 */
package com.example.celtsdk;

import android.content.Context;
import android.util.Log;

import com.pelvenex.sdk.CeltAgent;
import com.skymobi.pay.sdk.normal.zimon.EpsApplication;
import com.unicom.dcLoader.Utils;

public class CeltApplication extends EpsApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Celt
        try {
            // A failed load is only logged at debug level, so the CeltAgent setup below still
            // runs.
            System.loadLibrary("megjb");
        } catch (Exception | UnsatisfiedLinkError e) {
            Log.d("LOAD", "load mepgj failed");
        }
        CeltAgent.getInstance().onCreate(this);

        // unicom
        Utils.getInstances().initSDK(this, new Utils.UnipayPayResultListener() {
				@Override
				public void PayResult(String payCode, int flag, int flag2, String error) {
					//  如果支付结果失败了，一定要看一看错误码
				}
		});
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
