/*
 * Java side of a native reverb library; process() runs one complete start, process and close cycle
 * on the given buffers, configuring the engine each time with the fixed parameter strings shown.
 */
package com.jh.bbstory.recorder.soundmix;

public class Reverb {
    public static native int reverb_start(String[] str);
    
    public static native int reverb_close();
    
    public static native int reverb_process(
            short[] mInput,int mInputOffset, int numInputFrames,
            short[] mOutput,int mOutputOffset, int numOutputFrames);
    
    public static void process(short[] mInput,int mInputOffset, int numInputFrames,
            short[] mOutput,int mOutputOffset, int numOutputFrames){
        String[] params={"0.8","1000","500","260","258","257","256","250"};
        reverb_start(params);
        reverb_process(mInput,mInputOffset,numInputFrames, mOutput, mOutputOffset, numOutputFrames);
        reverb_close();
    }
    static {
        // Loaded when the class initialises, before any native call can run.
        System.loadLibrary("reverb");
    }
}
