/*
 * Converts a WAV file into an MP3 stream in three steps that must run in order. initialize opens
 * the wave reader and the buffered output file, then sets up MP3Recorder with the input's sample
 * rate and channel count. encode pumps samples through MP3Recorder, and cleanUp closes both files
 * and MP3Recorder. Errors are only printed, so a caller learns of trouble only through
 * initialize's return value.
 */
package com.jh.bbstory.recorder.encode;

import com.jh.bbstory.recorder.media.MP3Recorder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class EnCode {
	private static final int WAVE_CHUNK_SIZE = 8192;
	private static final int OUTPUT_STREAM_BUFFER = 8 * 1024;

	private WaveReader mWaveReader;
	private BufferedOutputStream mOutStream;

	private File mInFile;
	private File mOutFile;

	public EnCode(File infile, File outFile) {
		mInFile = infile;
		mOutFile = outFile;
	}

	public void encode() {
		// Does nothing until initialize has created the reader.
		if (mWaveReader != null) {
			short[] outBuffer = new short[WAVE_CHUNK_SIZE];
			byte[] mp3Buffer = new byte[WAVE_CHUNK_SIZE];
			int encResult;

			while (mWaveReader.available() > 0) {
				try {
					int read = mWaveReader.readShort(outBuffer, WAVE_CHUNK_SIZE);
					encResult = MP3Recorder.encode(outBuffer, null,
							read, mp3Buffer);
					// encResult is used as the number of encoded bytes placed in mp3Buffer.
					mOutStream.write(mp3Buffer, 0, encResult);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Once all samples are read, the output of MP3Recorder.flush is written and the stream
			// is pushed to disk.
			encResult = MP3Recorder.flush(mp3Buffer);
			try {
				mOutStream.write(mp3Buffer, 0, encResult);
				mOutStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean initialize() {
		boolean isOK = true;
		mWaveReader = new WaveReader(mInFile);
		try {
			mWaveReader.openWave();
			mOutStream = new BufferedOutputStream(
					new FileOutputStream(mOutFile), OUTPUT_STREAM_BUFFER);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			isOK = false;
		} catch (IOException e) {
			e.printStackTrace();
			isOK = false;
		}

		// The same sample rate and channel values fill both argument pairs.
		if (isOK)
			MP3Recorder.init(mWaveReader.getSampleRate(),
					mWaveReader.getChannels(), mWaveReader.getSampleRate(),
					mWaveReader.getChannels());
		return isOK;
	}

	public void cleanUp() {
		if (mWaveReader != null) {
			try {
				mWaveReader.closeWaveFile();
				mWaveReader = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Each field is set to null only when its close succeeds.
		if (mOutStream != null) {
			try {
				mOutStream.close();
				mOutStream = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		MP3Recorder.close();
	}
}
