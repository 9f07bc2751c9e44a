// Stand-in for the Weibo SDK's BaseRequest (com.sina.weibo.sdk): a share request sent to Weibo.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
	public String transaction;
}
