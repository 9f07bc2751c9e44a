/*
 * Gives a game one entry point for carrier billing, social share and login, push, file upload and
 * analytics, and sends each game event to TalkingData, Umeng and the SDK's own StatsAgent.
 * onCreate must run before init; init builds the inner Listener and starts the pay, social and
 * push modules, and later calls rely on the objects these two set up. An order passes through
 * order, orderConfirm, startOrder and checkOrderStatus to PayAgent.pay, and its result comes back
 * through Listener.onBillingFinish to the game's CeltListener. A busy flag, the in-progress price
 * and a spending total kept in the "record" preferences limit how often and how much can be
 * charged.
 */
package com.pelvenex.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.pelvenex.push.IPushListener;
import com.pelvenex.push.Push;
import com.pelvenex.social.Social;
import com.pelvenex.utils.Constant;
import com.pelvenex.utils.NetworkManager;
import com.pelvenex.utils.Utils;
import com.pelvenex.wrapper.And;
import com.pelvenex.wrapper.IPayListener;
import com.pelvenex.wrapper.PayAgent;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;
import com.umeng.analytics.game.UMGameAgent;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CeltAgent {
	/**
	 * Preferences file that holds the quota window: SESSION is the window's start time in
	 * milliseconds and TOTAL is the sum of prices recorded in it.
	 */
	private static final String RECORD = "record";
	private static final String SESSION = "session";
	private static final String TOTAL = "total";
	private Map<String, TDGAAccount.AccountType> accountTypeMap;

	public final static int INIT_OK = 0;
	public final static int INIT_FAIL = 1;

	public final static int SHARE_TEXT = 10;
	public final static int SHARE_IMAGE = 11;
	public final static int SHARE_LINK = 13;
	public final static int SHARE_VEDIO = 12;

	public final static int ACTION_START = 1;
	public final static int ACTION_WEB = 2;
	public final static int ACTION_DOWNLOAD = 3;
	public final static int ACTION_WEBVIEW = 4;

	public final static int ORDER_FAIL = 1;
	public final static int ORDER_OK = 0;
	public final static int ORDER_ALL_OK = 2;
	public final static int ORDER_CANCEL = 3;
	public final static int ORDER_IN_DEBT = 4;
	public final static int ORDER_FREE = 6;
	public final static int ORDER_CLEAR_DEBT = 5;
	public final static int ORDER_FORBIDDEN = 7;
	public final static int ORDER_EXCEED = 8;
	public final static int ORDER_WAIT = 9;
	public final static int ORDER_NOT_EXIST = 10;
	public final static int ORDER_NOT_SUPPORTED = 11;

	/**
	 * Intermediate billing code meaning a payment has started; Listener.onBillingFinish only
	 * closes the progress dialog for it and leaves the order state alone.
	 */
	public final static int ORDERING = 1000;

	public static int SHARE_WEIXIN_TIMELINE = Social.WEIXIN_TIMELINE;
	public static int SHARE_WEIXIN_SESSION = Social.WEIXIN_SESSION;
	public static int SHARE_QQ_ZONE = Social.QQ_ZONE;
	public static int SHARE_QQ_SESSION = Social.QQ_SESSION;
	public static int LOGIN_WEIXIN = Social.LOGIN_WEIXIN;
	public static int LOGIN_WEIBO = Social.LOGIN_WEIBO;
	public static int LOGIN_QQ = Social.LOGIN_QQ;

	public static int SHARE_RESULT_OK = 0;
	public static int SHARE_RESULT_CANCEL = 1;
	public static int SHARE_RESULT_FAIL = 2;

	private static CeltAgent instance = new CeltAgent();
	/**
	 * Created when the class loads, so it binds to that thread's Looper; posted callbacks and the
	 * order timer run on that thread.
	 */
	private static Handler handler = new Handler();

	private ProgressDialog mDialog;
	private Listener mListener;
	private PayPoint mPayPoint;
	private Context mContext;
	private Constant mConstant;
	private StatsAgent mStatsAgent;
	private NetworkManager mNetwork;
	private ConfigAgent mConfig;
	/**
	 * Price of the order being charged, or -1 when there is none; addToRecord reads it to grow the
	 * quota total.
	 */
	private int mInProgress = -1;
	/**
	 * Busy flag set by checkOrderStatus; while it is true, new orders are refused with ORDER_WAIT
	 * until a non-OK result or mOrderCtrl clears it.
	 */
	private boolean mOrdering = false;
	/**
	 * Whether the current pay type reports to TalkingData's virtual currency API; startOrder sets
	 * it for each order and onBillingFinish reads it.
	 */
	private boolean mLog = false;
	/**
	 * TalkingData account from bindUser; it is null before binding and after unbindUser, and then
	 * setLevel and setGender skip it.
	 */
	TDGAAccount mTDAcount;

	private CeltAgent() {
	}

	public static CeltAgent getInstance() {
		return instance;
	}

	/**
	 * Must run before init, because init and every order path use the config, device id, pay
	 * points and stats objects created here. The map turns bindUser's provider keys into
	 * TalkingData account types.
	 */
	public void onCreate(Context context) {
		mContext = context;
		mConfig = ConfigAgent.getInstance();
		mConfig.init(context);
		mNetwork = NetworkManager.getInstance();
		mNetwork.init(context);

		String deviceId = TalkingDataGA.getDeviceId(context);
		mConfig.initDevice(deviceId);
		mConstant = mConfig.mConstant;
		mPayPoint = new PayPoint(mConfig);
		mStatsAgent = StatsAgent.getInstance();
		Push.onCreate(context, mPayPoint);

		accountTypeMap = new HashMap<String, TDGAAccount.AccountType>();
		accountTypeMap.put("REG", TDGAAccount.AccountType.REGISTERED);
		accountTypeMap.put("WB", TDGAAccount.AccountType.SINA_WEIBO);
		accountTypeMap.put("QQ", TDGAAccount.AccountType.QQ);
		accountTypeMap.put("WX", TDGAAccount.AccountType.TYPE1);
	}

	/**
	 * sdk 初始化
	 * 
	 * @param context
	 *            在调用init之前，一定需要确认与初始化之前调用过onCreate()
	 * @param listener
	 *            初始化结果的回调接口
	 */
	public void init(final Context context, CeltListener listener) {
		// Without a listener, module setup is skipped completely and only Umeng and the config
		// listener below are set; the order methods need the mListener built in this branch.
		if (listener != null) {
			mListener = new Listener(listener);
			boolean online = mConfig.getBoolean("initOn", true);
			mStatsAgent.onInit(mContext, mConfig, online);
			// Resetting here drops any busy flag or pending price left over from an earlier init.
			mInProgress = -1;
			mOrdering = false;
			// When "initOn" is true and there is no connection, mobile data is switched on first,
			// and the modules start in the callback whatever status it reports. In both branches
			// context must be an Activity for the cast.
			if (online && !NetworkManager.isNetworkAvailable(context)) {

				mNetwork.gprsEnable(true, new NetworkManager.Listener() {

					@Override
					public void onStatus(boolean status) {
						initModules((Activity) context);
					}
				});
			} else {
				initModules((Activity) context);
			}
		}
		UMGameAgent.init(context);
		mConfig.setListener(listener);
	}

	private void initModules(Activity context) {
		PayAgent.init(context, mPayPoint, mListener);
		Social.init(context, mPayPoint, mListener);
		Push.init(context, mPayPoint, mListener);
	}

	public void onShare(int platform, int type, String text, String title,
			String desc, int level) {
		Social.onShare(platform, type, text, title, desc, level);
	}

	public String[] getOptionList(int mmId) {
		return mPayPoint.getOptionList(mmId);
	}

	public boolean shouldPopup(int payId, boolean confirm) {
		return mPayPoint.needPrompt(payId, confirm);
	}

	/**
	 * Reports a code straight to the game's callback on the handler thread and bypasses
	 * Listener.onBillingFinish, so no stats, broadcast or state reset take place.
	 */
	private void billingError(final int errcode) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				mListener.customerListener.onBillingFinish(errcode);
			}
		});
	}

	/**
	 * Adds the in-progress price to the quota total; it is called only on ORDER_OK with logging
	 * on, and before onBillingFinish sets mInProgress back to -1.
	 */
	private void addToRecord() {
		if (mInProgress >= 0) {
			SharedPreferences record = mContext.getSharedPreferences(RECORD, 0);
			long total = record.getLong(TOTAL, 0);
			total += mInProgress;
			SharedPreferences.Editor editor = record.edit();
			editor.putLong(TOTAL, total);
			editor.commit();
		}
	}

	private void orderConfirm(final Context context, final int id,
			final int price, String type) {
		// A null type or "OP" lets the pay point choose the pay type for this id; any other value
		// is used as the pay type itself.
		final String sp = (type == null || type.equals("OP")) ? mPayPoint
				.getSpById(id, true) : type;
		// When confirmation is needed, the order starts only on the positive button; the other
		// button reports ORDER_CANCEL through Listener, which also clears the busy flag.
		if (mPayPoint.shouldConfirm(id, sp)) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int button) {
					if (button == DialogInterface.BUTTON_POSITIVE) {
						startOrder(context, id, price, sp);
					} else {
						mListener.onBillingFinish(ORDER_CANCEL);
					}
				}
			};

			String name = mPayPoint.getAttrById(id, "name");
			// The dialog title and both button labels come from config, falling back to the pay
			// point name and the built-in labels.
			String title = mConfig.getString("title", name);
			String desc = mPayPoint.getDescById(id, price);
			new AlertDialog.Builder(context)
					.setTitle(title)
					.setMessage(desc)
					.setPositiveButton(
							mConfig.getString("confirm", "确定"),
							listener)
					.setNegativeButton(
							mConfig.getString("cancel", "取消"),
							listener).show();
		} else {
			startOrder(context, id, price, sp);
		}
	}

	private void startOrder(final Context context, final int id,
			final int price, final String sp) {
		// checkOrderStatus reports its own error codes, so nothing more is needed here when it
		// returns false.
		if (checkOrderStatus(id, price)) {
			final int operator = mConstant.getOperator(null);
			String orderId = mPayPoint.refreshOrderId();
			String name = mPayPoint.getNameById(id);
			double virtualPoint = mPayPoint.getVirtualById(id);
			// TD本版
			mStatsAgent.onChargeRequest(orderId, name, price, "CNY", sp, 0,
					operator);
			mLog = mPayPoint.shouldLog(sp);
			// TD综合版
			if (mLog) {
				String method = new StringBuilder(String.valueOf(sp)).append('-')
						.append(mConstant.getOperatorName(operator)).toString();
				// tdrt为上报比例(百分比)，默认按人民币100%上报
				int ratio = mConfig.getInt("tdrt", 100);
				// The division by 10000 removes both the percentage and a factor of 100 in price:
				// price 600 with tdrt 100 gives 6.0, and with tdrt 50 gives 3.0.
				double currencyAmount = (price * ratio) / 10000.0;
				TDGAVirtualCurrency.onChargeRequest(orderId, name, currencyAmount, "CNY",
						virtualPoint, method);
			}

			// Waits for the network only when "net" plus the pay type is set and there is no
			// connection; "loading" plus the pay type supplies optional progress text.
			boolean waitNetwork = mConfig.getBoolean("net" + sp, false)
					&& !NetworkManager.isNetworkAvailable(mContext);
			final String loadingStr = mConfig
					.getString("loading" + sp, null);
			// A dialog shows if either case applies; its text is empty when the only reason is the
			// network wait.
			if (loadingStr != null || waitNetwork) {
				String show = (loadingStr == null) ? "" : loadingStr;
				mDialog = Utils.showProgress(context, show);
			}

			if (waitNetwork) {
				mNetwork.gprsEnable(true, new NetworkManager.Listener() {

					@Override
					public void onStatus(boolean opened) {
						// A dialog shown only for the network wait closes once the network
						// answers; a dialog with loading text stays open until
						// Listener.onBillingFinish closes it.
						if (mDialog != null && loadingStr == null) {
							mDialog.cancel();
							mDialog = null;
						}
						if (opened) {
							PayAgent.pay(context, id, sp);
						} else {
							// Sending this through mListener rather than billingError clears the
							// busy flag and the pending price set by checkOrderStatus.
							mListener.onBillingFinish(ORDER_FAIL);
						}
					}
				});
			} else {
				PayAgent.pay(context, id, sp);
			}
		}
	}

	/**
	 * Decides whether an order may start: each refusal reports its own code and returns false, and
	 * acceptance marks the order as busy.
	 */
	private boolean checkOrderStatus(final int id, final int price) {
		boolean ret;
		if (mOrdering) {
			billingError(ORDER_WAIT);
			ret = false;
		} else {
			int operator = mConstant.getOperator(null);
			int billing = mConfig.getBilling();
			// 特定运营商计费开关
			if ((billing & operator) > 0) {
				// Bits that match the operator mark a fixed outcome, and the same bits shifted up
				// by four mark success: billing 0x11 with operator 1 reports ORDER_OK without
				// charging, while billing 0x01 reports ORDER_FORBIDDEN.
				int enable = (billing >> 4) & operator;
				billingError((enable > 0) ? ORDER_OK : ORDER_FORBIDDEN);
				ret = false;
			} else {

				SharedPreferences record = mContext.getSharedPreferences(
						RECORD, 0);
				long session = record.getLong(SESSION, 0);
				long current = System.currentTimeMillis();
				long total = record.getLong(TOTAL, 0);

				// Window length comes from "paydelta" in seconds; the default of 86400 gives one
				// day in milliseconds.
				long delta = (mConfig.getInt("paydelta", 24 * 60 * 60))
						* 1000;
				// Inside the window, the running total plus this price must stay at or below
				// paytotal*100; with the default max of 10000, a total of 9500 and a price of 600
				// give 10100 and ORDER_EXCEED.
				if ((current - session) < delta) {
					long max = (mConfig.getInt("paytotal", 100)) * 100;
					Log.d("ORDER", String.format(
							"quota control max: %d, totol: %d, price: %d", max,
							total, price));
					if ((total + price) > max) {
						billingError(ORDER_EXCEED);
						return false;
					}
				} else {
					// The window has expired, so a new one starts now with a zero total, and this
					// order is not checked against the maximum.
					SharedPreferences.Editor editor = record.edit();
					editor.putLong(SESSION, current);
					editor.putLong(TOTAL, 0);
					editor.commit();
				}

				// The price is kept for addToRecord; removing earlier callbacks leaves a single
				// timer, which clears the busy flag after "payint" seconds (default 5) even if no
				// result has arrived.
				mInProgress = price;
				mOrdering = true;
				handler.removeCallbacks(mOrderCtrl);
				handler.postDelayed(mOrderCtrl,
						(mConfig.getInt("payint", 5)) * 1000);
				ret = true;
			}
		}
		return ret;
	}

	public void order(final Context context, final int mmId, String type) {
		int price = mPayPoint.getPriceById(mmId);
		// A negative price means the id has no pay point, and the error goes straight to the game
		// callback.
		if (price < 0) {
			billingError(ORDER_NOT_EXIST);
		} else {
			orderConfirm(context, mmId, price, type);
		}
	}

	public void order(final Context context, final int mmId) {
		order(context, mmId, null);
	}

	public boolean isSpAvailable(String type) {
		return mPayPoint.isAvailable(type);
	}

	public void onResume(Activity page) {
		TalkingDataGA.onResume(page);
		mStatsAgent.onResume(page);
		PayAgent.onResume(page);
		UMGameAgent.onResume(page);
	}

	public void onPause(Activity page) {
		TalkingDataGA.onPause(page);
		mStatsAgent.onPause(page);
		PayAgent.onPause(page);
		UMGameAgent.onPause(page);
	}

	public void onExit(Context context) {
		PayAgent.exit(context);
		Social.exit(context);
		TalkingDataGA.onKill();
		mStatsAgent.onExit();
		mNetwork.exit();
	}

	public void onPay(double cash, double coin, int channel) {
		UMGameAgent.pay(cash, coin, channel);
	}

	public void onBegin(String act) {
		TDGAMission.onBegin(act);
		mStatsAgent.onMission("start", act);
		UMGameAgent.startLevel(act);
	}

	public void onCompleted(String act) {
		TDGAMission.onCompleted(act);
		mStatsAgent.onMission("complete", act);
		UMGameAgent.finishLevel(act);
	}

	public void onFailed(String act, String cause) {
		TDGAMission.onFailed(act, cause);
		mStatsAgent.onMission("fail", act);
		UMGameAgent.failLevel(act);
	}

	public void setLevel(int level) {
		UMGameAgent.setPlayerLevel(level);
		if (mTDAcount != null) {
			mTDAcount.setLevel(level);
		}
	}

	/**
	 * 0 maps to unknown, a positive value to male and a negative value to female; nothing happens
	 * until bindUser has set an account.
	 */
	public void setGender(int sex) {
		if (mTDAcount != null) {
			mTDAcount
					.setGender(sex == 0 ? TDGAAccount.Gender.UNKNOW
							: (sex > 0 ? TDGAAccount.Gender.MALE
									: TDGAAccount.Gender.FEMALE));
		}
	}

	public void onBuy(String item, int count, double value) {
		TDGAItem.onPurchase(item, count, value);
		mStatsAgent.onBuy(item, count, value);
		UMGameAgent.buy(item, count, value);
	}

	public void onUse(String item, int count, double value) {
		TDGAItem.onUse(item, count);
		mStatsAgent.onUse(item, count);
		UMGameAgent.use(item, count, value);
	}

	public void onReward(double count, int trigger) {
		// TalkingData receives the trigger as its decimal string, so 3 becomes "3".
		TDGAVirtualCurrency.onReward(count, String.valueOf(trigger));
		UMGameAgent.bonus(count, trigger);
	}

	/**
	 * TalkingData receives only the value as virtual currency; the item and count go to Umeng
	 * alone.
	 */
	public void onReward(String item, int count, double value, int trigger) {
		UMGameAgent.bonus(item, count, value, trigger);
		TDGAVirtualCurrency.onReward(value, String.valueOf(trigger));
	}

	public void onEvent(String name) {
		TalkingDataGA.onEvent(name, null);
		mStatsAgent.onEvent(name, null);
		UMGameAgent.onEvent(mContext, name);
	}

	/**
	 * StatsAgent receives only the name; args go to TalkingData and Umeng, and value goes to Umeng
	 * alone.
	 */
	public void onEventValue(String name, HashMap<String, String> args, int value) {
		mStatsAgent.onEvent(name, null);
		TalkingDataGA.onEvent(name, args);
		UMGameAgent.onEventValue(mContext, name, args, value);
	}

	public void onEvent(String name, HashMap<String, String> args) {
		TalkingDataGA.onEvent(name, args);
		mStatsAgent.onEvent(name, null);
		UMGameAgent.onEvent(mContext, name, args);
	}

	/**
	 * Returns true when the And module handles exit, and its answer arrives later through
	 * onConfirmExit; false leaves the exit to the caller.
	 */
	public boolean confirmExit(Context context) {
		if (And.enabled) {
			And.confirmExit(context, mListener);
			return true;
		}

		return false;
	}

	public boolean isMusicEnabled() {
		// Defaults to true when And is disabled.
		return And.enabled ? And.isMusicEnabled() : true;
	}

	// 先向服务器获取上传参数，上传文件后再将上传结果提交给服务器
	public void uploadFile(final File file) {
		// Runs on its own thread because of the network calls; Listener.onUploadResult posts the
		// result back to the handler thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				final String path = file.getAbsolutePath();
				JSONObject result = null;
				try {
					String url = String.format("%s?path=%s",
							mConfig.getUrl("upload/", true),
							URLEncoder.encode(path, "utf-8"));
					String response = Utils.httpGet(url);
					// The server's reply gives the storage url, the form field name and extra form
					// data for the upload.
					JSONObject json = new JSONObject(response);
					JSONObject data = json.optJSONObject("data");
					String form = Utils.uploadFile(json.optString("url"),
							json.optString("name"), file, data);
					// Only a non-null upload form is posted back to the same upload URL; result
					// stays null if any step throws or the upload returns null.
					if (form != null) {
						response = Utils.httpPost(url, form);
						result = new JSONObject(response);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mListener.onUploadResult(path, result);
			}
		}).start();
	}

	/**
	 * provider is a login type key ("REG", "WB", "QQ", "WX"); any other key passes a null type to
	 * setAccountType.
	 */
	public void bindUser(int uid, String provider) {
		Push.setUser(uid);
		String uidStr = String.valueOf(uid);
		// Kept so that setLevel and setGender can update this account later.
		mTDAcount = TDGAAccount.setAccount(uidStr);
		// Without a provider, Umeng signs in with the uid alone.
		if (provider == null) {
			UMGameAgent.onProfileSignIn(uidStr);
		} else {
			UMGameAgent.onProfileSignIn(provider, String.valueOf(uid));
			if (mTDAcount != null) {
				TDGAAccount.AccountType type = accountTypeMap.get(provider);
				mTDAcount.setAccountType(type);
				Log.d("TD", "set account type success");
			} else {
				Log.d("TD", "set account type fail");
			}
		}
	}

	public void unbindUser(int uid) {
		Push.unsetUser(uid);
		UMGameAgent.onProfileSignOff();
		// Clearing the account makes setLevel and setGender skip TalkingData until the next
		// bindUser.
		mTDAcount = null;
	}

	public void checkUpdate(Context context) {
	}

	public String getOrderId() {
		return mPayPoint.getOrderId();
	}

	public void login(Activity context, int type) {
		Social.login(context, type);
	}

	public ConfigAgent getConfigAgent() {
		return mConfig;
	}

	/**
	 * Receives results from the pay, social, push and And modules, updates the order state and
	 * passes the results on to the game's CeltListener.
	 */
	private class Listener implements IPayListener, And.ExitListener,
			IPushListener {
		public CeltListener customerListener;

		public Listener(CeltListener listener) {
			customerListener = listener;
		}

		@Override
		public void onBillingFinish(final int code) {
			// ORDERING only closes the progress dialog after one second; the order state stays
			// unchanged until a final code arrives.
			if (code == ORDERING) {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (mDialog != null) {
							mDialog.cancel();
							mDialog = null;
						}
					}
				}, 1000);
			} else {
				// On success the busy flag is left for mOrderCtrl to clear, so another order
				// within payint seconds of the start still gets ORDER_WAIT; any other code frees
				// the flag at once.
				if (code == ORDER_OK) {
					// 统计-订单完成
					String id = mPayPoint.getOrderId();
					mStatsAgent.onChargeSuccess(id);
					// TD综合版
					if (mLog) {
						addToRecord();
						TDGAVirtualCurrency.onChargeSuccess(id);
					}
				} else {
					mOrdering = false;
				}
				// Reset only after addToRecord has used the price.
				mInProgress = -1;

				// The broadcast, the game callback and the dialog dismissal run on the handler
				// thread, in that order.
				handler.post(new Runnable() {

					@Override
					public void run() {
						Intent broadcastIntent = new Intent("MMO.FINISH");
						mContext.sendBroadcast(broadcastIntent);
						customerListener.onBillingFinish(code);
						if (mDialog != null) {
							mDialog.cancel();
							mDialog = null;
						}
					}
				});
			}
		}

		@Override
		public void onInitFinish(int code) {
			// Codes above 1000 are stored under "dex" in the config; smaller codes are dropped
			// here and not passed to the game.
			if (code > 1000) {
				mConfig.setTopObject("dex", code);
			}
		}

		@Override
		public void onShareResult(int result) {
			customerListener.onShareResult(result);
		}

		@Override
		public void onLoginResult(int result, Object arg) {
			customerListener.onLoginResult(result, arg);
		}

		@Override
		public void onAndExitResult(boolean result) {
			customerListener.onConfirmExit(result);
		}

		/**
		 * Called from the upload thread, unlike the other callbacks, so it posts to the handler
		 * before reaching the game.
		 */
		public void onUploadResult(final String path, final JSONObject result) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					customerListener.onUploadResult(path, result);
				}
			});
		}

		@Override
		public void onPushNotification(Map<String, String> data) {
			customerListener.onPushNotification(data);
		}
	}

	/**
	 * Timer body scheduled by checkOrderStatus; it limits how long one order can block new ones.
	 */
	private Runnable mOrderCtrl = new Runnable() {

		@Override
		public void run() {
			Log.d("ORDER", "SetF");
			mOrdering = false;
		}
	};
}
