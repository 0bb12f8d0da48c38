/*
 * Runs EnCode under Robolectric on files in a temporary folder. One test encodes a 2 s, 440 Hz
 * stereo tone and walks the output as a chain of MP3 frame headers. The other checks that a
 * missing input or a non-WAVE input makes initialize return false and leaves no output. The calls
 * run in the order initialize, encode, cleanUp, and cleanUp also runs after a failed initialize.
 */
package com.jh.bbstory.recorder.encode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jh.bbstory.recorder.ToneWav;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EnCodeTest {
    /**
     * These are the MPEG-1 Layer III bitrates in kbit/s, by 4-bit header index. Index 0 maps to 0,
     * which the check below rejects.
     */
    private static final int[] BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void encodesWaveToMp3FramesOfTheSameLength() throws Exception {
        File wav = ToneWav.write(tmp.newFile("tone.wav"), ToneWav.tone(440, 2 * ToneWav.RATE, 0));
        File mp3 = new File(tmp.getRoot(), "tone.mp3");

        EnCode enCode = new EnCode(wav, mp3);
        assertTrue(enCode.initialize());
        enCode.encode();
        enCode.cleanUp();

        // Walks the file frame by frame: each must start with an MPEG-1 Layer III header at
        // 44100 Hz, in stereo or joint stereo, and the last must end at the end of the file.
        byte[] b = Files.readAllBytes(mp3.toPath());
        int frames = 0;
        int pos = 0;
        while (pos < b.length) {
            assertTrue("frame header at " + pos, pos + 4 <= b.length);
            // Assembles the 4 header bytes into a big-endian int.
            int h = ((b[pos] & 0xFF) << 24) | ((b[pos + 1] & 0xFF) << 16)
                    | ((b[pos + 2] & 0xFF) << 8) | (b[pos + 3] & 0xFF);
            // The mask drops the protection bit. 0xFFFA then requires 11 sync bits, version bits
            // 11 (MPEG-1) and layer bits 01 (Layer III), with or without CRC.
            assertEquals("sync, MPEG-1, Layer III at " + pos, 0xFFFA, (h >>> 16) & 0xFFFE);
            int bitrate = BITRATES[(h >>> 12) & 0xF];
            assertTrue(bitrate > 0);
            // Sample-rate index 0 means 44100 Hz in MPEG-1.
            assertEquals("44100 Hz", 0, (h >>> 10) & 3);
            // Channel mode 3 is mono, so any other mode passes.
            assertTrue("two channels", ((h >>> 6) & 3) != 3);
            // A frame is 144000 × kbit/s / 44100 bytes plus the padding bit. For example, 128
            // kbit/s gives 417, or 418 when padded.
            pos += 144000 * bitrate / 44100 + ((h >>> 9) & 1);
            frames++;
        }
        // The frames must tile the file exactly, with no bytes left over.
        assertEquals(b.length, pos);
        // 1152 samples a frame: the 2 s of the tone, plus the encoder's delay and padding.
        double seconds = frames * 1152.0 / 44100;
        // Two seconds is about 76.6 frames, and 2.1 s is about 80.4, so 77 to 80 frames pass.
        assertTrue("length " + seconds, seconds >= 2.0 && seconds < 2.1);
    }

    @Test
    public void missingOrBrokenInputIsRefusedAndLeavesNoMp3() throws Exception {
        File mp3 = new File(tmp.getRoot(), "out.mp3");

        EnCode missing = new EnCode(new File(tmp.getRoot(), "none.wav"), mp3);
        assertFalse(missing.initialize());
        missing.cleanUp();
        // A failed initialize followed by cleanUp must not create the output file.
        assertFalse(mp3.exists());

        File text = tmp.newFile("story.wav");
        // A file with the .wav name but no RIFF header.
        Files.write(text.toPath(), "not a wave file at all".getBytes("UTF-8"));
        EnCode broken = new EnCode(text, mp3);
        assertFalse(broken.initialize());
        broken.cleanUp();
        assertFalse(mp3.exists());
    }
}
