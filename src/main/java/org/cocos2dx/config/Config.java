/*
 * Holds mutable static settings: share app IDs and keys, the Weibo authorization redirect and
 * permission scope, and the FREE_PAY switch.
 */
package org.cocos2dx.config;

public class Config {
	public static String WX_SHARE_APP_ID = "WX_APP_ID_PLACEHOLDER";
	public static String QQ_SHARE_APP_ID = "QQ_APP_ID_PLACEHOLDER";
	public static String WEIBO_SHARE_APP_KEY = "WEIBO_APP_KEY_PLACEHOLDER";
	/**
	 * weibo跳转地址用于授权
	 * **/
	public static String WEIBO_REDIRECT_URL = "http://auth.example/auth/wbauth";
	/**
	 * 选择使用的权限,用于SSO授权验证
	 * **/
	public static String WEIBO_SCOPE = 
	          "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
	          + "follow_app_official_microblog," + "invitation_write";
	
	/**
	 * When true, CppInterface.doPay skips billing and reports result code 0 through
	 * androidPayCallback.
	 */
	public static boolean FREE_PAY = false;
}
