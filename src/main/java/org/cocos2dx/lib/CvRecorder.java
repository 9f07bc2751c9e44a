/*
 * Records an MP4 file from OpenCV RGBA frames and microphone audio, each encoded on its own thread
 * and written through one shared MediaMuxer. startRecord stores the settings, creates the muxer
 * and starts a VideoEncodeThread and an AudioEncodeThread, whose constructors read those settings
 * from the outer fields. grabVideoFrame clones frames into the video thread's queue; that thread
 * converts them to YUV and feeds an AVC encoder, while the audio thread reads PCM from the mic
 * into an AAC encoder. Each thread registers its track when its encoder reports an output format,
 * and samples are written only after both tracks exist and the muxer has started. stopRecord
 * drains the video encoder, then reset tears everything down.
 */
package org.cocos2dx.lib;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.Process;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

@SuppressLint("NewApi")
public class CvRecorder {
	/**
	 * A queued video frame: the cloned RGBA Mat and a timestamp in microseconds from getPtsUs,
	 * taken when the frame was queued rather than when it is encoded.
	 */
	class VideoFrame {
		public long mPtsUs;
		public Mat mBuffer;
	};
	
	class VideoEncodeThread extends Thread {
		protected static final String MIME_TYPE = "video/avc";
		protected static final int TIMEOUT_USEC = 10000;
		/**
		 * Cap on queued frames; addFrame refuses more, so a slow encoder drops frames instead of
		 * growing memory.
		 */
		protected static final int MAX_BUFFERS = 100;
		protected MediaCodec mMediaCodec;
		protected MediaCodec.BufferInfo mBufferInfo;
		/**
		 * Last timestamp written to the muxer; getPtsUs never returns less than this.
		 */
		protected long mPrevPtsUs;
		protected boolean mbRecording;
		/**
		 * Set by waitUntilFinish from the caller's thread; once the queue is empty, it makes run
		 * send end of stream and exit.
		 */
		protected boolean mbWaitUntilFinish;
		protected int mTrackId = -1;
		protected Mat mYuvBuffer;
		/**
		 * Kept as the default when the encoder lists neither of the two YUV 4:2:0 layouts checked
		 * below.
		 */
		protected int mMediaColorFmt = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
		/**
		 * Shared between the caller's thread (addFrame) and the encoder thread (run); additions
		 * and removals synchronize on the list itself.
		 */
		protected ArrayList<VideoFrame> mFrames = new ArrayList<VideoFrame>();
		
		@SuppressWarnings("deprecation")
		public VideoEncodeThread() {
			try {
				// If creation throws, the exception is only printed and mMediaCodec stays null, so
				// the next line throws out of the constructor, and startRecord catches it.
				mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			MediaCodecInfo ci = mMediaCodec.getCodecInfo();
			MediaCodecInfo.CodecCapabilities caps = ci.getCapabilitiesForType(MIME_TYPE);
			// Whichever of the two layouts appears first in the encoder's own list is chosen.
			for (int format : caps.colorFormats) {
				if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
					mMediaColorFmt = format;
					break;
				} else if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
					mMediaColorFmt = format;
					break;
				}
			}
			// Both 4:2:0 layouts need width*height luma bytes plus half that again for chroma,
			// held as a one-channel Mat with height*3/2 rows: 640x480 gives 720 rows of 640, or
			// 460800 bytes.
			mYuvBuffer = new Mat(mHeight * 3 / 2, mWidth, CvType.CV_8UC1);
			mBufferInfo = new MediaCodec.BufferInfo();
			MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
			format.setInteger(MediaFormat.KEY_BIT_RATE, mVideoBitRate);
			format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
			// One key frame per second of video.
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mMediaColorFmt);
			mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		}
		
		@SuppressLint("InlinedApi")
		public void run() {
			mbRecording = true;
			mMediaCodec.start();
			encodeLoop:
			while(!Thread.interrupted()) {
				VideoFrame frame = null;
				// Takes the oldest frame under the list's lock, so frames are encoded in the order
				// they were queued.
				synchronized (mFrames) {
					if (mFrames.size() > 0) {
						frame = mFrames.get(0);
						mFrames.remove(0);
					}
				}
				
				// Once the queue is drained after waitUntilFinish, a pass with no frame queues an
				// empty end-of-stream buffer and drains the encoder until it comes out, so the
				// frames the encoder still holds are written.
				if (frame != null || mbWaitUntilFinish) {
					// Semi-planar input is built by the native converter straight from the Mat
					// data addresses; planar input uses OpenCV's RGBA to I420 conversion. Both
					// write into mYuvBuffer.
					if (frame != null && mMediaColorFmt == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
						nativeRgba2Yuv420sp(frame.mBuffer.dataAddr(), mYuvBuffer.dataAddr(), mWidth, mHeight);
					}
					else if (frame != null && mMediaColorFmt == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
						Imgproc.cvtColor(frame.mBuffer, mYuvBuffer, Imgproc.COLOR_RGBA2YUV_I420);
					}
					
					// The clone from grabVideoFrame is freed here once its pixels are in
					// mYuvBuffer, even if no input buffer is free below.
					if (frame != null)
						frame.mBuffer.release();
					
					try {
						ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
						ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();
						
						// If no input buffer frees up within TIMEOUT_USEC (10 ms), this frame is
						// skipped; it has already been converted and released.
						int inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
						if (inputBufferIndex >= 0) {
							// A frame fills the whole YUV buffer; the end-of-stream pass sends
							// zero bytes with the EOS flag and a fresh timestamp.
							int len = frame != null ? mYuvBuffer.cols() * mYuvBuffer.rows() : 0;
							ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
							inputBuffer.limit(len);
							nativeCopyToByteBuffer(mYuvBuffer.dataAddr(), inputBuffer, len);
							mMediaCodec.queueInputBuffer(inputBufferIndex, 0, len, frame != null ? frame.mPtsUs : getPtsUs(),
									frame != null ? 0 : MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							
							// With a frame, draining stops after one output buffer or on
							// INFO_TRY_AGAIN_LATER, so control goes back to the queue; on the EOS
							// pass it keeps polling until the EOS buffer appears.
							while (true) {
								int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
								if (outputBufferIndex >= 0) {
									ByteBuffer buf = outputBuffers[outputBufferIndex];
									// Codec config data is not written as a sample; setting size
									// to 0 makes the write check below skip it.
									if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
										mBufferInfo.size = 0;
									}
									
									// Output that arrives before the track is registered is
									// dropped, and writeSampleData also drops it until the muxer
									// has started.
									if (mBufferInfo.size > 0 && mTrackId >= 0) {
										// The encoder carries frame.mPtsUs, the capture time, to
										// its output; it is shifted back by mDeltaTime.
										mBufferInfo.presentationTimeUs -= mDeltaTime;
										writeSampleData(mTrackId, buf, mBufferInfo);
										mPrevPtsUs = mBufferInfo.presentationTimeUs;
									}
									mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
									if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
										break encodeLoop;
									}
									if (frame != null)
										break;
								}
								else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && mTrackId < 0) {
									MediaFormat format = mMediaCodec.getOutputFormat();
									mTrackId = addVideoTrack(format);
								}
								else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
									inputBuffers = mMediaCodec.getInputBuffers();
									outputBuffers = mMediaCodec.getOutputBuffers();
								}
								else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER && frame != null) {
									break;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A failed end-of-stream pass ends the loop, as nothing more can be drained.
						if (frame == null)
							break;
					}
				}
				else {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
			
			// Runs on every exit path: interrupt, or the end of stream that follows a drained queue
			// after waitUntilFinish.
			mMediaCodec.stop();
			mMediaCodec.release();
			mbRecording = false;
		}
		
		/**
		 * The size check happens outside the lock. On false the caller still owns the Mat and must
		 * free it.
		 */
		public boolean addFrame(Mat buf) {
			if (mFrames.size() >= MAX_BUFFERS) {
				return false;
			}
			
			VideoFrame f = new VideoFrame();
			f.mPtsUs = getPtsUs();
			f.mBuffer = buf;
			
			synchronized (mFrames) {
				mFrames.add(f);
			}
			
			return true;
		}
		
		public void waitUntilFinish() {
			mbWaitUntilFinish = true;
		}
		
		public boolean isRecording() {
			return mbRecording;
		}
		
		/**
		 * Clamps to the last written timestamp: if mPrevPtsUs is 5000 and the clock reads 4990,
		 * then 4990 + (5000 - 4990) gives 5000.
		 */
		protected long getPtsUs()
        {
        	long result = System.nanoTime() / 1000L;
        	if(result < mPrevPtsUs)
        		result += (mPrevPtsUs - result);
        	return result;
        }
	};
	
	class AudioEncodeThread extends Thread {
		protected static final String MIME_TYPE = "audio/mp4a-latm";
        protected static final int TIMEOUT_USEC = 10000;
        /**
         * Bytes per mic read, which is also the size of the read buffer: 1024 bytes, or 512 mono
         * 16-bit samples.
         */
        protected static final int SAMPLES_PER_FRAME = 1024;
        protected static final int FRAMES_PER_BUFFER = 25;
        protected MediaCodec mMediaCodec;
        protected MediaCodec.BufferInfo mBufferInfo;
        
        protected boolean mbRecording;
        protected int mTrackId = -1;
        protected long mPrevPtsUs;
        
        public AudioEncodeThread() {
        	// Mono AAC-LC at mSampleRate and mAudioBitRate, read from the outer fields, so
        	// startRecord must set them before this runs.
        	final MediaFormat audioFormat = MediaFormat.createAudioFormat(MIME_TYPE, mSampleRate, 1);
            audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            audioFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
            audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, mAudioBitRate);
            audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
            
            mBufferInfo = new MediaCodec.BufferInfo();
            
            try {
				mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
			} catch (Exception e) {
				e.printStackTrace();
			}
            mMediaCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        }
        
        @Override
        public void run() {
        	mbRecording = true;
        	mMediaCodec.start();
        	Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        	try {
				final int min_buffer_size = AudioRecord.getMinBufferSize(
					mSampleRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
				// The record buffer is 25 chunks of 1024 bytes, or 25600, unless AudioRecord needs
				// more. In that case the minimum is rounded up to a multiple of 1024 and then
				// doubled: a minimum of 30000 gives (29 + 1) * 1024 * 2 = 61440.
				int buffer_size = SAMPLES_PER_FRAME * FRAMES_PER_BUFFER;
				if (buffer_size < min_buffer_size)
					buffer_size = ((min_buffer_size / SAMPLES_PER_FRAME) + 1) * SAMPLES_PER_FRAME * 2;
				
				AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					mSampleRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, buffer_size);
				try {
					final ByteBuffer buf = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME);
					int readBytes;
					audioRecord.startRecording();
					try {
						recordLoop:
						for (; !Thread.interrupted(); ) {
							// read audio data from internal mic
							buf.clear();
							// read fills buf from position 0; a zero or negative result skips
							// encoding for this pass.
							readBytes = audioRecord.read(buf, SAMPLES_PER_FRAME);
							if (readBytes <= 0) {
								continue;
							}
							
							// Setting the position and then flipping leaves exactly readBytes
							// readable from 0, so put copies only the bytes just read.
							buf.position(readBytes);
							buf.flip();
							
							ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
							ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();
							
							final int inputBufIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
							if (inputBufIndex >= 0) {
								final ByteBuffer inputBuffer = inputBuffers[inputBufIndex];
								inputBuffer.clear();

								inputBuffer.put(buf);
								// The timestamp here is taken when the chunk is queued; the
								// output's timestamp is replaced at write time.
								mMediaCodec.queueInputBuffer(inputBufIndex, 0, readBytes,
									getPtsUs(), 0);
							}
							else {
								// No free input buffer within TIMEOUT_USEC: this chunk is dropped, and
								// the encoder's output is still drained below.
							}
							
							// encode
							
							for (; ; ) {
								// One output buffer or INFO_TRY_AGAIN_LATER ends the drain for
								// this chunk; a format or buffers change loops again.
								final int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
								if (outputBufferIndex >= 0) {
									final ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
									if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
										// ignore codec config data
										mBufferInfo.size = 0;
									}

									if (mBufferInfo.size > 0 && mTrackId >= 0) {
										// Audio timestamps are taken at write time, and
										// mDeltaTime is not applied to them.
										mBufferInfo.presentationTimeUs = getPtsUs();
										writeSampleData(mTrackId, outputBuffer, mBufferInfo);
										mPrevPtsUs = mBufferInfo.presentationTimeUs;
									}

									mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
									if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
										// when EOS come.
										break recordLoop;
									}
									break;
								} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
									&& mTrackId < 0) {
									// first time only: register the output format with the muxer
									final MediaFormat format = mMediaCodec.getOutputFormat();
									mTrackId = addAudioTrack(format);
								} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
									inputBuffers = mMediaCodec.getInputBuffers();
									outputBuffers = mMediaCodec.getOutputBuffers();
								} else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
									break;
								}
							}
						}
					} finally {
						// Stop and release sit in finally blocks, so the mic is freed on interrupt
						// and on any exception, which the outer catch prints before the codec is
						// stopped.
						audioRecord.stop();
					}
				} finally {
					audioRecord.release();
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
        	mMediaCodec.stop();
        	mMediaCodec.release();
        	mbRecording = false;
        }
        
        public boolean isRecording() {
        	return mbRecording;
        }
        
        protected long getPtsUs()
        {
        	long result = System.nanoTime() / 1000L;
        	if(result < mPrevPtsUs)
        		result += (mPrevPtsUs - result);
        	return result;
        }
        
        /**
         * Walks MediaCodecList and returns the first encoder whose supported types match mimeType,
         * ignoring case, or null when none does.
         */
        protected final MediaCodecInfo selectAudioCodec(final String mimeType) {
			MediaCodecInfo result = null;
			// get the list of available codecs
			final int numCodecs = MediaCodecList.getCodecCount();
			for (int i = 0; i < numCodecs; i++) {
				final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
				if (!codecInfo.isEncoder()) {	// skip decoders
					continue;
				}
				// select the first encoder that supports the MIME type
				final String[] types = codecInfo.getSupportedTypes();
				for (int j = 0; j < types.length; j++) {
					if (types[j].equalsIgnoreCase(mimeType)) {
						result = codecInfo;
						return result;
					}
				}
			}
			return result;
		}
	};
	
	/**
	 * Shared by both encoder threads, whose muxer calls go through the synchronized methods below;
	 * reset stops and releases it.
	 */
	protected MediaMuxer mMediaMuxer;
	protected String mFileName;
	
	protected VideoEncodeThread mVideoThread;
	protected AudioEncodeThread mAudioThread;
	
    /**
     * Set by the add*Track methods; the muxer starts once both are true.
     */
    protected boolean mbVideoTrackAdded;
    protected boolean mbAudioTrackAdded;
    protected boolean mbMuxerStarted;
    
    /**
     * Subtracted from every video output timestamp; audio timestamps are not shifted.
     */
    protected long mDeltaTime;
    
    protected int mWidth;
    protected int mHeight;
    protected int mFrameRate;
    protected int mVideoBitRate;
    protected int mSampleRate;
    protected int mAudioBitRate;
    
    public void setDeltaTime(long dt) {
    	// Divided by 1000: a dt of 2,000,000 becomes 2000, which is subtracted from each video
    	// presentation time in microseconds.
    	mDeltaTime = dt / 1000L;
    }
	
	/**
	 * reset() clears the fields, so they must be set again before the thread constructors read
	 * them. When setup throws, the muxer is released and the result is false.
	 */
	public boolean startRecord(String saveToFile, int videoBitRate, int frameRate, int audioBitRate, int sampleRate, int width, int height) {		
		reset();
		
		mWidth = width;
		mHeight = height;
		mVideoBitRate = videoBitRate;
		mAudioBitRate = audioBitRate;
		mFrameRate = frameRate;
		mSampleRate = sampleRate;
		mFileName = saveToFile;
		
		try {
			// The muxer must exist before the threads start, because their track registration
			// calls addTrack on it.
			mMediaMuxer = new MediaMuxer(mFileName, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			
			// The constructors configure the encoders from the fields just set; an encoder failure
			// throws here and lands in the catch.
			mVideoThread = new VideoEncodeThread();
			mAudioThread = new AudioEncodeThread();

			mVideoThread.start();
			mAudioThread.start();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
			reset();
			return false;
		}
		
		return true;
	}
	
	public boolean grabVideoFrame(Mat frame) {
		if (mMediaMuxer == null)
			return false;
		if (mVideoThread == null)
			return false;
		
		// Cloned so the caller can reuse its Mat. The video thread releases the clone after
		// conversion, and this method releases it when the queue is full.
		Mat buff = frame.clone();
		if (!mVideoThread.addFrame(buff)) {
			buff.release();
			return false;
		}
		
		return true;
	}
	
	public boolean stopRecord() {
		if (mMediaMuxer == null)
			return false;
		
		if (mVideoThread != null) {
			// Lets the video thread encode the queued frames and end its stream; join blocks until
			// it exits. The audio thread is not drained, only interrupted by reset.
			mVideoThread.waitUntilFinish();
			try {
				mVideoThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// reset stops the muxer if it started, which finalizes the file.
		reset();
		
		return true;
	}
	
	public boolean stopVideoRecord() {
		if (mVideoThread == null)
			return false;
		
		// Interrupts without joining; the thread stops its own codec. When audio is already
		// stopped, stopRecord runs with mVideoThread null, so it skips the join and goes straight
		// to reset.
		mVideoThread.interrupt();
		mVideoThread = null;
		if (mAudioThread == null)
			return stopRecord();
		
		return true;
	}
	
	public boolean stopAudioRecord() {
		if (mAudioThread == null)
			return false;
		
		mAudioThread.interrupt();
		mAudioThread = null;
		if (mVideoThread == null)
			return stopRecord();
		
		return true;
	}
	
	/**
	 * The status follows the muxer, which only reset clears, so it stays true after one stream is
	 * stopped.
	 */
	public boolean isRecording() {
		return mMediaMuxer != null;
	}
	
	public boolean isRecordingVideo() {
		return mVideoThread != null;
	}
	
	public boolean isRecordingAudio() {
		return mAudioThread != null;
	}
	
	/**
	 * Fields are cleared before the muxer is touched, because MediaMuxer.stop() can throw. A muxer
	 * that never started, because a track was never added, is released without stop().
	 */
	protected void reset() {
		// Read before mbMuxerStarted is cleared below.
		boolean started = mbMuxerStarted;
		try {
			mSampleRate = 0;
			mFrameRate = 0;
			mVideoBitRate = 0;
			mHeight = 0;
			mWidth = 0;
			mFileName = "";
			mbVideoTrackAdded = false;
			mbAudioTrackAdded = false;
			mbMuxerStarted = false;
			mDeltaTime = 0;
			
			// Threads are interrupted, not joined, so they may still be closing their codecs when
			// this returns.
			if (mVideoThread != null) {
				mVideoThread.interrupt();
				mVideoThread = null;
			}
			if (mAudioThread != null) {
				mAudioThread.interrupt();
				mAudioThread = null;
			}
			if (mMediaMuxer != null) {
				if (started)
					mMediaMuxer.stop();
				mMediaMuxer.release();
				mMediaMuxer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Synchronized on the recorder, the same lock used by addAudioTrack and writeSampleData, so
	 * the track flags and muxer start stay consistent across both threads; the muxer starts on
	 * whichever thread adds the second track.
	 */
	protected synchronized int addVideoTrack(final MediaFormat format) {
        final int trackId = mMediaMuxer.addTrack(format);
        mbVideoTrackAdded = true;
        if (mbVideoTrackAdded && mbAudioTrackAdded) {
            mMediaMuxer.start();
            mbMuxerStarted = true;
        }
        
        return trackId;
    }
	
	protected synchronized int addAudioTrack(final MediaFormat format) {
        final int trackId = mMediaMuxer.addTrack(format);
        mbAudioTrackAdded = true;
        if (mbVideoTrackAdded && mbAudioTrackAdded) {
            mMediaMuxer.start();
            mbMuxerStarted = true;
        }
        
        return trackId;
    }
	
	protected synchronized void writeSampleData(final int trackId, final ByteBuffer byteBuf,
            final MediaCodec.BufferInfo bufferInfo) {
		// Samples that arrive before both tracks are added are dropped, not buffered.
		if (!mbMuxerStarted) {
			return;
		}
		mMediaMuxer.writeSampleData(trackId, byteBuf, bufferInfo);
    }
	
	protected native void nativeRgb2Yuv420sp(long rgb, long yuv, int width, int height);

	/**
	 * Takes the raw data addresses (dataAddr) of the RGBA source Mat and the YUV destination Mat.
	 */
	protected native void nativeRgba2Yuv420sp(long rgba, long yuv, int width, int height);

	/**
	 * Copies len bytes from the native address into the codec's input ByteBuffer.
	 */
	protected native void nativeCopyToByteBuffer(long yuv, ByteBuffer buffer, int len);

	public static native void nativeRgba2Yuv420spBuffer(ByteBuffer rgba, ByteBuffer yuv, int width, int height);
}
