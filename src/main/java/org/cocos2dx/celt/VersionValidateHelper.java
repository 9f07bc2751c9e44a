/*
 * Holds update metadata parsed from a server JSON object and compares its version number with the
 * installed package's versionCode to decide whether to offer an update. initVersionInfo must
 * succeed before checkIfHasNewVersion can report anything other than NO_NEWER_FOUND. The parsed
 * fields also feed the install file name and the two prompt sentences. The installed version code
 * and name come from PackageManager and fall back to -1 and "" when the package lookup fails.
 */
package org.cocos2dx.celt;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionValidateHelper {

	public class VersionValidationInfo {
		public boolean forceUpate = false;
		public int versionNumber = -1;
		public int earliestCompaVersionNumber = 0;
		public String versionDownloadUrl = "";
		public String versionName = "";
		public String desc;
	};

	VersionValidationInfo mInfo = new VersionValidationInfo();
	
	public VersionValidationInfo getInfo() {
		return mInfo;
	}
	
	/**
	 * The name is the package name, then versionName, then ".apk"; package a.b with versionName
	 * 1.2 gives "a.b.1.2.apk".
	 */
	public String getInstallFileName(Context context) {
		return context.getPackageName() + "." + mInfo.versionName + ".apk";
	}

	private boolean mInfoInited = false;

	public static enum CheckResult {
			UNKNOW,
			FORCE_TO_UPDATE,
			RECOMMEND,
			NO_NEWER_FOUND
	};
	
	/**
	 * versionNumber, versionName and downloadUrl are required: a missing one returns false and
	 * leaves mInfoInited unchanged, though fields read before it stay overwritten. The optional
	 * keys default to 0, "" and false.
	 */
	public boolean initVersionInfo(JSONObject js) {
		boolean retVal = true;
		Log.d("CheckVersion", js.toString());
		try {
			mInfo.versionNumber = js.getInt("versionNumber");
			mInfo.versionName = js.getString("versionName");
			mInfo.versionDownloadUrl = js.getString("downloadUrl");
			mInfo.earliestCompaVersionNumber = js.optInt("earliestCompatVersion", 0);
			mInfo.desc = js.optString("desc","");
			mInfo.forceUpate = js.optBoolean("forceUpdate", false);
		}catch(JSONException ex) {
			Log.e("CheckVersion", "Parse error : " + ex.getMessage());
			retVal = false;
			return retVal;
		}
		mInfoInited = true;
		return retVal;
	}
	
	public CheckResult checkIfHasNewVersion(Context context) {
		if( !mInfoInited ) {
			Log.e("CheckVersion", "Not inited!");
			return CheckResult.NO_NEWER_FOUND;
		}
		
		// Server 12 against installed 11 gives FORCE_TO_UPDATE whatever forceUpate or
		// earliestCompaVersionNumber hold. A failed lookup yields -1, so any versionNumber of 0 or
		// more counts as newer.
		if( mInfo.versionNumber > getCurrVerCode(context)  ) {
			Log.d("CheckVersion", "CurrentVersion is:" + getCurrVerCode(context));
			// any newer version is treated as a forced update
			return CheckResult.FORCE_TO_UPDATE;
		}
		return CheckResult.NO_NEWER_FOUND;
	};

	public String constructUpdateNoteSentence(Context context) {
		return String.format("最新版本为：%s，是否更新？%n%s", mInfo.versionName, mInfo.desc);
	}
	
	public String getNoNewVersionSentence(Context context) { 
		return "当前版本：" + getCurrVerName(context) +"已是最新版。";
	}

	public int getCurrVerCode(Context context) {
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}catch(PackageManager.NameNotFoundException ex) {
			Log.e("CheckVersion", ex.getMessage());
		}
		return verCode;
	}
	
	public String getCurrVerName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}catch(PackageManager.NameNotFoundException ex) {
			Log.e("CheckVersion", ex.getMessage());
		}
		return verName;
	}
}
