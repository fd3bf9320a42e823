/*
 * Tests AudioRecorderMain under Robolectric: ShadowAudioRecord is fed one second of a sine wave so
 * recording ends with a known length, and every ShadowMediaPlayer created is collected so tests
 * can check what each plays. A local HttpServer serves a four-byte MP3 to test streaming a URL
 * against downloading it once and playing the saved copy.
 */
package com.ixnevio.audiomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderMainTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Copy-on-write because the create listener may add players from another thread while tests
	 * read the list.
	 */
	private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();

	@Test
	public void recordingLeavesMp3AndReturnsLength() throws Exception {
		String root = tmp.newFolder().getPath() + "/";
		// The microphone supplies exactly one second at whatever sample rate the recorder uses, so
		// the length is 1000 ms.
		assertEquals(1000, record(root));
		byte[] mp3 = Files.readAllBytes(new File(root + "a.mp3").toPath());
		// When the file starts with an ID3v2 tag, its size is four 7-bit bytes plus a 10-byte
		// header, e.g. size bytes 0, 0, 1, 0 give i = 10 + 128 = 138.
		int i = mp3[0] == 'I' && mp3[1] == 'D' && mp3[2] == '3' ? 10 + (mp3[6] << 21 | mp3[7] << 14 | mp3[8] << 7 | mp3[9]) : 0;
		// An MPEG audio frame starts with eleven set bits: 0xFF, then a byte whose top three bits
		// are set.
		assertTrue((mp3[i] & 0xFF) == 0xFF && (mp3[i + 1] & 0xE0) == 0xE0);
	}

	@Test
	public void secondRecordingCleansFirstFiles() throws Exception {
		String root = tmp.newFolder().getPath() + "/";
		record(root);
		assertTrue(new File(root + "a.raw").exists() && new File(root + "a.mp3").exists());
		feedMicrophone();
		AudioRecorderMain.startRecording(context, 2, "a.raw", "a.mp3", root);
		// Starting a second recording with the same names removes the old MP3 first.
		assertFalse(new File(root + "a.mp3").exists());
		// Stops the second recording so its thread does not outlive the test.
		AudioRecorderMain.stopRecording(context, 0);
	}

	@Test
	public void playRecordingPlaysFile() throws Exception {
		String root = tmp.newFolder().getPath() + "/";
		watchPlayers(root + "a.mp3");
		AudioRecorderMain.playRecording(context, "a.mp3", root);
		assertPlaying(1, root + "a.mp3");
	}

	@Test
	public void playsUrlAndDownloadsOnce() throws Exception {
		AtomicInteger requests = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			exchange.sendResponseHeaders(200, 4);
			exchange.getResponseBody().write(new byte[] {(byte) 0xFF, (byte) 0xF3, 1, 2});
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/b.mp3";
			String root = tmp.getRoot().getPath() + "/down/";
			watchPlayers(url, root + "/b.mp3"); // DownUrl 播放 root + "/b.mp3"（两个斜杠）
			AudioRecorderMain.playRecordingUrl(context, url);
			assertPlaying(1, url);
			// No request reached the server, so the URL went straight to the player.
			assertEquals(0, requests.get());

			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			AudioRecorderMain.playRecordingDownUrl(activity, url, root);
			assertPlaying(2, root + "/b.mp3");
			// The four served bytes were saved under root as b.mp3.
			assertEquals(4, new File(root + "b.mp3").length());
			AudioRecorderMain.playRecordingDownUrl(activity, url, root);
			assertPlaying(3, root + "/b.mp3");
			// The second call played the saved file without downloading again.
			assertEquals(1, requests.get());
		} finally {
			server.stop(0);
		}
	}

	/** 录一段（麦克风给完全部采样后停止），返回 stopRecording 的结果 */
	private long record(String root) throws Exception {
		// Set before recording starts so the recorder reads from this source.
		CountDownLatch drained = feedMicrophone();
		AudioRecorderMain.startRecording(context, 2, "a.raw", "a.mp3", root);
		// Waits until every sample has been handed out before stopping, so the length is exact.
		assertTrue(drained.await(10, TimeUnit.SECONDS));
		return AudioRecorderMain.stopRecording(context, 0);
	}

	/** 麦克风给出 1 秒的 440 Hz 正弦波，给完后没有数据 */
	private static CountDownLatch feedMicrophone() {
		CountDownLatch drained = new CountDownLatch(1);
		int[] pos = {0}; // 每次 read 都会重新取 source，位置放在外面
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
				int rate = record.getSampleRate();
				// The byte count is capped by the samples left and rounded down to even with &~1,
				// e.g. rate 16000, 10 samples left and len 1024 give 20.
				int n = Math.min(len, (rate - pos[0]) * 2) & ~1;
				if (n == 0) {
					drained.countDown();
					// When nothing is left the latch is released and the call sleeps 5 ms, so the
					// recording loop does not spin.
					LockSupport.parkNanos(5_000_000);
				}
				for (int i = 0; i < n; i += 2, pos[0]++) {
					short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * pos[0] / rate));
					// Low byte first, giving the little-endian 16-bit PCM the recorder expects, at
					// amplitude 8000.
					buf[off + i] = (byte) s;
					buf[off + i + 1] = (byte) (s >> 8);
				}
				return n;
			}
		});
		return drained;
	}

	private void watchPlayers(String... paths) {
		for (String path : paths) {
			// Each source gets media info with a duration of 1000 and no preparation delay, so the
			// shadow player knows it.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/** 等到第 count 个播放器以 path 开始播放 */
	private void assertPlaying(int count, String path) {
		// Waits for the player with that index to reach STARTED, then checks no extra player
		// exists and that it plays path.
		await(() -> players.size() >= count && players.get(count - 1).getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(count, players.size());
		assertEquals(DataSource.toDataSource(path), players.get(count - 1).getDataSource());
	}

	private static void await(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		// Polls every 5 ms for up to 10 seconds, then asserts once more so a timeout fails the
		// test.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			LockSupport.parkNanos(5_000_000);
		}
		assertTrue(condition.getAsBoolean());
	}
}
