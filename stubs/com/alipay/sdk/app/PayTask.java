// Stand-in for the Alipay SDK's PayTask: keeps each order and answers "cancelled" (6001) unless a test sets paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PayTask {
	public static volatile boolean paid;
	public static final List<String> orders = Collections.synchronizedList(new ArrayList<String>());

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		orders.add(orderInfo);
		return "resultStatus={" + (paid ? "9000" : "6001") + "};memo={};result={}";
	}
}
