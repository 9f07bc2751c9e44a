/*
 * Hosts a Unity player view inside a fragment of AppActivity and relays scene settings, upload
 * results and picked images to Unity through UnitySendMessage. The player is either supplied
 * through setUnityPlayer or taken from the activity's getUnityPlayer. Each public entry point
 * repeats that lookup when the field is still null. onCreateView and show attach the player to the
 * frame layout, while hide and onDestroyView detach it so that it can be added again. Uploads use
 * the AliYun instance built in onCreate, so uploadFileAli needs onCreate to have run first.
 */
package com.telmevex.arcamunity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvenex.sdk.CustomConfig;
import com.unity3d.player.UnityPlayer;
import com.telmevex.pandora.R;
import com.telmevex.record.UnitySurfaceMP4;

import java.io.File;

import org.cocos2dx.aliupload.AliYun;
import org.cocos2dx.aliupload.AliYunListener;
import org.cocos2dx.lua.AppActivity;

public class ARCameraUnityFragment extends Fragment {

	AppActivity mActivity = null;
	View mRootView = null;
	FrameLayout mLayout = null;
	/**
	 * The same view is moved into and out of mLayout as the fragment is shown, hidden or has its
	 * view rebuilt.
	 */
	ARCameraUnityPlayer mUnityPlayer = null;
	protected UnitySurfaceMP4 mUnitySurfaceMP4;
	protected AliYun mAliYun = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host activity to be an AppActivity; any other host fails here with
		// a ClassCastException.
		mActivity = (AppActivity) getActivity();
		// A player already supplied through setUnityPlayer before onCreate is kept.
		if (mUnityPlayer == null)
			mUnityPlayer = mActivity.getUnityPlayer();
		mUnitySurfaceMP4 = new UnitySurfaceMP4();

		mAliYun = new AliYun();
		// Upload results are forwarded to Unity, and a null path is sent as an empty string so the
		// receiver always gets a string.
		mAliYun.init(mActivity, new AliYunListener() {
			@Override
			public void onUploadResult(String fileName, String path) {
				UnityPlayer.UnitySendMessage("Message", "OnUploadResult",
						path == null ? "" : path);
			}
		});

	}

	@Override
	public void setArguments(Bundle savedInstanceState) {
		// Arguments are ignored.
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.empty_activity, container, false);
		mLayout = (FrameLayout) mRootView
				.findViewById(R.id.empty_activity_frame_layout);
		// addView requires a player with no parent, which is why hide and onDestroyView remove it
		// from the layout.
		mLayout.addView(mUnityPlayer);
		return mRootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The player leaves the old layout so that the next onCreateView can add it again.
		if (mLayout != null)
			mLayout.removeView(mUnityPlayer);
	}

	public void setUnityPlayer(ARCameraUnityPlayer unityPlayer) {
		this.mUnityPlayer = unityPlayer;
	}

	public void windowFocusChanged(boolean hasFocus) {
		// The lookup runs again here because this call can come before onCreate has set the
		// player.
		if (mUnityPlayer == null) {
			if (mActivity == null) {
				mActivity = (AppActivity) getActivity();
			}
			if (mActivity != null)
				mUnityPlayer = mActivity.getUnityPlayer();
		}
		mUnityPlayer.windowFocusChanged(hasFocus);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (mUnityPlayer == null) {
			if (mActivity == null) {
				mActivity = (AppActivity) getActivity();
			}
			if (mActivity != null)
				mUnityPlayer = mActivity.getUnityPlayer();
		}
		mUnityPlayer.configurationChanged(newConfig);
	}

	public void show(Bundle bundle) {
		if (mUnityPlayer == null) {
			if (mActivity == null) {
				mActivity = (AppActivity) getActivity();
			}
			if (mActivity != null)
				mUnityPlayer = mActivity.getUnityPlayer();
		}
		// The player regains focus and resumes before the scene messages below are sent to it.
		mUnityPlayer.windowFocusChanged(true);
		mUnityPlayer.resume();
		mUnityPlayer.requestFocus();

		// The player is added back only if hide detached it, because adding a view that still has
		// a parent would throw.
		if (mLayout != null && mUnityPlayer.getParent() == null) {
			mLayout.addView(mUnityPlayer);
		}

		if (bundle != null) {
			String strConfiguration = bundle.getString("Configuration");
			if (strConfiguration != null) {
				UnityPlayer.UnitySendMessage("Console", "SetConfiguration",
						strConfiguration);
			}

			String strLoadScene = bundle.getString("LoadScene");
			String cachePath = bundle.getString("CachePath");
			String[] paths = bundle.getStringArray("LoadBundle");
			String data = bundle.getString("Data");
			// Bundles are sent before SetCachePath, so each path carries the cache prefix itself:
			// "/cache/" + "a.bundle" gives "/cache/a.bundle"; with no cache path the bare path is sent.
			if (paths != null) {
				for (String path : paths) {
					UnityPlayer.UnitySendMessage("Console", "LoadBundle",
							(cachePath == null ? "" : cachePath) + path);
				}
			}

			// SetCachePath comes after the LoadBundle messages, so the bundles do not depend on
			// it.
			if (cachePath != null) {
				UnityPlayer.UnitySendMessage("Console", "SetCachePath",
						cachePath);
			}
			if (strLoadScene != null) {
				UnityPlayer.UnitySendMessage("Console", "LoadScene",
						strLoadScene);
			}

			if (data != null) {
				UnityPlayer.UnitySendMessage("Console", "SetData", data);
			}

		}

	}

	public void hide() {
		if (mUnityPlayer == null) {
			if (mActivity == null) {
				mActivity = (AppActivity) getActivity();
			}
			if (mActivity != null)
				mUnityPlayer = mActivity.getUnityPlayer();
		}
		// The player pauses before losing focus, which is the reverse of the order used in show.
		mUnityPlayer.pause();
		mUnityPlayer.windowFocusChanged(false);

		// The player is removed only while it sits in this fragment's layout, so a player attached
		// elsewhere stays where it is.
		if (mLayout != null && mUnityPlayer.getParent() == mLayout) {
			mLayout.removeView(mUnityPlayer);
		}

	}

	public void uploadFileAli(String url, String code) {
		File file = new File(url);
		String absolutePath = file.getAbsolutePath();
		String product = CustomConfig.getInstance().getProduct();
		// For product "p", code "c" and url "/sdcard/a.mp4", the result is "p/c/sdcard/a.mp4",
		// because the absolute path brings its own leading slash.
		String uploadPath = product + "/" + code + absolutePath;

		mAliYun.upload(file, uploadPath);
	}

	public UnitySurfaceMP4 getMP4Recorder() {
		return mUnitySurfaceMP4;
	}

	private final int REQUEST_PICK_IMAGE = 1;

	public void pickImage() {
		Intent i = new Intent(Intent.ACTION_PICK, null);
		i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(i, REQUEST_PICK_IMAGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 1 is handled; any other result stops after the superclass has seen it.
		switch (requestCode) {
		case REQUEST_PICK_IMAGE:

			onPickImageResult(resultCode == Activity.RESULT_OK, data);
			break;
		}
	}

	private void onPickImageResult(boolean resultOk, Intent data) {
		String urlString = "";
		// A cancelled pick, or a result with no data, sends an empty string so that Unity always
		// gets a reply.
		if (resultOk && data != null && data.getData() != null) {
			Uri selectedImage = data.getData();
			urlString = selectedImage.getPath();
		}

		UnityPlayer.UnitySendMessage("Message", "handlePlatformResult",
				urlString);
	}

}
