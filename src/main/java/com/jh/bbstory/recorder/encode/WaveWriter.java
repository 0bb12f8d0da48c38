/*
 * Writes a WAV file in two stages: first a header the caller supplies as raw bytes, then 16-bit
 * samples appended as little-endian byte pairs. writeWaveHeader opens the file and must come
 * before writeShort, and closeWaveFile ends it. The getters derive sizes and duration from the
 * format fields.
 */
package com.jh.bbstory.recorder.encode;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WaveWriter {
	private static final int STREAM_BUFFER_SIZE = 4096;

	private BufferedOutputStream outputStream;
	private File output;

	private int mSampleRate;
	private int mChannels;
	private int mSampleBits;
	private int mDataSize;

	public WaveWriter(String outputDir, String outputFileName) {
		output = new File(outputDir + File.separator + outputFileName);
	}

	public WaveWriter(File outputFile) {
		output = outputFile;
	}

	public void writeWaveHeader(byte[] header) throws FileNotFoundException,
			IOException {
		// Opening the stream here starts the file over, so the header lands at the start.
		FileOutputStream outStream = new FileOutputStream(output);
		outputStream = new BufferedOutputStream(outStream, STREAM_BUFFER_SIZE);
		outputStream.write(header);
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

	public int getFileSize() {
		// Adds a 44-byte header to the data size.
		return mDataSize + 44;
	}

	public int getLength() {
		// Bytes per sample round up, so 16 bits gives 2 and 0 bits gives 0, and a zero divisor
		// returns 0. For example, 176400 bytes at 44100 Hz, 2 channels and 16 bits gives 176400 /
		// 176400 = 1 second.
		if (mSampleRate == 0 || mChannels == 0
				|| ((mSampleBits + 7) / 8 == 0))
			return 0;
		int size = mDataSize / (mSampleRate * mChannels * ((mSampleBits + 7) / 8));
		return size;
	}

	/**
	 * 获取短整型转换字节数组
	 * 
	 * @return 转换的字节长度(short->byte,1个short -> 2个byte)
	 */
	private int getByteArray(short[] buf, int buf_offset, int buf_len,
			byte[] out, int out_offset) {
		// Returns -1 when the requested range runs past buf or out has too little room.
		if (((buf_offset + buf_len > buf.length) || (out.length - out_offset < buf_len * 2))) {
			return -1;
		}

		for (int i = buf_offset; i < buf_offset + buf_len; i++, out_offset++) {
			// The low byte goes first, so 0x1234 becomes 0x34 then 0x12.
			out[out_offset * 2] = (byte) (buf[i] & 0x000000FF);
			out[out_offset * 2 + 1] = (byte) ((buf[i] >> 8) & 0x000000FF);
		}
		return buf_len * 2;
	}

	public void writeShort(short[] output) throws IOException {
		byte[] out = new byte[output.length * 2];
		int size = getByteArray(output, 0, output.length, out,
				0);
		// An empty array or a failed conversion writes nothing.
		if (size > 0) {
			outputStream.write(out, 0, size);
		}
	}

	public void closeWaveFile() throws IOException {
		outputStream.close();
	}
}
