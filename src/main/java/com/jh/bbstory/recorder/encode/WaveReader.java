package com.jh.bbstory.recorder.encode;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads a PCM WAVE file: openWave reads the header up to the start of the data chunk, then
 * readShort gives the 16 bit little-endian samples of the data chunk.
 */
public class WaveReader {
	private static final int STREAM_BUFFER_SIZE = 4096;

	private File input;
	private DataInputStream inputStream;
	private byte[] mHeader;

	private int mSampleRate;
	private int mChannels;
	private int mSampleBits;
	private int mDataSize;
	private int mRemaining;

	public WaveReader(File inputFile) {
		input = inputFile;
	}

	public void openWave() throws FileNotFoundException, IOException {
		inputStream = new DataInputStream(new BufferedInputStream(
				new FileInputStream(input), STREAM_BUFFER_SIZE));
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		byte[] riff = readBytes(12, header);
		// The first 12 bytes are "RIFF", the RIFF size and "WAVE"; the size is not checked.
		if (!"RIFF".equals(new String(riff, 0, 4, "US-ASCII"))
				|| !"WAVE".equals(new String(riff, 8, 4, "US-ASCII"))) {
			throw new IOException("not a WAVE file: " + input);
		}
		// Chunks other than fmt are kept in the header and skipped until data starts.
		while (true) {
			byte[] chunk = readBytes(8, header);
			String id = new String(chunk, 0, 4, "US-ASCII");
			int size = littleInt(chunk, 4);
			// A size above 2^31-1 comes out negative from littleInt and is rejected before it
			// reaches the array length.
			if (size < 0) {
				throw new IOException("broken WAVE chunk: " + id);
			}
			if ("data".equals(id)) {
				mDataSize = size;
				mRemaining = size;
				break;
			}
			// Chunk bodies are padded to an even length, so an odd size reads one pad byte more: a
			// size of 7 reads 8 bytes.
			byte[] body = readBytes(size + (size & 1), header);
			if ("fmt ".equals(id)) {
				// Offsets inside the fmt body: channel count at 2, sample rate at 4, bits per
				// sample at 14. A later fmt chunk overrides an earlier one.
				mChannels = littleShort(body, 2);
				mSampleRate = littleInt(body, 4);
				mSampleBits = littleShort(body, 14);
			}
		}
		// The header ends with the id and size of the data chunk, so the stream now stands at the
		// first sample.
		mHeader = header.toByteArray();
	}

	private byte[] readBytes(int count, ByteArrayOutputStream copy) throws IOException {
		byte[] bytes = new byte[count];
		inputStream.readFully(bytes);
		copy.write(bytes);
		return bytes;
	}

	private static int littleInt(byte[] b, int off) {
		return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8)
				| ((b[off + 2] & 0xFF) << 16) | ((b[off + 3] & 0xFF) << 24);
	}

	private static int littleShort(byte[] b, int off) {
		return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8);
	}

	/**
	 * The header bytes as read, from RIFF to the start of the samples.
	 */
	public byte[] getWaveHeader() {
		return mHeader;
	}

	public int getSampleRate() {
		return mSampleRate;
	}

	public int getChannels() {
		return mChannels;
	}

	public int getPcmFormat() {
		return mSampleBits;
	}

	public int getDataSize() {
		return mDataSize;
	}

	/**
	 * Bytes of sample data not read yet.
	 */
	public int available() {
		return mRemaining;
	}

	/**
	 * Reads up to len samples into buf and returns how many were read; the rest of the first len
	 * places is set to 0.
	 */
	public int readShort(short[] buf, int len) throws IOException {
		// Only whole 16 bit samples are read. With len 1024 and 3001 bytes left, min(2048, 3000)
		// reads 2048 bytes.
		byte[] bytes = new byte[Math.min(len * 2, mRemaining & ~1)];
		int got = 0;
		while (got < bytes.length) {
			int n = inputStream.read(bytes, got, bytes.length - got);
			if (n < 0) {
				break;
			}
			got += n;
		}
		// A file shorter than its header says ends the data here.
		mRemaining = got < bytes.length ? 0 : mRemaining - got;
		// A single byte left over cannot form a sample, so available() reports the data as ended.
		if (mRemaining == 1) {
			mRemaining = 0;
		}
		int count = got / 2;
		for (int i = 0; i < count; i++) {
			// The low byte is masked and the high byte keeps its sign, so the short keeps its
			// sign: bytes 0x00, 0xFF give -256.
			buf[i] = (short) ((bytes[2 * i] & 0xFF) | (bytes[2 * i + 1] << 8));
		}
		for (int i = count; i < len; i++) {
			buf[i] = 0;
		}
		return count;
	}

	/**
	 * Also safe when openWave failed before the file was open, as EnCode.cleanUp calls it then.
	 */
	public void closeWaveFile() throws IOException {
		if (inputStream != null) {
			inputStream.close();
		}
	}
}
