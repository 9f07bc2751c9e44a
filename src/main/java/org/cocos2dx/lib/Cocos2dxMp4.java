/*
 * Bridges video recording and playback to native code through OpenCV matrices. startRecord must
 * run first, since it fixes the frame size. getBufferAddress then lazily allocates a four-channel
 * 8-bit buffer of that size and hands out its pixel address. grabFrame passes the filled buffer to
 * the recorder, and stopRecord frees it. Playback runs loadPngVideo or loadJpgVideo, then
 * startVideoPlay, then polls isVideoPlayBufferReady, reads the address and calls
 * resetVideoPlayBufferReady.
 */
package org.cocos2dx.lib;

import android.content.Context;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Cocos2dxMp4 {
	
	protected static final int VIDEO_BIT_RATE = 2000000;
	protected static final int AUDIO_BIT_RATE = 6400;
	
	protected CvRecorder mRecorder;
	protected CvPlayer mPlayer;
	protected Mat mBuffer;
	protected int mWidth;
	protected int mHeight;
	protected Context mContext;
	
	public Cocos2dxMp4(Context context) {
		mContext = context;
		mRecorder = new CvRecorder();
		mPlayer = new CvPlayer();
	}
	
	public boolean startRecord(String savePath, int frameRate, int sampleRate, int width, int height) {
		boolean ok = mRecorder.startRecord(
				savePath, 
				VIDEO_BIT_RATE, 
				frameRate, 
				AUDIO_BIT_RATE, 
				sampleRate, 
				width, 
				height);
		if (!ok) return false;
		mWidth = width;
		mHeight = height;
		return true;
	}
	
	public long getBufferAddress() {
		if (mBuffer == null) {
			// At 640x480 this is 480 rows by 640 columns of 4 bytes each, 1,228,800 bytes. The
			// same Mat is reused until stopRecord, so one address serves every frame.
			mBuffer = new Mat(mHeight, mWidth, CvType.CV_8UC4);
		}
		return mBuffer.dataAddr();
	}
	
	public boolean grabFrame() {
		boolean ret = false;
		// Before any getBufferAddress call there is no buffer, and false is returned.
		if (mBuffer != null) {
			ret = mRecorder.grabVideoFrame(mBuffer);
		}
		return ret;
	}
	
	public boolean stopRecord(boolean bSave) {
		if (mBuffer != null) {
			mBuffer.release();
			mBuffer = null;
		}
		return mRecorder.stopRecord();
	}
	
	public boolean stopAudioRecord() {
		return mRecorder.stopAudioRecord();
	}
	
	public boolean loadPngVideo(String videoPath) {
		return mPlayer.loadVideo(videoPath, true);
	}
	
	public boolean loadJpgVideo(String videoPath) {
		return mPlayer.loadVideo(videoPath, false);
	}
	
	public boolean startVideoPlay() {
		return mPlayer.startPlay();
	}
	
	public void setSoundEnable(boolean enable) {
		mPlayer.setSoundEnable(enable);
	}
	
	public int getVideoPlayWidth() {
		return mPlayer.width();
	}
	
	public int getVideoPlayHeight() {
		return mPlayer.height();
	}

	public boolean isVideoPlaying() {
		return mPlayer.isPlaying();
	}
	
	public boolean isVideoPlayBufferReady() {
		return mPlayer.isBufferReady();
	}
	
	public long getVideoPlayBufferAddress() {
		Mat buffer = mPlayer.getBuffer();
		// A return of 0 tells native code that no frame buffer exists yet.
		return buffer != null ? buffer.dataAddr() : 0;
	}
	
	public void resetVideoPlayBufferReady() {
		mPlayer.resetBufferReady();
	}
	
	public boolean stopVideoPlay() {
		return mPlayer.stopPlay();
	}
}
