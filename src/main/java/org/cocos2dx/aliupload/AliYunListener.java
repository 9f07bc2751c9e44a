package org.cocos2dx.aliupload;

/**
 * Reports one upload's outcome as a url and a response string.
 */
public interface AliYunListener {
	public void onUploadResult( String url,String resp);
}
