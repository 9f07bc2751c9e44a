/*
 * Records an MP4 file from two sources at once: H.264 video encoded from a Surface that the caller
 * draws into, and mono AAC audio captured from the microphone. startRecord stores the settings and
 * builds a MediaMuxer with one encoder thread per track; the thread constructors read those
 * settings, and the video one publishes the encoder's input Surface. After start(), each thread
 * adds its track when its encoder first reports an output format, and the muxer starts only once
 * both tracks exist; samples arriving earlier are dropped. Both threads share the muxer and track
 * flags through synchronized methods on the recorder. stopRecord ends the video stream, waits for
 * that thread, then closes the muxer.
 */
package com.telmevex.record;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Surface;

import com.unity3d.player.UnityPlayer;

import java.nio.ByteBuffer;

public class UnitySurfaceRecorder 
{
	private String TAG = "UnityRecorder";
	/**
	 * Gates the Log.e calls for dropped and written video frames; with false nothing is logged for
	 * them.
	 */
	private boolean DEBUG = false;
	
	protected MediaMuxer mMediaMuxer;
	protected Surface mInputSurface;
	protected VideoEncodeThread mVideoThread;
    protected AudioEncodeThread mAudioThread;
	
	protected int	mWidth;
	protected int  	mHeight;
	protected int 	mVideoBitRate;
	protected int 	mAudioBitRate;
	protected int 	mFrameRate;
	protected int 	mSampleRate;
	protected String mFileName;

	protected boolean mbVideoTrackAdded;
	protected boolean mbAudioTrackAdded;
	/**
	 * Becomes true in whichever add*Track call adds the second track; until then writeSampleData
	 * discards every sample.
	 */
	protected boolean mbMuxerStarted;
	/**
	 * Subtracted from every video timestamp; reset sets it to 0.
	 */
	protected long mDeltaTime;
	
	/**
	 * onRecorderStarted is posted to the UI thread, while onRecorderStoped runs on the video
	 * encoder thread.
	 */
	protected UnitySurfaceMP4.OnStateChangeListener mStateChangeListener;
	
	public UnitySurfaceRecorder()
	{
	}
	
	public boolean startRecord(String fileName,
						        int videoBitRate,int fps,
						        int audioBitRate,int sampleRate,
						        int width,int height)
	{
		// Clears any previous session first, stopping and releasing its muxer, so a repeated call
		// starts from a clean state.
		reset();
		
		mWidth = width;
		mHeight	= height; 
		mVideoBitRate = videoBitRate;
		mAudioBitRate = audioBitRate;
		
		mFrameRate = fps;
		mSampleRate = sampleRate;
		
		mFileName = fileName;
		
		try
		{
			mMediaMuxer = new MediaMuxer(mFileName,MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			
			// Order matters: both thread constructors read mWidth, mHeight, the bit rates,
			// mFrameRate and mSampleRate, so those fields must be assigned above. Constructing the
			// video thread also configures its encoder and sets mInputSurface.
			mVideoThread = new VideoEncodeThread();
			mAudioThread = new AudioEncodeThread();
		}
		catch (Exception ex)
		{
              // Reached when MediaMuxer cannot open the output file or when an encoder cannot be
              // created or configured in a thread constructor.
              System.out.println(ex.getMessage());
              ex.printStackTrace();
              // Nothing is left half made: the muxer is released and false returned.
              reset();
              return false;
		}

		return true;
	}
	
	/**
	 * Valid only after startRecord returned true, since both threads are created there; a Thread
	 * can be started once, so each session needs a new startRecord.
	 */
	protected void start()
	{
		mVideoThread.start();
	    mAudioThread.start();
	}
	
	public boolean stopRecord()
	{
		// Nothing to stop: no session was started, or it was already reset.
		if (mMediaMuxer == null)
		{
			return false;
		}
		
		// Signals end of input on the encoder's Surface; the video loop then receives an
		// end-of-stream buffer, leaves its loop and stops its codec.
		mVideoThread.setEOS();
		
		try
		{
			// Waiting here lets every video sample be written before reset stops the muxer.
			mVideoThread.join();

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		reset();
		return true;
	}
	
	public boolean stopAudioRecord() {
		if (mAudioThread == null) {
			return false;
		}		
		// The audio loop checks the interrupt flag before each microphone read, then stops and
		// releases its AudioRecord and codec.
		mAudioThread.interrupt();
		mAudioThread = null;
		
		// 视频录制停止后调用录制停止函数
		if (mVideoThread == null) {
			return stopRecord();
		}
		// While the video thread reference is still set, closing the muxer is left to stopRecord.
		return true;
	}
	
	public Surface getInputSurface()
	{
		// Set by the video thread constructor during startRecord and cleared by reset; null
		// outside a session.
		return mInputSurface;
	}

	public void setOnStateChangeListener(UnitySurfaceMP4.OnStateChangeListener stateChangeListener) {
		mStateChangeListener = stateChangeListener;
	}

	protected void reset()
	{		
		// A muxer that never started, because a track was never added, cannot be stopped.
		boolean bMuxerStarted = mbMuxerStarted;
		mSampleRate  = 0;
		mFrameRate   = 0;
		mVideoBitRate = 0;

		mHeight = 0;
		mWidth = 0;
		mFileName = "";
		mbVideoTrackAdded = false;
		mbAudioTrackAdded = false;
		mbMuxerStarted = false;
		mDeltaTime = 0;
		
		// After stopRecord has joined it, the thread has already finished and this only drops the
		// reference.
		if (mVideoThread != null)
		{
			mVideoThread.interrupt();
			mVideoThread = null;
		}

		if (mMediaMuxer != null)
		{
			if (bMuxerStarted)
				mMediaMuxer.stop();
			mMediaMuxer.release();
			mMediaMuxer = null;
		}
		
		// Only the reference is dropped; each new VideoEncodeThread creates its own surface from
		// its encoder.
		if (mInputSurface != null)
		{
			mInputSurface = null;
		}

	}

    /**
     * Synchronized with addAudioTrack so both threads see one consistent pair of flags and
     * whichever adds the second track starts the muxer, which accepts tracks only before start.
     * Example: the video format arrives first and gets track 0 with the muxer idle; the audio
     * format then gets track 1 and starts it.
     */
    protected synchronized int addVideoTrack(final MediaFormat format)
    {
		int trackId = mMediaMuxer.addTrack(format);
		mbVideoTrackAdded = true;

    	if (mbVideoTrackAdded && mbAudioTrackAdded)
		{
			mMediaMuxer.start();
			mbMuxerStarted = true;
		}

        return trackId;
    }

	/**
	 * Mirror of addVideoTrack for the audio encoder's format, under the same start rule.
	 */
	protected synchronized int addAudioTrack(final MediaFormat format)
	{
		int trackId = mMediaMuxer.addTrack(format);
		mbAudioTrackAdded = true;

		if (mbVideoTrackAdded && mbAudioTrackAdded)
		{
			mMediaMuxer.start();
			mbMuxerStarted = true;
		}

		return trackId;
	}

    /**
     * Synchronized so writes from the two encoder threads do not interleave on the muxer or race
     * its start. Samples arriving before both tracks are added are discarded, not queued.
     */
    protected synchronized void writeSampleData(final int track_index, final ByteBuffer byteBuf, final MediaCodec.BufferInfo bufferInfo)
    {
        if (mbMuxerStarted)
        {
            mMediaMuxer.writeSampleData(track_index, byteBuf, bufferInfo);
        }
        else
        {
			if(DEBUG)
				Log.e(TAG, " Frame: "+ " ignore=" + track_index);            	
        }
    }
	
	/**
	 * Drains the H.264 encoder fed through mInputSurface and writes its output to the video track,
	 * retiming each frame with a non-decreasing clock.
	 */
	class VideoEncodeThread extends Thread 
	{
		protected static final String MIME_TYPE = "video/avc";
	 	protected static final int 	TIMEOUT_USEC = 10000;
	

	    protected MediaCodec 	mMediaCodec;
	    protected BufferInfo 	mBufferInfo;	
	    /**
	     * Stays -1 until the encoder reports its output format and the track is added; output
	     * before that is not written.
	     */
	    protected int			mTrackId = -1;
	    protected boolean		mbRecording;	
	    protected int			mMediaColorFmt = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;   

		/**
		 * Timestamp of the last written frame; getPtsUs never returns a value below it.
		 */
		protected long 			mPrevPtsUs;	
		
		protected int 			mFrame = 0;
		/**
		 * With mbDiscardFirst true, nothing is written until the second key frame; mKeyFrame
		 * counts key frames seen so far.
		 */
		protected boolean 		mbDiscardFirst = true;
		protected int 			mKeyFrame = 0;

		public VideoEncodeThread() 
		{
			try 
	        {
				mMediaCodec=MediaCodec.createEncoderByType(MIME_TYPE);
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
			
			mBufferInfo = new BufferInfo();

			MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE,UnitySurfaceRecorder.this.mWidth, UnitySurfaceRecorder.this.mHeight);
			mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, UnitySurfaceRecorder.this.mVideoBitRate);
			mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE,UnitySurfaceRecorder.this.mFrameRate);
			//关键帧间隔
			mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
			// 编码器从 Surface 获取输入
			mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mMediaColorFmt);

			mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			// MediaCodec requires the input surface to be created after configure and before
			// start; the encoder is started later in run.
			mInputSurface = mMediaCodec.createInputSurface();						
		}

		public void run() 
		{	
			mbRecording = true;
			
			mMediaCodec.start();

			outer:
			while (true)
			{
				// Checked after each handled output buffer and after each 10 ms timeout with no
				// output.
				if (Thread.interrupted())
				{
					break;
				}
				
				try 
				{
					// 只有取到输出缓冲或超时后才重新检查中断
					while (true)
					{
						int status = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);

						// 返回有效的buffer索引
						if (status >= 0) 
						{
							ByteBuffer[] outBuffers=mMediaCodec.getOutputBuffers();
							ByteBuffer byteBuf = outBuffers[status];
							// Codec config data travels in the track format given to
							// addVideoTrack, so zeroing the size keeps it out of the sample
							// stream.
							if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
							{
								
							    mBufferInfo.size = 0;
							}
							
							// Buffers arriving before the track is added are released without
							// being written or counted.
							if (mBufferInfo.size > 0 && mTrackId >= 0)
							{
								// Example: with key frames at output frames 0 and 30, frames 0 to
								// 29 are dropped and writing starts with frame 30.
								if (mbDiscardFirst && mKeyFrame < 2)
								{
									if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == MediaCodec.BUFFER_FLAG_KEY_FRAME)
									{
									    ++mKeyFrame;
									}
									// Only the frame that brings the count to 2 is written here;
									// every later frame fails mKeyFrame < 2 and takes the else
									// branch.
									if (mKeyFrame == 2)
									{
									    //start writing from the second key frame
								        mBufferInfo.presentationTimeUs=getPtsUs()-UnitySurfaceRecorder.this.mDeltaTime;
				
									    // runOnUiThread moves the listener call onto the Unity
									    // activity's UI thread; it fires as the first written
									    // frame goes out.
									    Activity context=UnityPlayer.currentActivity;
									    context.runOnUiThread(new Runnable(){
									        public void run() { 
									        	if (UnitySurfaceRecorder.this.mStateChangeListener != null)
									        		UnitySurfaceRecorder.this.mStateChangeListener.onRecorderStarted();
									        }
									    });
										
										UnitySurfaceRecorder.this.writeSampleData(this.mTrackId, byteBuf, mBufferInfo);
				
										if(DEBUG)
											Log.e(TAG, "Video Frame: "+ mFrame+",track="+this.mTrackId+",flag:"+mBufferInfo.flags);
										
										mFrame++;
				
										mPrevPtsUs = mBufferInfo.presentationTimeUs;
									}else 
									{
										// Dropped frames still advance mFrame, so the mFrame == 0
										// check below is false once discarding has run.
										mFrame++;
									}
								} else
								{
								    mBufferInfo.presentationTimeUs=getPtsUs() - UnitySurfaceRecorder.this.mDeltaTime;
				
			                        // With discarding enabled mFrame is already above 0 here, so
			                        // this notification fires only when mbDiscardFirst is false,
			                        // on the first written frame.
			                        if (mFrame == 0)
							   		{
									    Activity context=UnityPlayer.currentActivity;
									    context.runOnUiThread(new Runnable(){
									        public void run() 
										    { 
									        	if (UnitySurfaceRecorder.this.mStateChangeListener != null)
									        		UnitySurfaceRecorder.this.mStateChangeListener.onRecorderStarted();
										    }
									    });
									}
									UnitySurfaceRecorder.this.writeSampleData(this.mTrackId, byteBuf, mBufferInfo);	
									if (DEBUG)
										Log.e(TAG, "Video Frame: "+ mFrame+",track="+this.mTrackId+",flag:"+mBufferInfo.flags);

									mFrame++;
									mPrevPtsUs = mBufferInfo.presentationTimeUs;
								
								}
							}
							
							// Render flag false: encoder output goes back to the codec and is not
							// displayed.
							mMediaCodec.releaseOutputBuffer(status, false);	
							if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
							{
								break outer; // out of while
							}
							// Returns to the interrupt check after each buffer instead of draining
							// everything queued.
							continue outer;
							
						} else if (status ==MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) 
						{
							// The guard keeps a repeated format change from adding a second video
							// track.
							if (mTrackId < 0)
							{
								MediaFormat format = mMediaCodec.getOutputFormat();
								mTrackId = UnitySurfaceRecorder.this.addVideoTrack(format);
							}
						} else if (status ==MediaCodec.INFO_TRY_AGAIN_LATER) 
						{
							// A 10 ms timeout returns to the interrupt check; any other status,
							// such as INFO_OUTPUT_BUFFERS_CHANGED, loops straight into another
							// dequeue, and the output buffer array is fetched anew for each
							// buffer.
							continue outer;
						}
					}
				} 
				catch (Exception ex) 
				{
					// The loop carries on after printing; only an interrupt or an end-of-stream
					// buffer ends it.
					ex.printStackTrace();
				}
				
			}
			
			mMediaCodec.stop();		
			mMediaCodec.release();

			mbRecording = false;
			
			// Called on this thread, not posted to the UI thread like onRecorderStarted.
			if (UnitySurfaceRecorder.this.mStateChangeListener != null)
			{
				UnitySurfaceRecorder.this.mStateChangeListener.onRecorderStoped();
			}
		
		}
		
		
		public void setEOS() 
		{
			// Applies to an encoder whose input comes from createInputSurface, as configured in
			// the constructor.
			mMediaCodec.signalEndOfInputStream();
		}

		/**
		 * Converts System.nanoTime to microseconds and clamps it to mPrevPtsUs, since result +
		 * (mPrevPtsUs - result) equals mPrevPtsUs; e.g. now 5,000 with previous 5,200 gives 5,200.
		 */
		protected long getPtsUs()
		{
			long result=System.nanoTime()/1000L;
			if (result < mPrevPtsUs)
				result+=(mPrevPtsUs-result);
			return result;
		}

	}


	/**
	 * Captures 16-bit mono PCM from the microphone, encodes it to AAC LC and writes it to the
	 * audio track until interrupted.
	 */
	class AudioEncodeThread extends Thread {

		protected static final String MIME_TYPE = "audio/mp4a-latm";
		/**
		 * Used as a byte count for each read and for the direct buffer, so at 16-bit mono one read
		 * holds at most 512 samples.
		 */
		protected static final int SAMPLES_PER_FRAME = 1024;                    // AAC, bytes/frame/channel   
	    protected static final int FRAMES_PER_BUFFER = 25;                    // AAC, frame/buffer/sec
		protected static final int TIMEOUT_USEC = 10000;
		
		protected MediaCodec 	mMediaCodec;
	    protected BufferInfo 	mBufferInfo;
		protected int			mTrackId = -1;
	    protected boolean		mbRecording;
		protected long 			mPrevPtsUs;
		protected int 			mFrame = 0;

		public AudioEncodeThread() 
		{
			
			final MediaFormat audioFormat = MediaFormat.createAudioFormat(MIME_TYPE, UnitySurfaceRecorder.this.mSampleRate, 1);
	        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,MediaCodecInfo.CodecProfileLevel.AACObjectLC);
	        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
	        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, UnitySurfaceRecorder.this.mAudioBitRate);
	        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
	        
	        mBufferInfo = new BufferInfo();
			try 
	        {
				mMediaCodec=MediaCodec.createEncoderByType(MIME_TYPE);
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
	        
	        mMediaCodec.configure(audioFormat, null, null,  MediaCodec.CONFIGURE_FLAG_ENCODE);   
		}
		
		public void run() 
	    {
			mbRecording = true;
			
			mMediaCodec.start();
	            
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            
            try 
            {
                final int min_buffer_size=AudioRecord.getMinBufferSize(UnitySurfaceRecorder.this.mSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                // Default capture buffer is 1024 × 25 = 25,600 bytes.
                int buffer_size=SAMPLES_PER_FRAME * FRAMES_PER_BUFFER;
                // A larger device minimum is rounded up to a multiple of 1024 and doubled: a
                // minimum of 30,000 gives (29 + 1) × 1024 × 2 = 61,440 bytes.
                if (buffer_size < min_buffer_size)
                    buffer_size=((min_buffer_size/SAMPLES_PER_FRAME)+1)*SAMPLES_PER_FRAME*2;
                
                final AudioRecord audioRecord=new AudioRecord(MediaRecorder.AudioSource.MIC, UnitySurfaceRecorder.this.mSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buffer_size);
                try 
                {
                    // AudioRecord.read(ByteBuffer, int) needs a direct buffer.
                    final ByteBuffer buf = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME);
                    int readBytes;
                    audioRecord.startRecording();
                    try 
                    {
                        readLoop:
                        for ( ; ; )
                        {
                            if (Thread.interrupted())
                            	break;
                            buf.clear();
                            readBytes=audioRecord.read(buf,SAMPLES_PER_FRAME);	                            
                            if (readBytes > 0) 
                            {
                                // set audio data to encoder
                                buf.position(readBytes);
                                // That read does not move the buffer's position, so it is set to
                                // the byte count first; flip then makes exactly readBytes bytes
                                // available to put.
                                buf.flip();
                                
                                ByteBuffer[] inputBuffers=mMediaCodec.getInputBuffers();
                                ByteBuffer[] outputBuffers=mMediaCodec.getOutputBuffers();
                            
                                int inputIndex=mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
                                if (inputIndex >= 0) 
                                {
                                    ByteBuffer inputBuffer=inputBuffers[inputIndex];
                                    inputBuffer.clear();
                                    inputBuffer.put(buf);
                                    // The input timestamp comes from the same non-decreasing clock
                                    // at queue time.
                                    mMediaCodec.queueInputBuffer(inputIndex, 0,readBytes,getPtsUs(),0);                        
                                    
                                    for ( ; ; )
                                    {
                                        // Drains output after each queued chunk; an output buffer
                                        // or a timeout sends control back to the next read, so at
                                        // most one encoded buffer is written per chunk read.
                                        int outputIndex=mMediaCodec.dequeueOutputBuffer(mBufferInfo,TIMEOUT_USEC);
                                        if (outputIndex >= 0) 
                                        { 
                                            ByteBuffer outputBuffer = outputBuffers[outputIndex]; 
                                            if ( (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
											{
                                                //The codec config data was pulled out and fed to the muxer when we got the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                                                mBufferInfo.size=0;
											}
											
											if (mBufferInfo.size > 0 && mTrackId >= 0)
											{
												// Replaced by the clock at write time, so audio
												// timestamps are non-decreasing but not the time the
												// samples were queued.
												mBufferInfo.presentationTimeUs=getPtsUs();
                                                UnitySurfaceRecorder.this.writeSampleData(this.mTrackId, outputBuffer,mBufferInfo);                                                    
                                                System.out.println("Audio Frame: " + mFrame);
                                                mFrame++;

                                                mPrevPtsUs=mBufferInfo.presentationTimeUs;
											}
											
                                            mMediaCodec.releaseOutputBuffer(outputIndex, false);
                                            if ( (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
											{
                                                break readLoop;      
                                            }
                                            continue readLoop;
											
                                        }
										else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
										{
                                            if (mTrackId < 0)
                                            {
                                            	MediaFormat format = mMediaCodec.getOutputFormat();
                                            	mTrackId = UnitySurfaceRecorder.this.addAudioTrack(format);
                                            }
                                        }
										else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
										{
                                            // Refreshes the cached arrays so indices from the next
                                            // dequeue in this drain loop map to current buffers.
                                            inputBuffers = mMediaCodec.getInputBuffers();
                                            outputBuffers = mMediaCodec.getOutputBuffers();
                                        }
										else if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER)
                                        {
                                        	continue readLoop;
                                        }
                                    }
                                }
								else
								{
									// No free input buffer within TIMEOUT_USEC: this chunk is dropped
									// and capture goes on with the next read.
                                    continue readLoop;
                                }
                                
                            } 
                        }
                    } 
                    finally
                    {
                        // Runs on every exit from the read loop, including exceptions, before the
                        // outer finally releases the recorder.
                        audioRecord.stop();
                    }
                }
				finally
                {
                    audioRecord.release();
                }
            }
			catch (Exception ex)
			{
                ex.printStackTrace();
            } 
				
			
			// Reached whether the read loop ended normally or by an exception caught above.
			mMediaCodec.stop();
			mMediaCodec.release();
			
			mbRecording = false;
		}
		
		/**
		 * Read from other threads: true from the start of run until the codec is released.
		 */
		public boolean isRecording()
		{
			return mbRecording;
		}
		
		protected long getPtsUs()
	    {

	    	long result=System.nanoTime()/1000L;
	        if (result < mPrevPtsUs)
				result+=(mPrevPtsUs-result);
	        return result;
	    }

		/**
		 * Returns the first encoder, in MediaCodecList order, that lists mimeType
		 * case-insensitively, or null when none does; the break only leaves the type loop, and the
		 * null check keeps later matches from replacing the first.
		 */
		protected final MediaCodecInfo selectAudioCodec(final String mimeType)
		{
		    MediaCodecInfo result=null;
		    final int numCodecs=MediaCodecList.getCodecCount();
		    for (int i=0;i<numCodecs;i++) 
		    {
		        final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
		        if (codecInfo.isEncoder()) 
		        {
		            final String[] types=codecInfo.getSupportedTypes();
		            for (int j=0; j < types.length; j++) 
		            {
		                if (types[j].equalsIgnoreCase(mimeType)) 
		                {
		                    if (result == null)
		                    {
		                        result=codecInfo;
		                        break;
		                    }
		                }
		            }
		        }
		    }
		    return result;
		}

	}


}
