package com.jh.bbstory.recorder.media;

/**
 * The MP3 encoder (LAME) behind EnCode: init with the input and output rate and channels, encode
 * blocks of PCM samples, flush the frames still held by the encoder, then close.
 */
public class MP3Recorder {
	static {
		// This runs on first use of the class, so the native methods are linked before any call.
		System.loadLibrary("mp3recorder");
	}

	public static native void init(int inSamplerate, int inChannel,
			int outSamplerate, int outChannel);

	/**
	 * Encodes samples of bufferLeft (and bufferRight, or null for none) into mp3buf and returns
	 * the number of MP3 bytes written there.
	 */
	public static native int encode(short[] bufferLeft, short[] bufferRight,
			int samples, byte[] mp3buf);

	/**
	 * Call after the last encode and before close; the return value is the byte count written to
	 * mp3buf.
	 */
	public static native int flush(byte[] mp3buf);

	public static native void close();
}
