/*
 * Feeds four seconds of tone to RealTimeSoundTouchJni in the block size the recorder reads. It
 * checks that every output block holds whole stereo frames, and that the total output shrinks by
 * the ratio the rate setting asks for.
 */
package com.jh.bbstory.recorder.soundtouch.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jh.bbstory.recorder.ToneWav;
import com.jh.bbstory.recorder.media.Recorder;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RealTimeSoundTouchJniTest {
    @Test
    public void blocksComeOutAtTheRateTheSettingsAsk() {
        RealTimeSoundTouchJni realTime = new RealTimeSoundTouchJni(Recorder.sampleRateInHz, 2);
        SoundTouchInfo info = new SoundTouchInfo();
        // A rate of 40 with tempo and pitch at 0; the ratio asserted below is 1/1.4.
        info.setRate(40);
        info.setTempo(0);
        info.setPitch(0);
        realTime.setSoundTouchInfo(info);

        // Four seconds fed as the recorder reads them, a fifth of a second at a time.
        short[] tone = ToneWav.tone(440, 4 * ToneWav.RATE, 0);
        // RATE/5 frames times 2 channels gives a fifth of a second of interleaved stereo samples.
        int block = ToneWav.RATE / 5 * 2;
        int out = 0;
        for (int i = 0; i < tone.length; i += block) {
            short[] output = realTime.getOutputData(Arrays.copyOfRange(tone, i, i + block));
            // An even length keeps left and right samples paired.
            assertEquals(0, output.length % 2);
            out += output.length;
        }
        // 1/1.4 of the input, less what the processor still holds.
        double ratio = out / (double) tone.length;
        // 1/1.4 is about 0.714; the lower bound of 0.69 allows for samples still buffered, and the
        // upper bound adds 0.001 of slack.
        assertTrue("ratio " + ratio, ratio > 0.69 && ratio <= 1 / 1.4 + 0.001);
    }
}
