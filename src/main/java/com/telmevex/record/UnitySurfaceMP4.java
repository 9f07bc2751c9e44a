/*
 * Bridges Unity to a surface-fed recorder. Unity sets a callback target and the recording
 * settings, starts recording with a path, and calls onRenderImage each frame with a texture. The
 * first frame after a start builds the EncodeSurface on the recorder's input surface, draws, and
 * starts the recorder on the UI thread; later frames only draw. When the state falls back to 0,
 * the next frame releases the encode surface and sends "0" to Unity. The recorder's start callback
 * sends "2". mState is shared between startRecord, the listener and onRenderImage.
 */
package com.telmevex.record;

import com.unity3d.player.UnityPlayer;

public class UnitySurfaceMP4 {
    protected final static int VIDEO_BIT_RATE = 2_000_000;
    protected final static int AUDIO_BIT_RATE = 10_680;
    protected final static int STATE_IDLE = 0;
    /**
     * Stopped equals idle, so onRenderImage and Unity cannot tell a stop from the initial state.
     */
    protected final static int STATE_STOPPED = STATE_IDLE;
    protected final static int STATE_STARTED = 2;

    protected String mObjectName;
    protected String mStateChangeMsg;
    protected int mFrameRate;
    protected int mSampleRate;
    protected int mWidth;
    protected int mHeight;

    protected int mState;
    protected boolean mbStopped;
    protected int mDelayStart;

    protected UnitySurfaceRecorder mRecorder;
    protected EncodeSurface mEncodeSurface;

    protected OnStateChangeListener mOnStateChangeListener;

    public UnitySurfaceMP4() {
        mRecorder = new UnitySurfaceRecorder();
        mEncodeSurface = new EncodeSurface();
        // Idle and already stopped, so onRenderImage does nothing until startRecord sets -1,
        // which it treats as recording like every value except 0.
        mState = STATE_IDLE;
        mbStopped = true;
        mDelayStart = -1;

        mOnStateChangeListener = new OnStateChangeListener() {
            public void onRecorderStoped() {
                // Setting state 0 lets the next onRenderImage release the surface and notify
                // Unity.
                mState = STATE_STOPPED;
            }

            public void onRecorderStarted() {
                mState = STATE_STARTED;
                sendMessage(String.format("%d", mState));
            }
        };
    }

    public void setGameObject(String objectName, String message) {
        mObjectName = objectName;
        mStateChangeMsg = message;
    }

    // must invoke before startRecord
    public void setRecorderConfig(int frameRate, int sampleRate, int width, int height) {
        mFrameRate = frameRate;
        mSampleRate = sampleRate;
        mWidth = width;
        mHeight = height;
    }

    public void startRecord(String path) {
        // Clearing this flag arms the single stop notification in onRenderImage.
        mbStopped = false;
        mState = -1;
        mDelayStart = 0;

        mRecorder.setOnStateChangeListener(mOnStateChangeListener);
        // Bit rates are in bits per second. Frame rate, sample rate and size come from
        // setRecorderConfig. A recorder that could not start is reported to Unity as stopped.
        if (!mRecorder.startRecord(path, VIDEO_BIT_RATE, mFrameRate, AUDIO_BIT_RATE, mSampleRate, mWidth, mHeight)) {
            // Because mbStopped is already false, the next onRenderImage releases the encode
            // surface and sends "0".
            mState = STATE_STOPPED;
        }
    }

    public boolean onRenderImage(int texture) {
        if (mState != STATE_IDLE) {
            if (!mEncodeSurface.isSetUp()) {
                // If setup fails, isSetUp stays false and setup is tried again on the next frame.
                mEncodeSurface.eglSetUp(mWidth, mHeight, mRecorder.getInputSurface());
                mEncodeSurface.createSimpleRender(texture);

                if (mEncodeSurface.isSetUp()) {
                    mEncodeSurface.render();

                    // The recorder is started only after the first frame has been drawn, and the
                    // start runs on the UI thread.
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRecorder.start();
                        }
                    });
                }
            } else {
                mEncodeSurface.render();
            }
        } else if (!mbStopped) {
            // mbStopped makes this release and message happen once per stop, not on every idle
            // frame.
            mEncodeSurface.release();
            mbStopped = true;

            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendMessage(String.format("%d", STATE_IDLE));
                }
            });
        }

        return true;
    }

    public boolean stopRecord() {
        return mRecorder.stopRecord();
    }

    public boolean stopAudio() {
        return mRecorder.stopAudioRecord();
    }

    protected void sendMessage(String state) {
        // Messages are dropped until setGameObject supplies non-empty object and method names.
        if ((mObjectName != null && !mObjectName.isEmpty()) &&
                (mStateChangeMsg != null && !mStateChangeMsg.isEmpty())) {
            UnityPlayer.UnitySendMessage(mObjectName, mStateChangeMsg, state);
        }
    }

    interface OnStateChangeListener {
        void onRecorderStarted();
        void onRecorderStoped();
    }
}
