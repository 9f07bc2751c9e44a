/*
 * Plays a media file by decoding its video and audio tracks with MediaCodec on two background
 * threads, turning each video frame into a BGRA OpenCV Mat for a caller to poll. loadVideo builds
 * both threads; the video thread's constructor already opens the file, starts the decoder and
 * sizes the Mats. startPlay starts both threads and stopPlay interrupts them. The video thread
 * writes into mVideoBuffers[mFrontId], swaps slots and raises mbBufferReady; a caller checks
 * isBufferReady, reads getBuffer and calls resetBufferReady. Both threads pace against the wall
 * clock from their start, and the audio thread publishes mAudioSampleTimeUs so video can seek
 * forward.
 */
package org.cocos2dx.lib;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class CvPlayer {
    public final String LOG_TAG = "DecodeActivity";
    protected int TIMEOUT_US = 0;
    protected int AUDIO_TIMEOUT_US = 0;
    /**
     * Two BGRA frames; the video thread fills one while getBuffer exposes the other, and
     * swapBuffer flips their roles.
     */
    protected Mat[] mVideoBuffers = new Mat[2];
    protected int mBackId;	// 接口线程的buffer的ID
    protected int mFrontId;  // 后台视频线程的buffer的ID
    protected int mWidth;		// 视频宽度
    protected int mHeight;	// 视频高度

    protected boolean mbPlaying;
    protected boolean mbLoading = false;
    protected boolean mbIsPngVideo = true;
    protected String mFileName;
    protected Thread mVideoThread;
    protected Thread mAudioThread;
    protected AudioTrack mAudioTrack;
    protected MediaExtractor mAudioExtractor;
    /**
     * Raised by the video thread after each swap and cleared only by resetBufferReady, so a caller
     * sees at most one pending notice however many frames passed.
     */
    protected Boolean mbBufferReady = false;
    /**
     * Audio extractor time of the next audio sample, read by the video thread to decide when to
     * seek ahead.
     */
    protected long mAudioSampleTimeUs = 0;
    protected boolean mbSoundEnable = true;
    /**
     * Shared with the audio thread, which reads its presentationTimeUs to wait for video; stays
     * null until a VideoDecodeThread is built.
     */
    private MediaCodec.BufferInfo mVideoInfo;
    // 加载视频
    public boolean loadVideo(String fileName, boolean isPng){
        // Returns false only while playing and not loading; a second call during loading returns
        // true and keeps the threads already built.
        boolean bResult = true;
        if(!mbLoading) {
            if(!mbPlaying) {
                mbIsPngVideo = isPng;
                mFileName = fileName;
                mVideoThread = new VideoDecodeThread();
                mAudioThread = new AudioThread();
                mbLoading = true;
            }else{
                bResult = false;
            }
        }
        return bResult;
    }


    /**
     * Its constructor runs on the thread calling loadVideo, so opening the file, starting the
     * decoder and waiting for the output format all happen there.
     */
    class VideoDecodeThread extends Thread {
        protected boolean mbInterrupt = false;
        protected MediaExtractor mVideoExtractor = new MediaExtractor();
        protected MediaCodec mVideoCodec;
        /**
         * Single-channel YUV 4:2:0 frame, height*3/2 rows by width columns, the layout cvtColor
         * expects for the YUV420 conversions.
         */
        protected Mat mYuvBuffer;
        public void interrupt() {
            super.interrupt();
            mbInterrupt = true;
        }
        public VideoDecodeThread() {
            try {
                mVideoExtractor.setDataSource(mFileName);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The first video track whose decoder is created is used; later video tracks are
            // skipped once mVideoCodec is set.
            for(int i=0; i < mVideoExtractor.getTrackCount(); ++i){
                MediaFormat format = mVideoExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if(mVideoCodec == null && mime.startsWith("video/")){
                    mVideoExtractor.selectTrack(i);
                    try {
                        mVideoCodec = MediaCodec.createDecoderByType(mime);
                        mVideoCodec.configure(format, null, null, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if(null == mVideoCodec) Log.e(LOG_TAG, "Can't find video info!");
            try {
                mVideoCodec.start();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            mVideoInfo = new MediaCodec.BufferInfo();
            boolean bSizeChanged = false;
            boolean bStarted = false;
            // 等待输出缓冲区与输出格式都就绪
            while (!bSizeChanged || !bStarted) {
                // TIMEOUT_US is 0, which makes every dequeue return
                // immediately, so these loops poll.
                int inIndex = mVideoCodec.dequeueInputBuffer(TIMEOUT_US);

                if(inIndex >= 0) {
                    ByteBuffer buffer = mVideoCodec.getInputBuffers()[inIndex];
                    //  InputBuffer 里放一帧原始视频数据交给解码器去处理
                    int sz = mVideoExtractor.readSampleData(buffer, 0);
                    if (sz < 0) {
                        // 发送一个 flag 为 MediaCodec.BUFFER_FLAG_END_OF_STREAM 的空流进去
                        mVideoCodec.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        mVideoCodec.queueInputBuffer(inIndex, 0, sz, mVideoExtractor.getSampleTime(), 0);
                        mVideoExtractor.advance();
                    }
                }
                int outIndex = mVideoCodec.dequeueOutputBuffer(mVideoInfo, TIMEOUT_US);
                switch (outIndex) {
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        bStarted = true;
                        break;
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        MediaFormat format = mVideoCodec.getOutputFormat();
                        mWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                        // In PNG mode the decoded frame is twice as wide as the picture, e.g. 1280
                        // becomes 640, and the native helpers build colour and alpha into a
                        // 640-wide BGRA Mat.
                        if(mbIsPngVideo){
                            mWidth = (int) (0.5 * mWidth);
                        }
                        mHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                        // Any earlier Mats are released before reallocating, so a second format
                        // change resizes without holding the old native memory.
                        for(int i = 0; i < 2; ++i) {
                            if(mVideoBuffers[i] != null)mVideoBuffers[i].release();
                            mVideoBuffers[i] = new Mat(mHeight, mWidth, CvType.CV_8UC4);
                        }

                        if(mYuvBuffer != null)mYuvBuffer.release();
                        // For 640x480 this is 720 rows by 640 columns: 480 luma rows plus 240 rows
                        // of chroma.
                        mYuvBuffer = new Mat(mHeight * 3 / 2, mWidth, CvType.CV_8UC1);

                        // Equal ids make getBuffer return null until run performs its first swap.
                        mBackId = 0;
                        mFrontId = 0;
                        bSizeChanged = true;
                        break;
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        break;
                    default:
                        // A real frame arriving before both events is released unrendered and ends
                        // the wait early.
                        mVideoCodec.releaseOutputBuffer(outIndex, false);
                        return;
                }
            }

        }

        public void run() {
            mbInterrupt = false;
            boolean bEOS = false;
            boolean bIsRgbFrameReady = false;
            // Wall-clock origin for pacing; a frame is shown no earlier than its presentation time
            // after this instant.
            long nAbsoluteStartMs = System.currentTimeMillis();
            // Without a decoder (no video track, or none could be made) the thread only releases.
            while (!mbInterrupt && mVideoCodec != null) {
                if (!bEOS) {
                    // When audio leads the next video sample by over 100 ms the video jumps to a
                    // sync frame near the audio time; e.g. audio at 2,350,000 us and video at
                    // 2,200,000 us differ by 150,000, so it seeks.
                    if (mAudioExtractor != null && (mAudioSampleTimeUs - mVideoExtractor.getSampleTime()) > 100000) {
                        mVideoExtractor.seekTo(mAudioSampleTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    }
                    int inIndex = mVideoCodec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer buffer = mVideoCodec.getInputBuffers()[inIndex];
                        //  InputBuffer 里放一帧原始视频数据交给解码器去处理
                        int sz = mVideoExtractor.readSampleData(buffer, 0);
                        if (sz < 0) {
                            // 发送一个 flag 为 MediaCodec.BUFFER_FLAG_END_OF_STREAM 的空流进去
                            mVideoCodec.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            bEOS = true;
                        } else {
                            mVideoCodec.queueInputBuffer(inIndex, 0, sz, mVideoExtractor.getSampleTime(), 0);
                            mVideoExtractor.advance();
                        }
                    }
                }
                bIsRgbFrameReady = false;
                boolean bIsAllFrameReceived = false;
                int outIndex = mVideoCodec.dequeueOutputBuffer(mVideoInfo, TIMEOUT_US);
                if (outIndex >= 0) {
                    ByteBuffer byteBuffer = mVideoCodec.getOutputBuffers()[outIndex];
                    //　Yuv to RGB 及Yuv的Alpha通道处理
                    if(null != mVideoBuffers[mFrontId]) {
                        if(!mbIsPngVideo) {
                            // Plain video copies the whole YUV frame unchanged, width*height*3/2
                            // bytes, e.g. 460,800 for 640x480.
                            nativeCopyToMat(byteBuffer, mYuvBuffer.dataAddr(), mWidth * mHeight * 3 / 2);
                        }

                        MediaFormat format = mVideoCodec.getOutputFormat();
                        // Semi-planar is assumed when the output format lacks a "color-format"
                        // key.
                        int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                        if(format.containsKey("color-format")){
                            colorFormat = format.getInteger("color-format");
                        }
                        int convertType;
                        switch (colorFormat)
                        {
                            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                                convertType = Imgproc.COLOR_YUV420sp2BGRA;
                                if(mbIsPngVideo) nativeYuv420spCopyToRgbMat(byteBuffer, mYuvBuffer.dataAddr(), mWidth, mHeight);
                                break;
                            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                                convertType = Imgproc.COLOR_YUV420p2BGRA;
                                if(mbIsPngVideo) nativeYuv420pCopyToRgbMat(byteBuffer, mYuvBuffer.dataAddr(), mWidth, mHeight);
                                break;
                            default:
                                convertType = Imgproc.COLOR_YUV420sp2BGRA;
                                // Recovers the decoder's padded height from the buffer size; with
                                // full width 1280 (mWidth 640) and 736 padded rows, limit
                                // 1,413,120 gives 1,413,120/640/2 = 1104 YUV rows, then /3*2 =
                                // 736. Each step is integer division.
                                if(mbIsPngVideo) nativeOtherYuv420spCopyToRgbMat(byteBuffer, mYuvBuffer.dataAddr(), mWidth, mHeight, byteBuffer.limit() / mWidth / 2 / 3 * 2);
                                break;
                        }

                        // Converts the whole YUV Mat into the front slot; the YUV-to-BGRA
                        // conversion writes all four channels.
                        Imgproc.cvtColor(mYuvBuffer, mVideoBuffers[mFrontId], convertType);

                        if(mbIsPngVideo) {
                            // Alpha is written after cvtColor, because the conversion would
                            // otherwise overwrite it.
                            nativeCopyToAlphaNew(byteBuffer, mVideoBuffers[mFrontId].dataAddr(), mWidth, mHeight);
                        }
                    }
                    mVideoCodec.releaseOutputBuffer(outIndex, true);
                    bIsRgbFrameReady = true;
                }

                // flags keeps its last value when no buffer was dequeued, so the end-of-stream
                // check only changes after a real dequeue.
                if ((mVideoInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    bIsAllFrameReceived = true;
                }

                if (bIsAllFrameReceived) {
                    break;
                }

                if(bIsRgbFrameReady) {
                    // Swapping before raising the flag means a caller seeing the flag reads the
                    // slot just filled.
                    swapBuffer();
                    synchronized (mbBufferReady){
                        mbBufferReady = true;
                    }
                    // 控制播放速度
                    while (mVideoInfo.presentationTimeUs / 1000 > System.currentTimeMillis() - nAbsoluteStartMs) {
                        try {
                            sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            }

            if(mVideoCodec!=null) {
                mVideoCodec.stop();
                mVideoCodec.release();
            }

            if (mVideoExtractor != null) {
                mVideoExtractor.release();
            }
            // Cleared only here, so isPlaying stays true until the video thread has released its
            // codec and extractor, even after stopPlay.
            mbPlaying = false;
        }
    }

    /**
     * Decodes audio into a streaming AudioTrack and holds itself back behind both the video
     * presentation time and its own clock.
     */
    class AudioThread extends Thread {
        protected MediaCodec mAudioCodec;
        private boolean mRunning = false;
        public void interrupt() {
            super.interrupt();
            mRunning = false;
        }
        public void run() {
            mRunning = true;
            // Created inside run, so the video thread sees mAudioExtractor as null until this
            // thread starts and skips seeking meanwhile.
            mAudioExtractor = new MediaExtractor();
            boolean bEOS = false;
            try {
                mAudioExtractor.setDataSource(mFileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Used when the track has no sample rate or reports 0. Output is 16-bit PCM, mono for a
            // mono track and stereo otherwise.
            int nAudioSampleRate = 22050;
            int nChannelConfig = AudioFormat.CHANNEL_OUT_STEREO;
            int trackCount = mAudioExtractor.getTrackCount();
            for(int i=0; i < trackCount; ++i){
                MediaFormat format = mAudioExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // A failure while reading sample rate or channel count keeps the defaults but
                // still selects the track and makes a decoder.
                if(mAudioCodec == null && mime.startsWith("audio")){
                    try {
                        int audioSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        if(0 != audioSampleRate) nAudioSampleRate = audioSampleRate;
                        if(1 == format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)) nChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mAudioExtractor.selectTrack(i);
                    try {
                        mAudioCodec = MediaCodec.createDecoderByType(mime);
                        mAudioCodec.configure(format, null, null, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The smallest buffer the platform accepts for this rate and channel layout is used as
            // the track's buffer size.
            int minBufferSize = AudioTrack.getMinBufferSize(nAudioSampleRate,
                    nChannelConfig, AudioFormat.ENCODING_PCM_16BIT);
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, nAudioSampleRate,
                    nChannelConfig, AudioFormat.ENCODING_PCM_16BIT,  minBufferSize, AudioTrack.MODE_STREAM);

            // Without an audio decoder the loop is skipped and the thread only releases what it
            // made; the video thread then plays on its own clock.
            if(mAudioCodec != null) {
                try {
                    mAudioCodec.start();
                    mAudioTrack.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                Log.e(LOG_TAG, "Can't find audio info");
                mRunning = false;
            }

            MediaCodec.BufferInfo audioInfo = new MediaCodec.BufferInfo();
            long nAudioAbsoluteStartMs = System.currentTimeMillis();
            while(mRunning) {
                if(!bEOS) {
                    int inIndex = mAudioCodec.dequeueInputBuffer(AUDIO_TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer buffer = mAudioCodec.getInputBuffers()[inIndex];
                        int sz = mAudioExtractor.readSampleData(buffer, 0);
                        if (sz < 0) {
                            mAudioCodec.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            bEOS = true;
                        } else {
                            mAudioCodec.queueInputBuffer(inIndex, 0, sz, mAudioExtractor.getSampleTime(), 0);
                            mAudioExtractor.advance();
                        }
                    }
                }

                int outIndex = mAudioCodec.dequeueOutputBuffer(audioInfo, AUDIO_TIMEOUT_US);
                switch (outIndex) {
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        break;
                    default:
                        ByteBuffer outBuffer = mAudioCodec.getOutputBuffers()[outIndex];
                        // Copies audioInfo.size bytes out before releasing the buffer; when sound
                        // is disabled the data is decoded and dropped, so timing and sync still
                        // advance.
                        final byte[] chunk = new byte[audioInfo.size];
                        outBuffer.get(chunk);
                        outBuffer.clear();
                        if(mbSoundEnable)mAudioTrack.write(chunk, 0, chunk.length);
                        mAudioCodec.releaseOutputBuffer(outIndex, false);

                        break;
                }
                // End of stream stops the loop.
                if((audioInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0){
                    break;
                }

                // 因为音频帧本身很散，所以处理音频帧时记录下记录SampleTimeUs，视频处理的时候就可以根据当前SampleTimeUS来对视频帧进行seek
                mAudioSampleTimeUs = mAudioExtractor.getSampleTime();

                // 音视频同步, 防止视频帧过少造成无限程卡在这个位置
                while (mVideoInfo != null && (audioInfo.presentationTimeUs - mVideoInfo.presentationTimeUs) > 10000
                        || (audioInfo.presentationTimeUs) / 1000 > System.currentTimeMillis() - nAudioAbsoluteStartMs) {
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }

            if(mAudioCodec!=null) {
                mAudioCodec.stop();
                mAudioCodec.release();
            }
            if(mAudioExtractor != null){
                mAudioExtractor.release();
                // Nulling the field stops the video thread from seeking on an extractor that is
                // already released.
                mAudioExtractor = null;
            }
            if(mAudioTrack != null){
                mAudioTrack.stop();
                mAudioTrack.release();
                mAudioTrack = null;
            }
        }
    }

    // UI 线程
    //播放视频
    public boolean startPlay(){
        // Needs a prior loadVideo; resetting the audio time keeps the video thread from seeking on
        // a value left by an earlier playback.
        boolean bResult = false;
        if(mVideoThread != null) {
            mAudioSampleTimeUs = 0;
            mbLoading = false;
            mbPlaying = true;
            mVideoThread.start();
            mAudioThread.start();
            bResult = true;
        }
        return bResult;
    }

    //停止播放
    public boolean stopPlay(){
        // Interrupting only sets each thread's stop flag; the threads release their own codecs
        // afterwards, and nulling the references lets the next loadVideo build new ones.
        boolean bResult = false;
        mbLoading = false;
        if(isPlaying() && mVideoThread != null){
            if(mAudioThread != null){
                mAudioThread.interrupt();
            }
            if(mVideoThread != null){
                mVideoThread.interrupt();
            }
            mAudioThread = null;
            mVideoThread = null;
            bResult = true;
        }
        return bResult;
    }

    /**
     * Read for each decoded chunk, so it applies from the next chunk while decoding and sync go
     * on.
     */
    public void setSoundEnable(boolean bEnable){
        mbSoundEnable = bEnable;
    }

    /**
     * Zero until the video constructor sees the output format, and already halved for PNG video.
     */
    public int width(){
        return mWidth;
    }

    public int height(){
        return mHeight;
    }

    public boolean isPlaying(){
        return mbPlaying;
    }

    public boolean isBufferReady(){
        synchronized (mbBufferReady){
            return mbBufferReady;
        }
    }

    /**
     * Returns the slot the video thread is not writing; null until the first swap, after which the
     * ids always differ.
     */
    public Mat getBuffer (){
        if(mFrontId!=mBackId) return mVideoBuffers[mBackId];
        return null;
    }

    public void resetBufferReady(){
        synchronized (mbBufferReady){
            mbBufferReady = false;
        }
    }

    /**
     * From 0/0 the first swap gives front 1, back 0, exposing the first frame written into slot 0;
     * each later swap trades the two, e.g. front 1/back 0 becomes front 0/back 1.
     */
    protected void swapBuffer(){
        if(mFrontId == mBackId){
            mFrontId = 1;
            mBackId = 0;
        }else{
            mFrontId = mBackId;
            mBackId = 1 - mBackId;
        }
    }

    public native void nativeCopyToBuffer(ByteBuffer byteBuffer, long dataAddr, int rgbWidth, int rgbHeight);
    public native void nativeCopyToAlpha(ByteBuffer byteBuffer, long dataAddr, int rgbWidth, int rgbHeight);
    public native void nativeCopyToAlphaNew(ByteBuffer byteBuffer, long dataAddr, int rgbWidth, int rgbHeight);
    /**
     * Callers pass dataAddr() of Mats allocated in the format-change branch, so these run only
     * after the frame sizes are known.
     */
    public native void nativeCopyToMat(ByteBuffer byteBuffer, long dataAddr, int yuv_buf_size);
    public native void nativeYuv420pCopyToRgbMat(ByteBuffer byteBuffer, long dataAddr, int width, int height);
    public native void nativeYuv420spCopyToRgbMat(ByteBuffer byteBuffer, long dataAddr, int width, int height);
    public native void nativeOtherYuv420spCopyToRgbMat(ByteBuffer byteBuffer, long dataAddr, int width, int height, int align_height);
}
