package org.cocos2dx.celt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.pelvenex.sdk.CeltAgent;
import com.pelvenex.sdk.CeltListener;
import com.pelvenex.sdk.ConfigAgent;
import com.pelvenex.sdk.CustomConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.aliupload.AliYun;
import org.cocos2dx.aliupload.AliYunListener;
import org.cocos2dx.cpp.CppInterface;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game's bridge to CeltAgent. Create must run first (AppActivity.onCreate); every result is
 * posted to AppActivity.msHandler with AppActivity's message ids.
 */
public class CeltEntity {

	/**
	 * The game's payType numbering: the index of the sp name in this list. 0 ("OP") lets the SDK
	 * pick the sp of the point; 1 OPL (operator billing), 2 AND, 3 ONL, 4 DEX, 5 WX (WeChat),
	 * 6 ALI (Alipay), 7 SKY, 8 YUMMY. A payType outside the list counts as 0.
	 */
	public static final String[] PAY_TYPES = {"OP", "OPL", "AND", "ONL", "DEX", "WX", "ALI", "SKY", "YUMMY"};

	/** Request code of the installer started by the version update (AppActivity.onActivityResult). */
	public static final int REQUEST_INSTALL = 8891401;

	public static enum Status {
		IDLE,
		UPLOADING,
		FINISHED
	};

	private static CeltEntity msInstance = null;

	private Activity mActivity;
	private AliYun mAliYun;
	private VersionValidateHelper mVersionHelper = new VersionValidateHelper();

	private Status mStatus = Status.IDLE;
	private boolean mUpLoadSuccess = false;
	private String mResultLink = "";
	private String mResultPage = "";
	private String mResultThumb = "";
	private String mLoginCode = "";
	/** Message id that carries the result of the order in flight (8 for the game, 10 for Unity). */
	private int mPayBackMsg = AppActivity.DO_PAY_CELT_BACK;
	private boolean mInVersionUpdating = false;
	private boolean mUserIgnoredUpdate = false;

	public static CeltEntity getInstance() {
		return msInstance;
	}

	public static void Create(Activity act) {
		msInstance = new CeltEntity(act);
		CeltAgent.getInstance().init(act, msInstance.mListener);
	}

	private CeltEntity(Activity act) {
		mActivity = act;
		mAliYun = new AliYun();
		mAliYun.init(act, new AliYunListener() {
			@Override
			public void onUploadResult(String key, String path) {
				// A null path means the upload failed (link ""); the stored path is the link.
				uploadFinished(path != null, path == null ? "" : path, "", "");
			}
		});
	}

	private void sendMessage(int what, int arg1, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.obj = obj;
		AppActivity.msHandler.sendMessage(msg);
	}

	private CeltListener mListener = new CeltListener() {
		@Override
		public void onInitFinish(int result) {
			sendMessage(AppActivity.MSG_CELT_INITED, result, null);
		}

		@Override
		public void onBillingFinish(int result) {
			sendMessage(mPayBackMsg, result, null);
		}

		@Override
		public void onShareResult(int result) {
		}

		@Override
		public void onLoginResult(int result, Object arg) {
			// result is the login type; arg is the code (WeChat) or the JSON (QQ, Weibo), null on
			// failure or cancel.
			if (arg != null) {
				mLoginCode = arg.toString();
				sendMessage(AppActivity.MSG_LOGIN_SUCCESS, result, null);
			} else {
				sendMessage(AppActivity.MSG_LOGIN_FAIL, result, null);
			}
		}

		@Override
		public void onConfirmExit(boolean confirm) {
		}

		@Override
		public void onUploadResult(String path, JSONObject result) {
			if (result != null)
				uploadFinished(true, result.optString("link"), result.optString("page"), result.optString("thumb"));
			else
				uploadFinished(false, "", "", "");
		}

		@Override
		public void onPushNotification(Map<String, String> data) {
			JSONObject json = (data == null) ? new JSONObject() : new JSONObject(data);
			sendMessage(AppActivity.MSG_ACTION, 0, json.toString());
		}
	};

	public void onResume() {
		CeltAgent.getInstance().onResume(mActivity);
	}

	public void onPause() {
		CeltAgent.getInstance().onPause(mActivity);
	}

	public ConfigAgent getConfigAgent() {
		return CeltAgent.getInstance().getConfigAgent();
	}

	// ---- pay ----

	/**
	 * Posts doMsg to AppActivity.msHandler, whose case calls doPayUiThread; the result comes back
	 * as backMsg with the CeltAgent code in arg1.
	 */
	public void doPay(int celtId, int payType, int doMsg, int backMsg) {
		Message msg = new Message();
		msg.what = doMsg;
		msg.arg1 = celtId;
		msg.arg2 = payType;
		msg.obj = Integer.valueOf(backMsg);
		AppActivity.msHandler.sendMessage(msg);
	}

	public void doPayUiThread(Message msg) {
		mPayBackMsg = (Integer) msg.obj;
		String sp = (msg.arg2 >= 0 && msg.arg2 < PAY_TYPES.length) ? PAY_TYPES[msg.arg2] : PAY_TYPES[0];
		CeltAgent.getInstance().order(mActivity, msg.arg1, sp);
	}

	public void payCallback(Message msg) {
		CppInterface.androidPayCallback(msg.arg1);
	}

	/**
	 * The payTypes (PAY_TYPES numbering) of the point's options whose sp is available.
	 */
	public int[] getAvailableCeltPayType(int celtId) {
		ArrayList<Integer> types = new ArrayList<Integer>();
		for (String sp : CeltAgent.getInstance().getOptionList(celtId)) {
			int type = Arrays.asList(PAY_TYPES).indexOf(sp);
			if (type >= 0 && CeltAgent.getInstance().isSpAvailable(sp))
				types.add(type);
		}
		int[] res = new int[types.size()];
		for (int i = 0; i < res.length; ++i)
			res[i] = types.get(i);
		return res;
	}

	public String getOrderid() {
		return CeltAgent.getInstance().getOrderId();
	}

	// ---- upload ----

	public Status getStatus() {
		return mStatus;
	}

	public void reset() {
		mStatus = Status.IDLE;
		mUpLoadSuccess = false;
		mResultLink = "";
		mResultPage = "";
		mResultThumb = "";
	}

	public void uploadFile(String filePath) {
		mStatus = Status.UPLOADING;
		CeltAgent.getInstance().uploadFile(new File(filePath));
	}

	/**
	 * Uploads through AliYun under product/playerId/absolute path, as ARCameraUnityFragment does.
	 */
	public void uploadFileALi(String filePath, long playerId) {
		mStatus = Status.UPLOADING;
		File file = new File(filePath);
		String key = CustomConfig.getInstance().getProduct() + "/" + playerId + file.getAbsolutePath();
		mAliYun.upload(file, key);
	}

	private void uploadFinished(boolean success, String link, String page, String thumb) {
		mUpLoadSuccess = success;
		mResultLink = link;
		mResultPage = page;
		mResultThumb = thumb;
		mStatus = Status.FINISHED;
		sendMessage(AppActivity.MSG_UPLOAD_FINISHED, 0, null);
	}

	public boolean isUpLoadSuccess() {
		return mUpLoadSuccess;
	}

	public String getResultLink() {
		return mResultLink;
	}

	public String getResultPage() {
		return mResultPage;
	}

	public String getResultThumb() {
		return mResultThumb;
	}

	// ---- login and user ----

	/**
	 * loginType is a CppInterface.thirdPartyType ordinal, which is also the SDK's login type.
	 */
	public void thirdPartyLogin(final int loginType) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CeltAgent.getInstance().login(mActivity, loginType);
			}
		});
	}

	public String getLoginCode() {
		return mLoginCode;
	}

	public void bindUserId(String loginType, long userId) {
		CeltAgent.getInstance().bindUser((int) userId, loginType);
	}

	public void unbindUserId(long userId) {
		CeltAgent.getInstance().unbindUser((int) userId);
	}

	// ---- config: the JSON text of a section of the custom config, empty where absent ----

	public String getJsonBykey(String key) {
		return CustomConfig.getInstance().getJson(key, new JSONObject()).toString();
	}

	public String getJsonArrayByKey(String key) {
		return CustomConfig.getInstance().getArray(key, new JSONArray()).toString();
	}

	public String getTaskJsonString() {
		return getJsonArrayByKey("tasks");
	}

	public String getPayConfigString() {
		return getJsonBykey("payConfig");
	}

	public String getPayItemConfigString() {
		return getJsonBykey("payItemConfig");
	}

	public String getAgreementString() {
		return getJsonBykey("agreement");
	}

	public String getOpusAvatarConfigString() {
		return getJsonBykey("opusAvatarConfig");
	}

	public String getTaskConfig() {
		return getJsonBykey("taskConfig");
	}

	public String getServerConfig() {
		return getJsonBykey("serverConfig");
	}

	public String getNoticeConfigJosn() {
		return getJsonBykey("noticeConfig");
	}

	public String getTagsJsonString() {
		return getJsonArrayByKey("tags");
	}

	public String getPopupAgreement() {
		return getJsonBykey("popupAgreement");
	}

	// ---- reports ----

	public void reportBuy(String item, int amount, double realCost) {
		CeltAgent.getInstance().onBuy(item, amount, realCost);
	}

	public void reportReward(double safeNumber, int rewardNumber) {
		CeltAgent.getInstance().onReward(safeNumber, rewardNumber);
	}

	public void reportReward(String rewardType, int rewardNumber, double rewardSafeNumber, int rewardNumberType) {
		CeltAgent.getInstance().onReward(rewardType, rewardNumber, rewardSafeNumber, rewardNumberType);
	}

	public void reportPlayerLevel(int playerLevel) {
		CeltAgent.getInstance().setLevel(playerLevel);
	}

	public void reportPlayerLevel(long userUuid, int playerLevel) {
		CeltAgent.getInstance().setLevel(playerLevel);
	}

	public void reportCustomEvent(String eventId) {
		CeltAgent.getInstance().onEvent(eventId);
	}

	public void reportCustomEvent(String eventId, HashMap<String, String> parameter) {
		CeltAgent.getInstance().onEvent(eventId, parameter);
	}

	// ---- version update ----

	/**
	 * Reads the custom config's "versionInfo" (versionNumber, versionName, downloadUrl, and the
	 * optional earliestCompatVersion, desc, forceUpdate); true when it names a newer version.
	 */
	public boolean checkNewVersion() {
		mVersionHelper.initVersionInfo(CustomConfig.getInstance().getJson("versionInfo", new JSONObject()));
		return mVersionHelper.checkIfHasNewVersion(mActivity) != VersionValidateHelper.CheckResult.NO_NEWER_FOUND;
	}

	/**
	 * Skipping is allowed unless the version info forces the update or the running version is
	 * older than its earliestCompatVersion.
	 */
	public boolean allowSkipUpdate() {
		VersionValidateHelper.VersionValidationInfo info = mVersionHelper.getInfo();
		return !info.forceUpate && mVersionHelper.getCurrVerCode(mActivity) >= info.earliestCompaVersionNumber;
	}

	public boolean isUserIgonredUpdate() {
		return mUserIgnoredUpdate;
	}

	/** True while the new version's file is being downloaded. */
	public boolean isInVersionUpdating() {
		return mInVersionUpdating;
	}

	private File getUpdateFile() {
		return new File(mActivity.getExternalFilesDir(null), mVersionHelper.getInstallFileName(mActivity));
	}

	public void deleteUpdateFile() {
		getUpdateFile().delete();
	}

	/**
	 * ask: show the update note first ("更新", and "忽略" where skipping is allowed, which marks the
	 * update as ignored by the user), or the no-new-version note when there is none; otherwise
	 * download and install at once (AppActivity's retry).
	 */
	public void tryUpdateToNewVersion(final boolean ask) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!ask) {
					updateToNewVersion();
				} else if (!checkNewVersion()) {
					Toast.makeText(mActivity, mVersionHelper.getNoNewVersionSentence(mActivity), Toast.LENGTH_LONG).show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
					.setTitle("更新提示")
					.setMessage(mVersionHelper.constructUpdateNoteSentence(mActivity))
					.setCancelable(false)
					.setPositiveButton("更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							updateToNewVersion();
						}
					});
					if (allowSkipUpdate()) {
						builder.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mUserIgnoredUpdate = true;
							}
						});
					}
					builder.show();
				}
			}
		});
	}

	/**
	 * Downloads the version info's downloadUrl to getInstallFileName, then starts its installer
	 * for REQUEST_INSTALL with the file's UpdateFileProvider address; a failed download deletes
	 * the partial file.
	 */
	private void updateToNewVersion() {
		if (mInVersionUpdating)
			return;
		mInVersionUpdating = true;
		final String url = mVersionHelper.getInfo().versionDownloadUrl;
		final File file = getUpdateFile();
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						FileOutputStream out = new FileOutputStream(file);
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) > 0)
							out.write(buf, 0, n);
						out.close();
						in.close();
						ok = true;
					}
					conn.disconnect();
				} catch (Exception e) {
					Log.e("CheckVersion", "Download failed: " + e.getMessage());
				}
				final boolean downloaded = ok;
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mInVersionUpdating = false;
						if (downloaded) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(UpdateFileProvider.getUri(mActivity, file), "application/vnd.android.package-archive");
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							mActivity.startActivityForResult(intent, REQUEST_INSTALL);
						} else {
							file.delete();
						}
					}
				});
			}
		}).start();
	}
}
