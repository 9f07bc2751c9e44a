// Stand-in for the Skymobi pay SDK's Application base class.
package com.skymobi.pay.sdk.normal.zimon;

import android.app.Application;

public class EpsApplication extends Application {
}
