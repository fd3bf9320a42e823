/*
 * Records 16 kHz mono 16-bit PCM from the microphone into a raw file on its own thread, then
 * encodes that file to MP3 with jump3r once recording stops. Callers set both paths before
 * startRecording, and stopRecordingAndConvertFile must follow a start; isRecording and samples are
 * the state shared between the caller and the recording thread. One MediaPlayer is kept for
 * playback and replaced on each play.
 */
package com.ixnevio.audiomp3;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 录音（16 位单声道 PCM）存为 raw 文件，停止后转成 MP3；也负责播放
 */
public class AudioRecorder2Mp3Util {
	// 采样率固定
	private static final int SAMPLE_RATE = 16000;

	private final int bitRate; // MP3 码率 kbps：12、24、48（12 由 LAME 取最近的 8）
	private String rawPath;
	private String mp3Path;
	private AudioRecord audioRecord;
	private Thread recordThread;
	/**
	 * Volatile so the recording thread sees the stop flag set by the caller's thread.
	 */
	private volatile boolean isRecording;
	/**
	 * Written only by the recording thread; read after join, which makes the final value visible.
	 */
	private long samples; // 已录的采样数
	private MediaPlayer mediaPlayer;

	public AudioRecorder2Mp3Util(int bitRate, Context context) {
		this.bitRate = bitRate;
	}

	public void setRawPath(String rawPath) {
		this.rawPath = rawPath;
	}

	public void setMp3Path(String mp3Path) {
		this.mp3Path = mp3Path;
	}

	/** 开始录音，在自己的线程里写 raw 文件 */
	public void startRecording() {
		// The buffer is the platform's minimum size for this format, and each read fills at most
		// that many bytes.
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		final byte[] buffer = new byte[bufferSize];
		samples = 0;
		isRecording = true;
		audioRecord.startRecording();
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try (OutputStream out = new BufferedOutputStream(new FileOutputStream(rawPath))) {
					while (isRecording) {
						int n = audioRecord.read(buffer, 0, buffer.length);
						if (n > 0) {
							out.write(buffer, 0, n);
							// Each 16-bit mono sample is two bytes, so n bytes add n / 2 samples.
							samples += n / 2;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		recordThread.start();
	}

	/** 停止录音并转成 MP3，返回录音时长（毫秒） */
	public long stopRecordingAndConvertFile() throws IOException, InterruptedException {
		isRecording = false;
		// Joining before stop and release keeps the thread from reading a released AudioRecord,
		// and ensures the raw file is closed and complete before it is converted.
		recordThread.join();
		audioRecord.stop();
		audioRecord.release();
		audioRecord = null;
		convertToMp3();
		// Samples are turned into milliseconds at the fixed rate, e.g. 16000 samples * 1000 /
		// 16000 = 1000 ms; integer division drops any part of a millisecond.
		return samples * 1000 / SAMPLE_RATE;
	}

	/** raw 转 MP3（jump3r，纯 Java 的 LAME） */
	private void convertToMp3() throws IOException {
		// 16 bits, one channel, signed and not big-endian, which matches the little-endian PCM
		// that AudioRecord wrote.
		javax.sound.sampled.AudioFormat format = new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false);
		LameEncoder encoder = new LameEncoder(format, bitRate, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		byte[] pcm = new byte[encoder.getPCMBufferSize()];
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		try (InputStream in = new FileInputStream(rawPath);
				OutputStream out = new FileOutputStream(mp3Path)) {
			int n;
			// Each chunk read is encoded as it comes, and only the bytes the encoder reports are
			// written.
			while ((n = in.read(pcm)) > 0) {
				out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, n, mp3));
			}
			// encodeFinish flushes the frames still held by the encoder; without it the end of the
			// audio would be lost.
			out.write(mp3, 0, encoder.encodeFinish(mp3));
		} finally {
			// The encoder is closed even when reading or writing fails.
			encoder.close();
		}
	}

	/** 删除文件：1 raw，2 MP3，3 两个都删 */
	public void cleanFile(int cleanFlag) {
		// The flag is a bit mask, so 3 sets both bits and deletes both files; results of delete
		// are ignored.
		if ((cleanFlag & 1) != 0) {
			new File(rawPath).delete();
		}
		if ((cleanFlag & 2) != 0) {
			new File(mp3Path).delete();
		}
	}

	/** 播放本地文件或网络地址，先释放上一个播放器 */
	public void startPlayPath(String pathOrUrl) throws IOException {
		if (mediaPlayer != null) {
			// Releasing the previous player first keeps at most one player alive.
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDataSource(pathOrUrl);
		// prepare is synchronous, so for a network address this call blocks the calling thread
		// until the stream is ready.
		mediaPlayer.prepare();
		mediaPlayer.start();
	}
}
