/*
 * Exercises Cocos2dxMp4's recording and playback against Robolectric's codec, muxer, extractor,
 * audio record and audio track shadows, loading OpenCV natively in each test. Recording tests
 * register pass-through encoders and start a recorder. They grab frames into the buffer whose
 * address getBufferAddress hands out, then wait for the movie file to grow. Playback tests
 * register extractor tracks under a name and a decoder that can be held, so a test can see and
 * stop the player threads mid-play. The static flags hold and decoding are shared between the test
 * thread and codec callbacks on other threads. tearDown resets hold, the surface codec shadow's
 * busy count and the microphone source.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.*;

import android.media.AudioTrack;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.SystemClock;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.telmevex.record.UnitySurfaceMP4Test;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.util.DataSource;

/**
 * Job 5: the game's recording and playback over the served OpenCV and Robolectric's codec, muxer,
 * extractor and microphone shadows. The pixel copies are natives of the absent game library.
 */
@RunWith(RobolectricTestRunner.class)
public class Cocos2dxMp4Test {
	/**
	 * While set, the held decoder and the held encoder loop in 5 ms sleeps, keeping a frame in
	 * progress.
	 */
	static volatile boolean hold;
	/** Set when a player thread (not the game's) reaches the video decoder. */
	static volatile boolean decoding;
	/**
	 * The test thread. The decoder never holds on it, so any decoding the test thread does itself
	 * runs straight through.
	 */
	static Thread game;

	@After
	public void tearDown() {
		hold = false;
		UnitySurfaceMP4Test.SurfaceCodec.busy = 0;
		ShadowAudioRecord.clearSource();
	}

	private static void encoders() {
		// Registers one AVC encoder taking planar YUV420 at 64×48, the size every recording here
		// uses.
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc").setIsEncoder(true)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
						.setMediaFormat(MediaFormat.createVideoFormat("video/avc", 64, 48))
						.setColorFormats(new int[] { CodecCapabilities.COLOR_FormatYUV420Planar }).build()).build());
		// One config serves both video and audio: 8192-byte buffers whose output is a copy of the
		// input.
		CodecConfig encoder = new CodecConfig(8192, 8192, (in, out) -> out.put(in));
		ShadowMediaCodec.addEncoder("video/avc", encoder);
		ShadowMediaCodec.addEncoder("audio/mp4a-latm", encoder);
	}

	@Test
	public void recordsFramesAndPlaysAVideoBack() throws Exception {
		nu.pattern.OpenCV.loadLocally();
		game = Thread.currentThread();
		// The video decoder waits while hold is set, until its thread is stopped (as a device's
		// decoder call returns after its timeout).
		encoders();
		ShadowMediaCodec.addDecoder("video/avc", new CodecConfig(512, 512, (in, out) -> {
			// Only player threads set decoding. The wait ends when hold is cleared, when the
			// thread is the test's own, or when a VideoDecodeThread has mbInterrupt set.
			if (Thread.currentThread() != game)
				decoding = true;
			try {
				while (hold && Thread.currentThread() != game && !(Thread.currentThread() instanceof CvPlayer.VideoDecodeThread
						&& ((CvPlayer.VideoDecodeThread) Thread.currentThread()).mbInterrupt))
					Thread.sleep(5);
			} catch (InterruptedException e) {
			}
			out.put(in);
		}));
		ShadowAudioRecord.setSource(UnitySurfaceMP4Test.MIC);

		Cocos2dxMp4 mp4 = new Cocos2dxMp4(RuntimeEnvironment.getApplication());
		File movie = File.createTempFile("cocos", ".mp4");
		assertTrue(mp4.startRecord(movie.getPath(), 30, 44100, 64, 48));
		// grabFrame fails until getBufferAddress has made the buffer.
		assertFalse(mp4.grabFrame());
		long address = mp4.getBufferAddress();
		assertNotEquals(0, address);
		// A repeat call returns the same address, so the buffer is made once per recording.
		assertEquals(address, mp4.getBufferAddress());
		assertTrue(mp4.grabFrame());
		waitFor(() -> movie.length() > 0);
		assertTrue(mp4.stopAudioRecord());
		assertTrue(mp4.stopRecord(true));
		// Stopping the recording drops the buffer.
		assertNull(mp4.mBuffer);

		String video = "play.mp4";
		// Both tracks hold 2048 zero bytes under one data source name; the audio is raw 22050 Hz
		// stereo.
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), MediaFormat.createVideoFormat("video/avc", 64, 48), new byte[2048]);
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), MediaFormat.createAudioFormat("audio/raw", 22050, 2), new byte[2048]);
		hold = true;
		// Answers 0 while no video has been loaded.
		assertEquals(0, mp4.getVideoPlayBufferAddress());
		assertTrue(mp4.loadPngVideo(video));
		assertTrue(mp4.loadJpgVideo(video));
		assertTrue(mp4.startVideoPlay());
		assertTrue(mp4.isVideoPlaying());
		// A second load while a video plays is refused.
		assertFalse(mp4.loadJpgVideo(video));
		mp4.setSoundEnable(false);
		// Clearing hold lets decoding reach the end of the 2048-byte track, which ends play.
		hold = false;
		waitFor(() -> !mp4.isVideoPlaying());
		mp4.mPlayer.mAudioThread.join(5000);
		assertTrue(mp4.isVideoPlayBufferReady());
		assertNotEquals(0, mp4.getVideoPlayBufferAddress());
		// A 64×48 track is reported as 32 wide and 48 high.
		assertEquals("32x48", mp4.getVideoPlayWidth() + "x" + mp4.getVideoPlayHeight());
		mp4.resetVideoPlayBufferReady();
		assertFalse(mp4.isVideoPlayBufferReady());
		// Once play has ended on its own, stopVideoPlay answers false.
		assertFalse(mp4.stopVideoPlay());

		hold = true;
		decoding = false;
		assertTrue(mp4.loadJpgVideo(video) && mp4.startVideoPlay());
		waitFor(() -> decoding); // stopped once playing: a stop before the thread runs is not seen
		// Here play is still running, so the stop succeeds. The held decoder returns once the
		// thread's mbInterrupt is set.
		assertTrue(mp4.stopVideoPlay());
		waitFor(() -> !mp4.isVideoPlaying());
	}

	@Test
	@Config(shadows = UnitySurfaceMP4Test.SurfaceCodec.class)
	public void restartsAndStopsBeforeTheSoundTrackAndRecordsPastABusyEncoder() throws Exception {
		nu.pattern.OpenCV.loadLocally();
		encoders();
		ShadowAudioRecord.setSource(UnitySurfaceMP4Test.MIC);
		Cocos2dxMp4 mp4 = new Cocos2dxMp4(RuntimeEnvironment.getApplication());
		File movie = File.createTempFile("cocos", ".mp4");
		UnitySurfaceMP4Test.SurfaceCodec.busy = Integer.MAX_VALUE; // no sound track
		assertTrue(mp4.startRecord(movie.getPath(), 30, 44100, 64, 48));
		Thread video = mp4.mRecorder.mVideoThread;
		// Starting again while recording must end the earlier video thread within 2 s.
		assertTrue(mp4.startRecord(movie.getPath(), 30, 44100, 64, 48));
		video.join(2000);
		assertFalse(video.isAlive());
		assertTrue(mp4.stopRecord(true));
		assertFalse(mp4.mRecorder.isRecording());
		// With a busy count of 1 the recording must still produce a file.
		UnitySurfaceMP4Test.SurfaceCodec.busy = 1;
		assertTrue(mp4.startRecord(movie.getPath(), 30, 44100, 64, 48));
		mp4.getBufferAddress();
		assertTrue(mp4.grabFrame());
		waitFor(() -> movie.length() > 0);
		assertTrue(mp4.stopAudioRecord() && mp4.stopRecord(true));
	}

	@Test
	@Config(shadows = UnitySurfaceMP4Test.SurfaceCodec.class)
	public void endsAMissingVideoAndPlaysOnlySoundItCanDecode() throws Exception {
		nu.pattern.OpenCV.loadLocally();
		Cocos2dxMp4 mp4 = new Cocos2dxMp4(RuntimeEnvironment.getApplication());
		AudioTrack[] track = new AudioTrack[1];
		// Keeps the player's AudioTrack whenever data is written, so the last track used can be
		// checked after the loop.
		ShadowAudioTrack.addAudioDataListener((shadow, data, format) -> track[0] = mp4.mPlayer.mAudioTrack);
		// missing.mp4 gets no tracks, mono.mp4 gets raw mono audio, and ac3.mp4 gets AC-3 audio.
		// Each must load, start and end, and leave mAudioExtractor null.
		for (String video : new String[] { "missing.mp4", "mono.mp4", "ac3.mp4" }) {
			if (!video.startsWith("missing")) {
				ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), MediaFormat.createVideoFormat("video/avc", 64, 48), new byte[2048]);
				ShadowMediaExtractor.addTrack(DataSource.toDataSource(video),
						MediaFormat.createAudioFormat(video.startsWith("mono") ? "audio/raw" : "audio/ac3", 22050, 1), new byte[2048]);
			}
			assertTrue(mp4.loadJpgVideo(video) && mp4.startVideoPlay());
			mp4.mPlayer.mAudioThread.join(5000);
			assertNull(mp4.mPlayer.mAudioExtractor);
			waitFor(() -> !mp4.isVideoPlaying());
		}
		// The kept track has 1 channel and is uninitialized once play ends, so the mono raw track
		// is the one played.
		assertEquals(1, track[0].getChannelCount());
		assertEquals(AudioTrack.STATE_UNINITIALIZED, track[0].getState());
	}

	/** Keeps the time of each sample written to track 1. */
	@Implements(MediaMuxer.class)
	public static class PtsMuxer extends ShadowMediaMuxer {
		/**
		 * Static and never cleared; only stampsFramesWithTheTimeTheyWereGrabbed uses this shadow.
		 */
		static final List<Long> times = new ArrayList<>();

		@Implementation
		protected static void nativeWriteSampleData(long muxer, int track, ByteBuffer buf, int offset, int size, long ptsUs, int flags) {
			// Only track 1 is timed; every sample still goes on to the base shadow so the file is
			// written.
			if (track == 1)
				times.add(ptsUs);
			ShadowMediaMuxer.nativeWriteSampleData(muxer, track, buf, offset, size, ptsUs, flags);
		}
	}

	@Test
	@Config(shadows = PtsMuxer.class)
	public void stampsFramesWithTheTimeTheyWereGrabbed() throws Exception {
		nu.pattern.OpenCV.loadLocally();
		encoders();
		// Registered after encoders() for video only; this encoder waits while hold is set.
		ShadowMediaCodec.addEncoder("video/avc", new CodecConfig(8192, 8192, (in, out) -> {
			try {
				while (hold)
					Thread.sleep(5);
			} catch (InterruptedException e) {
			}
			out.put(in);
		}));
		ShadowAudioRecord.setSource(UnitySurfaceMP4Test.MIC);
		Cocos2dxMp4 mp4 = new Cocos2dxMp4(RuntimeEnvironment.getApplication());
		assertTrue(mp4.startRecord(File.createTempFile("cocos", ".mp4").getPath(), 30, 44100, 64, 48));
		// The audio track must be added first so that the video track gets index 1, the one
		// PtsMuxer records.
		waitFor(() -> mp4.mRecorder.mbAudioTrackAdded); // so the video track is 1
		mp4.getBufferAddress();
		hold = true; // the encoder lags: three frames grabbed 50 ms apart are encoded at once
		for (int i = 0; i < 3; i++) {
			assertTrue(mp4.grabFrame());
			SystemClock.sleep(50); // moves the clock the recorder reads
		}
		hold = false;
		waitFor(() -> PtsMuxer.times.size() == 3);
		// The three frames are encoded together once hold clears. Stamps 50000 µs or more apart
		// show each time was taken at grab, not at encode.
		assertTrue(PtsMuxer.times.get(2) - PtsMuxer.times.get(1) >= 50000);
		assertTrue(mp4.stopAudioRecord() && mp4.stopRecord(true));
	}

	/**
	 * Polls up to 500 × 10 ms, about 5 s, then asserts so a timeout fails the test.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
			Thread.sleep(10);
		assertTrue(done.getAsBoolean());
	}
}
