/*
 * Push backend built on the Umeng PushAgent. onCreate must run first: it caches the application
 * context, enables the agent with a callback that sets mRegistered, and installs the message
 * handler. init and the tag and alias calls all dereference mPushManager, and init and setTags
 * also read mContext. Custom messages go to CeltService with the action CELT.CMD. and the payload
 * in the data extra. Notification messages are displayed by the library's default handling, and
 * their extras are then passed to the listener.
 */
package com.pelvenex.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelvenex.sdk.CeltService;
import com.pelvenex.sdk.MessageAgent;
import com.pelvenex.social.IConfigInterface;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.entity.UMessage;

import java.lang.ref.WeakReference;

public class Umeng extends Base {
	private PushAgent mPushManager;
	private IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

		@Override
		public void onRegistered(String registrationId) {
			mRegistered = true;
			Log.d("PUSH", "registered");
		}
	};

	private UmengMessageHandler messageHandler = new UmengMessageHandler() {
        @Override
        public void dealWithCustomMessage(Context context, final UMessage msg) {
			startService(context, "CELT.CMD.", msg.custom);
        	Log.d("PUSH", msg.custom);
        }

        @Override
        public void dealWithNotificationMessage(Context context, UMessage msg) {
            super.dealWithNotificationMessage(context, msg);
            // The listener is held weakly, so it is null both before init and after it has been
            // collected; either case skips the callback.
            IPushListener listener = mListener == null ? null : mListener.get();
            if (listener != null)
            	listener.onPushNotification(msg.extra);
        }
	};

	/**
	 * Weak so that this backend does not keep the listener, such as an activity, alive.
	 */
	private WeakReference<IPushListener> mListener;
	private boolean mRegistered;
	private Context mContext;

	private void startService(Context context, String action, String data) {
		Intent intent = new Intent(context.getApplicationContext(), CeltService.class);
		intent.setAction(action);
		intent.putExtra("data", data);
		context.getApplicationContext().startService(intent);
	}

	@Override
	public void onCreate(Context context, IConfigInterface config) {
		mContext = context.getApplicationContext();
		mPushManager = PushAgent.getInstance(context);
		mPushManager.enable(mRegisterCallback);
		mPushManager.setMessageHandler(messageHandler);
		mPushManager.setMergeNotificaiton(false);
		Log.d("PUSH", "onc");
	}

	@Override
	public void init(Context context, IConfigInterface config, IPushListener listener) {
		mPushManager.onAppStart();
		// The umengso config value, or 60 when it is absent, is passed to sendSoTimeout.
		PushAgent.sendSoTimeout(mContext, config.getConfigInt("umengso", 60));
		mListener = new WeakReference<IPushListener>(listener);
		Log.d("PUSH", "init");
	}

	@Override
	public void setTags(final String ... tags) {
		// The work runs on a new thread, and the loop body ends with break, so it executes once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				LOOP: for (int i = 0; i < 10; i++) {
					// At least two tags are required: the channel is the first two joined by a
					// dash, so ("a","b") gives "a-b". Fewer tags throw
					// ArrayIndexOutOfBoundsException on the worker thread.
					mPushManager.setMessageChannel(tags[0] + '-' + tags[1]);
					try {
						// Tag failures are only printed, so the registration id is still reported
						// below.
						mPushManager.getTagManager().add(tags);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String device_token = UmengRegistrar.getRegistrationId(mContext);
					Log.d("PUSH", device_token);
					// The current registration id is reported to MessageAgent under the key
					// UMENGDID.
					MessageAgent.getInstance().sendMessage("UMENGDID", device_token);
					break LOOP;
				}
			}
		}).start();
	}

	@Override
	public void setAlias(String alias, String type) {
		// Runs on its own thread; a failure from addAlias is printed and not rethrown to the
		// caller.
		new Thread(new Runnable() {
			@Override
			public void run() {
				LOOP: for (int i = 0; i < 10; i++) {
					try {
						Log.d("PUSH", "alias" + alias);
						mPushManager.addAlias(alias, type);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break LOOP;
				}
			}
		}).start();
	}

	@Override
	public void setAlias(String alias) {
		// The one-argument form registers the alias with the type CELT.
		setAlias(alias, "CELT");
	}

	@Override
	public void unsetAlias(String alias, String type) {
		// Runs on its own thread; a failure from removeAlias is printed and not rethrown.
		new Thread(new Runnable() {
			@Override
			public void run() {
				LOOP: for (int i = 0; i < 10; i++) {
					try {
						Log.d("PUSH", "ralias " + alias);
						mPushManager.removeAlias(alias, type);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break LOOP;
				}
			}
		}).start();
	}
}
