/*
 * Tests SoundTouch on WAVE files made by ToneWav. The tests expect effect 3 to raise the rate by
 * 40 % and effect 1 to raise the pitch by 9 semitones. They expect doSoundEcho to add a reverb
 * tail while keeping the header and the length, and a failed input to leave no output file.
 */
package com.jh.bbstory.recorder.encode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jh.bbstory.recorder.ToneWav;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SoundTouchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void voiceChangeSpeedsUpOrRaisesThePitch() throws Exception {
        int frames = 2 * ToneWav.RATE;
        String in = ToneWav.write(tmp.newFile("voice.wav"), ToneWav.tone(440, frames, 0)).getPath();
        String faster = new File(tmp.getRoot(), "faster.wav").getPath();
        String higher = new File(tmp.getRoot(), "higher.wav").getPath();

        SoundTouch soundTouch = new SoundTouch();
        // The same instance is reused, and the setEffect before each doSoundTouch picks the
        // transform for that call.
        soundTouch.setEffect(3);
        soundTouch.doSoundTouch(in, faster);
        soundTouch.setEffect(1);
        soundTouch.doSoundTouch(in, higher);

        // Rate +40 %: the file plays in 1/1.4 of the time.
        int fasterFrames = ToneWav.read(new File(faster)).length / 2;
        // 88200 / 1.4 gives 63000 frames expected, within 882 frames (1 %).
        assertEquals(frames / 1.4, fasterFrames, frames * 0.01);
        // Pitch +9 semitones: as long as before, 2^(9/12) times the frequency.
        short[] up = ToneWav.read(new File(higher));
        // A pitch change must not change the length.
        assertEquals(frames, up.length / 2, frames * 0.01);
        // 440 × 2^0.75 is about 740 Hz, within 10 Hz. It is measured by zero crossings from 0.1 s
        // in to 0.1 s before the end, which skips the edges.
        assertEquals(440 * Math.pow(2, 9 / 12.0), ToneWav.frequency(up, 4410, frames - 4410), 10);
    }

    @Test
    public void echoAddsAReverbTailAfterTheSound() throws Exception {
        // A quarter second of tone and then silence, within the first block of 44100 samples.
        short[] tone = ToneWav.tone(440, ToneWav.RATE / 4, ToneWav.RATE * 3 / 4);
        File in = ToneWav.write(tmp.newFile("echo.wav"), tone);
        File out = new File(tmp.getRoot(), "echoed.wav");

        new SoundTouch().doSoundEcho(in.getPath(), out.getPath());

        byte[] header = Arrays.copyOf(Files.readAllBytes(in.toPath()), 44);
        // The first 44 bytes must match. The sizes in that header are still right only because the
        // output keeps the input's length, which is checked next.
        assertArrayEquals(header, Arrays.copyOf(Files.readAllBytes(out.toPath()), 44));
        short[] echoed = ToneWav.read(out);
        assertEquals(tone.length, echoed.length);
        // The tail is 0.25 s to 0.5 s, in interleaved sample indices: 22050 to 44100.
        int tailStart = ToneWav.RATE / 4 * 2;
        int tailEnd = ToneWav.RATE / 2 * 2;
        long tail = 0;
        for (int i = tailStart; i < tailEnd; i++) {
            tail += Math.abs(echoed[i]);
        }
        // The input is all zeros there, so a mean absolute level above 100 can only come from the
        // echo.
        assertTrue("a tail where the input is silent", tail / (tailEnd - tailStart) > 100);
        // The toned part must also differ from the input, not only the silence after it.
        assertFalse(Arrays.equals(Arrays.copyOf(tone, tailStart), Arrays.copyOf(echoed, tailStart)));
    }

    @Test
    public void missingOrBrokenInputLeavesNoOutput() throws Exception {
        // The file exists beforehand, so the checks show that a failed run deletes it.
        File out = tmp.newFile("stale.wav");
        String none = new File(tmp.getRoot(), "none.wav").getPath();
        SoundTouch soundTouch = new SoundTouch();
        soundTouch.setEffect(2);

        soundTouch.doSoundTouch(none, out.getPath());
        assertFalse("a stale result is removed", out.exists());

        File text = tmp.newFile("text.wav");
        // The file begins with RIFF but has no full header.
        Files.write(text.toPath(), "RIFF but nothing else".getBytes("UTF-8"));
        soundTouch.doSoundTouch(text.getPath(), out.getPath());
        assertFalse(out.exists());

        // The echo path must also leave no file for a missing input.
        soundTouch.doSoundEcho(none, out.getPath());
        assertFalse(out.exists());
    }
}
