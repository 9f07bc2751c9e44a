/*
 * Loads a jar from the app's files directory, copying it from assets on first use, through
 * DexClassLoader, and calls a class inside it by reflection for setup, payment and lifecycle.
 * Payment results come back as "SHL.ORD" broadcasts that a receiver maps to ORDER_OK or
 * ORDER_FAIL. If loading fails, pay hands the order to PayAgent's default channel.
 */
package com.pelvenex.wrapper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.pelvenex.utils.MyInvoke;
import com.pelvenex.utils.Utils;

import dalvik.system.DexClassLoader;

import java.io.File;

public class Shell extends CommonPay {
	private IPayPoint mPayPoint;
	private Context mContext;
	private Listener mListener;
	private Class mClass;
	private Object mObject;
	/**
	 * Set only after the class loads and both setup calls return; it guards every later reflective
	 * call.
	 */
	private boolean mInited = false;
	private BroadcastReceiver mReceiver;
	private final String dexname = "celt.jar";
	private final String classname = "sh.pelvenex.dex.Agent";

	private File getDexFile(Context context) {
		File dexFile = new File(context.getFilesDir(), dexname);
		// When the file is missing it is copied from assets; a null result makes init return
		// early, leaving status UNINIT.
		if (!dexFile.exists()) {
			dexFile = Utils.saveAssetFile(context, dexname);
		}
		return dexFile;
	}

	private class Listener {
		public IPayListener mPayListener;

		public Listener(IPayListener payListener) {
			this.mPayListener = payListener;
		}

		public void onBillingFinish(int ret) {
			mPayListener.onBillingFinish(ret);
		}

		public void onInitFinish(int ret) {
			mPayListener.onInitFinish(ret);
		}
	}

	@Override
	public void init(Context context, IPayPoint pointList,
			IPayListener callback) {
		// The application context is kept because the receiver is registered here and unregistered
		// in exit on this same context.
		mContext = context.getApplicationContext();
		mPayPoint = pointList;
		mListener = new Listener(callback);
		File file = getDexFile(context);
		if (file == null) {
			return;
		}
		DexClassLoader loader = new DexClassLoader(file.getAbsolutePath(),
				context.getDir("celt", 0).getAbsolutePath(), null,
				context.getClassLoader());
		try {
			mClass = loader.loadClass(classname);
			// "a" is called with a null target and its result is kept in mObject as the target of
			// every later call; the result of "b" is passed on as the init code.
			mObject = MyInvoke.invokeMethod(mClass, "a", null, null, null);
			Object ret = MyInvoke.invokeMethod(mClass, "b", mObject,
					new Class[] { Context.class }, new Object[] { context });
			mInited = true;
			this.status = CommonPay.READY;
			mListener.onInitFinish((Integer)ret);
			// the loaded agent reports billing results by broadcast
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// A missing "ret" extra reads as 0 and counts as failure; only 1 is success.
					int rc = intent.getIntExtra("ret", 0);
					if (rc == 1) {
						mListener.onBillingFinish(IPayListener.ORDER_OK);
					} else {
						mListener.onBillingFinish(IPayListener.ORDER_FAIL);
					}
				}
			};
			IntentFilter filter = new IntentFilter("SHL.ORD");
			// On API 33 and above, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from
			// reaching this receiver.
			if (Build.VERSION.SDK_INT >= 33) {
				mContext.registerReceiver(mReceiver, filter,
						Context.RECEIVER_NOT_EXPORTED);
			} else {
				mContext.registerReceiver(mReceiver, filter);
			}
		} catch (ClassNotFoundException e) {
			status=CommonPay.FAILED;
		}
	}

	@Override
	public void pay(Context context, int payPointId) {
		if (!mInited) {
			// The empty tag matches no channel, so PayAgent uses its default; since this channel
			// is not READY, PayAgent will not call it back.
			PayAgent.pay(context, payPointId, "");
		} else {
			String orderId = mPayPoint.getAttrById(payPointId, "dex");
			if (orderId == null) { // not defined, use default
				// The default is the id as a decimal string, e.g. 7 becomes "7".
				orderId = String.valueOf(payPointId);
			}
			Object ret = MyInvoke.invokeMethod(mClass, "c", mObject,
					new Class[] { String.class }, new Object[] { orderId });
			// A null result fails the order at once; any other result leaves the outcome to the
			// later broadcast.
			if (ret == null) {
				mListener.onBillingFinish(IPayListener.ORDER_FAIL);
			}
		}
	}

	@Override
	public void onPause(Context context) {
		if (mInited) {
			MyInvoke.invokeMethod(mClass, "d", mObject,
					new Class[] { Context.class }, new Object[] { context });
		}
	}

	@Override
	public void onResume(Context context) {
		if (mInited) {
			MyInvoke.invokeMethod(mClass, "e", mObject,
					new Class[] { Context.class }, new Object[] { context });
		}
	}

	@Override
	public void exit(Context context) {
		if (mInited) {
			// The receiver is removed before "f" runs; mInited stays true afterwards.
			if(mReceiver!=null)mContext.unregisterReceiver(mReceiver);
			MyInvoke.invokeMethod(mClass, "f", mObject, null, null);
		}
	}
}
