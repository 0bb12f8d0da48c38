/*
 * Runs a native SoundTouch pass over files, using the input path, output path and effect flags
 * built by SoundTouchInfo, and returns the native result.
 */
package com.jh.bbstory.recorder.soundtouch.jni;

public class SoundTouchJni {
	static {
		System.loadLibrary("soundtouch");
	}

	public static int doSoundStretch(SoundTouchInfo soundTouchInfo) {
		String[] soundTouchParamStr = soundTouchInfo.getSoundTouchParamStr();

		return makeSoundTouch(soundTouchParamStr);
	}

	private static native int makeSoundTouch(String[] soundTouchParamStr);

}
