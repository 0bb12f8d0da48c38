package com.jh.bbstory.recorder.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.jh.bbstory.recorder.encode.WaveWriter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Records the microphone through AudioRecord into a 16 bit PCM WAVE file (written by WaveWriter),
 * with pause and resume, and reports the input volume of each block on the main thread.
 */
public class Recorder {
	public static final int sampleRateInHz = 44100;
	private static final int CHANNELS = 2;
	private static final int BITS = 16;

	/**
	 * Receives the volume of each recorded block, 0 for silence and about 1000 at full scale.
	 */
	public static interface VolumeChange {
		void update(float volume);
	}

	private Handler mHandler;
	private VolumeChange mVolumeChange;
	private AudioRecord mAudioRecord;
	private WaveWriter mWaveWriter;
	private File mFile;
	private Thread mThread;
	private volatile boolean mRecording = false;
	private volatile boolean mPause = false;
	private long mDataSize;

	public Recorder(Context context) {
		mHandler = new Handler(context.getMainLooper());
	}

	public void setVolumeChange(VolumeChange volumeChange) {
		mVolumeChange = volumeChange;
	}

	public void startRecord(File file) {
		if (mRecording) {
			return;
		}
		int bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz,
				AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		if (bufferSize < sampleRateInHz / 5) {
			bufferSize = sampleRateInHz / 5;
		}
		// whole frames only: 2 channels of 16 bit samples
		bufferSize = (bufferSize + 3) / 4 * 4;
		mFile = file;
		mDataSize = 0;
		mWaveWriter = new WaveWriter(file);
		try {
			mWaveWriter.writeWaveHeader(waveHeader(0));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				sampleRateInHz, AudioFormat.CHANNEL_IN_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		mAudioRecord.startRecording();
		mRecording = true;
		mPause = false;
		final short[] buffer = new short[bufferSize / 2];
		mThread = new Thread("Recorder") {
			@Override
			public void run() {
				while (mRecording) {
					if (mPause) {
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							return;
						}
						continue;
					}
					int read = mAudioRecord.read(buffer, 0, buffer.length);
					if (read <= 0 || mPause || !mRecording) {
						continue;
					}
					short[] block = read == buffer.length ? buffer : Arrays.copyOf(buffer, read);
					try {
						mWaveWriter.writeShort(block);
						mDataSize += read * 2;
					} catch (IOException e) {
						e.printStackTrace();
					}
					postVolume(block);
				}
			}
		};
		mThread.start();
	}

	private void postVolume(short[] block) {
		if (mVolumeChange == null) {
			return;
		}
		double sum = 0;
		for (short s : block) {
			sum += s * s;
		}
		final float volume = (float) (Math.sqrt(sum / block.length) / 32);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mVolumeChange != null) {
					mVolumeChange.update(volume);
				}
			}
		});
	}

	/**
	 * Pauses a running recording, or resumes a paused one.
	 */
	public void pauseRecorder() {
		if (!mRecording) {
			return;
		}
		if (mPause) {
			mAudioRecord.startRecording();
			mPause = false;
		} else {
			mPause = true;
			mAudioRecord.stop();
		}
	}

	public boolean isRecordPause() {
		return mPause;
	}

	/**
	 * True from startRecord until stopRecord, paused or not.
	 */
	public boolean isRecording() {
		return mRecording;
	}

	/**
	 * Ends the recording and writes the final sizes into the WAVE header.
	 */
	public void stopRecord() {
		if (!mRecording) {
			return;
		}
		mRecording = false;
		try {
			mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mAudioRecord.stop();
		mAudioRecord.release();
		mAudioRecord = null;
		mPause = false;
		try {
			mWaveWriter.closeWaveFile();
			RandomAccessFile raf = new RandomAccessFile(mFile, "rw");
			raf.write(waveHeader(mDataSize));
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static byte[] waveHeader(long dataSize) {
		int byteRate = sampleRateInHz * CHANNELS * BITS / 8;
		byte[] h = new byte[44];
		putText(h, 0, "RIFF");
		putInt(h, 4, (int) (dataSize + 36));
		putText(h, 8, "WAVE");
		putText(h, 12, "fmt ");
		putInt(h, 16, 16);
		putShort(h, 20, 1);
		putShort(h, 22, CHANNELS);
		putInt(h, 24, sampleRateInHz);
		putInt(h, 28, byteRate);
		putShort(h, 32, CHANNELS * BITS / 8);
		putShort(h, 34, BITS);
		putText(h, 36, "data");
		putInt(h, 40, (int) dataSize);
		return h;
	}

	private static void putText(byte[] b, int off, String text) {
		for (int i = 0; i < text.length(); i++) {
			b[off + i] = (byte) text.charAt(i);
		}
	}

	private static void putInt(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
	}

	private static void putShort(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
	}
}
