package org.cocos2dx.aliupload;

/**
 * Reports one upload's outcome as its key and the stored path, null when the upload failed.
 */
public interface AliYunListener {
	public void onUploadResult( String key,String path);
}
