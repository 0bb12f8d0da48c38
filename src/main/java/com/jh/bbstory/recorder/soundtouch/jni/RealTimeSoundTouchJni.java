/*
 * Wraps a native SoundTouch instance for streaming audio: the constructor sets sample rate and
 * channel count, setSoundTouchInfo passes the effect flags, and getOutputData hands each short
 * buffer to native code and returns what it produces.
 */
package com.jh.bbstory.recorder.soundtouch.jni;

/**
 * 实时解码编码处理变速、变调、变速不变调
 */
public class RealTimeSoundTouchJni {
    static {
        System.loadLibrary("soundtouch");
    }
    public RealTimeSoundTouchJni(int sampleRate, int numChannels){
        setSoundTouch(sampleRate,numChannels);
    }
    public void setSoundTouchInfo(SoundTouchInfo soundTouchInfo){
        String[] realTimeTouchParamStr = soundTouchInfo.getRealTimeTouchParamStr();
        // The native return code is discarded.
        setSoundTouchInfo(realTimeTouchParamStr);
    }
    private native void setSoundTouch(int sampleRate, int numChannels);
    private native int setSoundTouchInfo(String[] realTimeTouchParamStr);
    private native short[] getSoundTouchOutputData(short[] inputData);

    /**
     * 获取输出的数据
     * @param inputData 输入数据short[]数据格式
     * @return 输出数据
     */
    public short[] getOutputData(short[] inputData){
        return getSoundTouchOutputData(inputData);
    }

}
