/*
 * Runs the Unity player as a full activity with the same upload, recording and image-pick hooks as
 * the fragment, and reports back to AppActivity when Unity is done. finishUnity marks the player
 * as finishing, closes the activity and posts the caller's data to AppActivity's static handler.
 * Upload results and picked image paths reach Unity through UnitySendMessage, and resume and pause
 * are passed on to CeltEntity after the superclass has handled them.
 */
package com.telmevex.arcamunity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;

import com.pelvenex.sdk.CustomConfig;
import com.unity3d.player.UnityPlayer;
import com.telmevex.record.UnitySurfaceMP4;

import java.io.File;

import org.cocos2dx.aliupload.AliYun;
import org.cocos2dx.aliupload.AliYunListener;
import org.cocos2dx.celt.CeltEntity;
import org.cocos2dx.lua.AppActivity;

public class ARCameraUnityPlayerActivity extends UnityPlayerActivity {

	protected UnitySurfaceMP4 mUnitySurfaceMP4;
	protected AliYun mAliYun = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mUnitySurfaceMP4 = new UnitySurfaceMP4();

		mAliYun = new AliYun();
		mAliYun.init(this, new AliYunListener() {
			@Override
			public void onUploadResult(String fileName, String path) {
				UnityPlayer.UnitySendMessage("Message", "OnUploadResult",
						path == null ? "" : path);
			}
		});
	}

	// Back key is ignored.
	@Override
	public void onBackPressed() {
	}

	public void finishUnity(String data) {
		((ARCameraUnityPlayer) mUnityPlayer).mbFinishing = true;
		this.finish();
		// AppActivity learns of the return through a DID_RETURN_FROM_UNITY message that carries
		// data as its object.
		Message msg = new Message();
		msg.what = AppActivity.DID_RETURN_FROM_UNITY;
		msg.obj = data;
		AppActivity.msHandler.sendMessage(msg);
	}

	public void uploadFileAli(String url, String code) {
		File file = new File(url);
		String absolutePath = file.getAbsolutePath();
		String product = CustomConfig.getInstance().getProduct();
		// The upload path is built as in the fragment: product, a slash and code, then the
		// absolute file path.
		String uploadPath = product + "/" + code + absolutePath;

		mAliYun.upload(file, uploadPath);
	}

	public UnitySurfaceMP4 getMP4Recorder() {
		return mUnitySurfaceMP4;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// CeltEntity resumes only after the superclass has resumed the activity, and it pauses in
		// the same order in onPause.
		CeltEntity.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		CeltEntity.getInstance().onPause();
	}

	private final int REQUEST_PICK_IMAGE = 1;

	public void pickImage() {
		Intent i = new Intent(Intent.ACTION_PICK, null);
		i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(i, REQUEST_PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_PICK_IMAGE:

			onPickImageResult(resultCode == Activity.RESULT_OK, data);
			break;
		}
	}

	private void onPickImageResult(boolean resultOk, Intent data) {
		String urlString = "";
		// Without an OK result and a data URI, Unity receives an empty string; otherwise it
		// receives the path part of the returned URI.
		if (resultOk && data != null && data.getData() != null) {
			Uri selectedImage = data.getData();
			urlString = selectedImage.getPath();
		}

		UnityPlayer.UnitySendMessage("Message", "handlePlatformResult",
				urlString);
	}

}
