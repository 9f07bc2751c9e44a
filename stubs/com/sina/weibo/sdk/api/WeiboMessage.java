// Stand-in for the Weibo SDK's WeiboMessage (com.sina.weibo.sdk): a single-object share (the code sends a web page).
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public WebpageObject mediaObject;
}
