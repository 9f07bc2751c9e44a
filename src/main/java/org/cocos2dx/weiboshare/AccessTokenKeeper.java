/*
 * Saves a Weibo OAuth2 token's uid, token, refresh token and expiry time in one private
 * preferences file and rebuilds a token from them, so readAccessToken only returns what
 * writeAccessToken committed.
 */
package org.cocos2dx.weiboshare;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo token in the app's SharedPreferences, so later shares can reuse it.
 */
public class AccessTokenKeeper
{
	private static final String PREFERENCES_NAME  = "weibo_access_token";
	private static final String KEY_UID           = "uid";
	private static final String KEY_ACCESS_TOKEN  = "access_token";
	private static final String KEY_REFRESH_TOKEN = "refresh_token";
	private static final String KEY_EXPIRES_TIME  = "expires_time";

	public static void writeAccessToken(Context context, Oauth2AccessToken token)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_UID, token.getUid());
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		editor.putString(KEY_REFRESH_TOKEN, token.getRefreshToken());
		editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
		// commit writes before returning, so a readAccessToken right after this call sees the new
		// values.
		editor.commit();
	}

	/**
	 * Null when no token has been stored.
	 */
	public static Oauth2AccessToken readAccessToken(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Only the access_token key decides whether a token exists; the other fields then fall
		// back to "" and 0 when absent.
		if (!pref.contains(KEY_ACCESS_TOKEN))
		{
			return null;
		}
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(pref.getString(KEY_UID, ""));
		token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
		token.setRefreshToken(pref.getString(KEY_REFRESH_TOKEN, ""));
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
		return token;
	}
}
