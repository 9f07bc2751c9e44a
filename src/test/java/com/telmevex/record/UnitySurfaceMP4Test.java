/*
 * Tests UnitySurfaceMP4 recording under Robolectric's codec, muxer and microphone shadows, plus
 * SurfaceCodec. SurfaceCodec makes the surface's end of input an empty end-of-stream buffer, lets
 * an audio encoder refuse input for a set number of calls, and makes the AC-3 codec fail to
 * construct. Because no GPU draws, each test feeds the video encoder itself through frame(). Unity
 * is told of state changes through UnityPlayer.messages. The static busy count and the microphone
 * source outlive a test, so tearDown resets both.
 */
package com.telmevex.record;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Looper;

import com.telmevex.arcamunity.ARCameraUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.ByteBuffer;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * Job 4 under Robolectric's codec, muxer and microphone shadows. There is no GPU: the frames Unity's
 * texture would put on the encoder's input surface are queued into the encoder here, and the surface's
 * end of input is the encoder's end-of-stream buffer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnitySurfaceMP4Test.SurfaceCodec.class)
public class UnitySurfaceMP4Test {
	@Implements(MediaCodec.class)
	public static class SurfaceCodec extends ShadowMediaCodec {
		@RealObject
		MediaCodec codec;

		@Implementation
		protected void signalEndOfInputStream() {
			// With no GPU surface, ending the surface's input becomes queuing an empty buffer
			// flagged end of stream.
			frame(codec, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
		}

		/** How many more times a sound encoder finds no free input buffer; Cocos2dxMp4Test uses it too. */
		public static volatile int busy;

		@Implementation
		protected int native_dequeueInputBuffer(long timeoutUs) {
			// Only codecs whose input MIME starts with "audio/" are refused, and each refusal uses
			// up one count; Integer.MAX_VALUE is never used up within a test.
			if (busy > 0 && codec.getInputFormat().getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
				busy--;
				return MediaCodec.INFO_TRY_AGAIN_LATER;
			}
			return super.native_dequeueInputBuffer(timeoutUs);
		}

		/** A device without a decoder for AC-3 sound. */
		@Implementation
		protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
			// Constructing the codec for "audio/ac3" fails as a device without it would; every
			// other name is built as usual.
			if (name.equals("audio/ac3"))
				throw new IllegalArgumentException(name);
			super.__constructor__(name, nameIsType, encoder);
		}
	}

	// A microphone giving silence every 10 ms; Cocos2dxMp4Test uses it too.
	public static final ShadowAudioRecord.AudioRecordSource MIC = new ShadowAudioRecord.AudioRecordSource() {
		@Override
		public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return size;
		}
	};

	static void frame(MediaCodec codec, int flags) {
		// A timeout of -1 waits until an input buffer is free.
		int index = codec.dequeueInputBuffer(-1);
		// A frame carries 16 bytes, while the end-of-stream buffer carries 0, as
		// signalEndOfInputStream needs.
		codec.queueInputBuffer(index, 0, flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM ? 0 : 16, 0, flags);
	}

	@After
	public void tearDown() {
		SurfaceCodec.busy = 0;
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void recordsUnityFramesAndTellsUnityStartAndStop() throws Exception {
		// Registers an AAC encoder with 2048-byte buffers that copies input to output, so the
		// sound track has data.
		ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(2048, 2048, (in, out) -> out.put(in)));
		ShadowAudioRecord.setSource(MIC);
		ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
		game.windowFocusChanged(true);
		ActivityController<ARCameraUnityPlayerActivity> ar = Robolectric.buildActivity(ARCameraUnityPlayerActivity.class).setup();
		UnitySurfaceMP4 mp4 = ar.get().getMP4Recorder();
		UnityPlayer.messages.clear();
		File movie = File.createTempFile("unity", ".mp4");

		mp4.setGameObject("Recorder", "OnRecordState");
		mp4.setRecorderConfig(30, 44100, 64, 48);
		mp4.startRecord(movie.getPath());
		mp4.onRenderImage(7);
		idle();
		// The video encoder exists only after the first rendered image has been processed on the
		// main looper, so it is read here, after idle().
		MediaCodec encoder = mp4.mRecorder.mVideoThread.mMediaCodec;
		frame(encoder, MediaCodec.BUFFER_FLAG_KEY_FRAME);
		mp4.onRenderImage(7);
		frame(encoder, MediaCodec.BUFFER_FLAG_KEY_FRAME);
		frame(encoder, 0);
		// Waits up to 300 rounds of 10 ms until Unity has a message and the movie file has bytes.
		for (int i = 0; i < 300 && (UnityPlayer.messages.isEmpty() || movie.length() == 0); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(mp4.stopRecord());
		// Images rendered after stopRecord add no further message, as the two-entry assertion
		// below shows.
		mp4.onRenderImage(7);
		mp4.onRenderImage(7);
		mp4.stopAudio();
		assertArrayEquals(new String[][] { { "Recorder", "OnRecordState", "2" }, { "Recorder", "OnRecordState", "0" } },
				UnityPlayer.messages.toArray());
		assertTrue(movie.length() > 0);
		ar.pause().stop().destroy();
		game.pause().stop().destroy();
	}

	@Test
	public void drawsNothingUntilARecorderRunsAndTellsUnityWhenNoneCan() throws Exception {
		ActivityController<ARCameraUnityPlayerActivity> ar = Robolectric.buildActivity(ARCameraUnityPlayerActivity.class).setup();
		UnitySurfaceMP4 mp4 = ar.get().getMP4Recorder();
		UnityPlayer.messages.clear();
		mp4.setGameObject("Recorder", "OnRecordState");
		mp4.setRecorderConfig(30, 44100, 64, 48);
		mp4.onRenderImage(7); // Unity draws before any startRecord
		idle();
		// The folder does not exist, so recording cannot start. Unity gets only "0", and
		// stopRecord returns false.
		mp4.startRecord("/no/such/folder/unity.mp4");
		mp4.onRenderImage(7);
		idle();
		assertArrayEquals(new String[][] { { "Recorder", "OnRecordState", "0" } }, UnityPlayer.messages.toArray());
		assertFalse(mp4.stopRecord());
		ar.pause().stop().destroy();
	}

	@Test
	public void stopsBeforeTheSoundTrackAndRecordsPastABusyEncoder() throws Exception {
		ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(2048, 2048, (in, out) -> out.put(in)));
		ShadowAudioRecord.setSource(MIC);
		ActivityController<ARCameraUnityPlayerActivity> ar = Robolectric.buildActivity(ARCameraUnityPlayerActivity.class).setup();
		UnitySurfaceMP4 mp4 = ar.get().getMP4Recorder();
		String movie = File.createTempFile("unity", ".mp4").getPath();
		mp4.setRecorderConfig(30, 44100, 64, 48);
		SurfaceCodec.busy = Integer.MAX_VALUE; // the sound encoder takes no input, so there is no sound track
		mp4.startRecord(movie);
		mp4.onRenderImage(7);
		idle();
		// Stopping still succeeds even though no sound track was added.
		assertTrue(mp4.stopRecord());
		mp4.stopAudio();
		mp4.onRenderImage(7);
		// One refusal and then normal input, so this second recording gains its sound track.
		SurfaceCodec.busy = 1;
		mp4.startRecord(movie);
		mp4.onRenderImage(7);
		idle();
		// The audio track is added on another thread, so this polls up to 300 times at 10 ms.
		for (int i = 0; i < 300 && !mp4.mRecorder.mbAudioTrackAdded; i++)
			Thread.sleep(10);
		assertTrue(mp4.mRecorder.mbAudioTrackAdded);
		assertTrue(mp4.stopRecord());
		mp4.stopAudio();
		ar.pause().stop().destroy();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
