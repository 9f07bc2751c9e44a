/*
 * Static facade over a single push backend. onCreate creates the Umeng implementation and runs its
 * setup. Every other call checks mPush and is silently ignored until onCreate has run.
 */
package com.pelvenex.push;

import android.content.Context;

import com.pelvenex.social.IConfigInterface;

public class Push {
	private static Base mPush;

	public static void onCreate(Context context, IConfigInterface config) {
		mPush = new Umeng();
		mPush.onCreate(context, config);
	}

	public static void init(Context context, IConfigInterface config, IPushListener listener) {
		if (mPush != null)
			mPush.init(context, config, listener);
	}

	public static void setTags(String ... tags) {
		if (mPush != null)
			mPush.setTags(tags);
	}
	
	public static void setAlias(String alias) {
		if (mPush != null)
			mPush.setAlias(alias);
	}
	
	/**
	 * A user id becomes an alias of type USER, so 42 is registered as the alias "42".
	 */
	public static void setUser(int userId) {
		if (mPush != null)
			mPush.setAlias(String.valueOf(userId), "USER");
	}
	
	public static void unsetUser(int userId) {
		if (mPush != null)
			mPush.unsetAlias(String.valueOf(userId), "USER");
	}
}
