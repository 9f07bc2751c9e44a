// Stand-in for the Umeng push SDK: keeps every call in calls; delivers a message only through deliverCustom / deliverNotification.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class PushAgent {
	/** "method[args]" for each call, in order. */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private static PushAgent instance;
	private final Context mContext;
	private UmengMessageHandler mHandler;
	private final TagManager mTagManager = new TagManager();

	public class TagManager {
		public void add(String... tags) {
			record("tag.add", (Object[]) tags);
		}
	}

	private PushAgent(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null)
			instance = new PushAgent(context);
		return instance;
	}

	private static void record(String method, Object... args) {
		calls.add(method + Arrays.toString(args));
	}

	/** Registers: a new registration id, handed to callback on the main looper. */
	public void enable(final IUmengRegisterCallback callback) {
		record("enable");
		final String id = UUID.randomUUID().toString().replace("-", "");
		UmengRegistrar.sRegistrationId = id;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onRegistered(id);
			}
		});
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		record("setMessageHandler");
		mHandler = handler;
	}

	public void setMergeNotificaiton(boolean merge) {
		record("setMergeNotificaiton", merge);
	}

	public void onAppStart() {
		record("onAppStart");
	}

	public static void sendSoTimeout(Context context, int timeout) {
		record("sendSoTimeout", timeout);
	}

	public void setMessageChannel(String channel) {
		record("setMessageChannel", channel);
	}

	public TagManager getTagManager() {
		return mTagManager;
	}

	public boolean addAlias(String alias, String type) {
		record("addAlias", alias, type);
		return true;
	}

	public boolean removeAlias(String alias, String type) {
		record("removeAlias", alias, type);
		return true;
	}

	/** For a test or run: hands msg to the registered handler as a custom message. */
	public static boolean deliverCustom(UMessage msg) {
		UmengMessageHandler h = instance == null ? null : instance.mHandler;
		if (h == null)
			return false;
		h.dealWithCustomMessage(instance.mContext, msg);
		return true;
	}

	/** For a test or run: hands msg to the registered handler as a notification. */
	public static boolean deliverNotification(UMessage msg) {
		UmengMessageHandler h = instance == null ? null : instance.mHandler;
		if (h == null)
			return false;
		h.dealWithNotificationMessage(instance.mContext, msg);
		return true;
	}
}
