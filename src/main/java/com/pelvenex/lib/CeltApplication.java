/*
 * Application subclass that passes itself to the shared CeltAgent when the process starts.
 */
package com.pelvenex.lib;

import android.app.Application;

import com.pelvenex.sdk.CeltAgent;

public class CeltApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		CeltAgent.getInstance().onCreate(this);
	}
}
