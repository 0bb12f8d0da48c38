/*
 * Checks that WaveWriter puts the 44-byte header first and then writes each short sample as two
 * little-endian bytes, with an empty sample array adding nothing to the file.
 */
package com.jh.bbstory.recorder.encode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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
public class WaveWriterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesHeaderThenLittleEndianSamples() throws Exception {
        File out = new File(tmp.getRoot(), "tone.wav");
        // Only the first byte is set, so the check on data[0] can show that the header landed
        // unchanged at offset 0.
        byte[] header = new byte[44];
        header[0] = 'R';
        WaveWriter writer = new WaveWriter(out);
        writer.writeWaveHeader(header);
        writer.writeShort(new short[] {0x0102, (short) 0xFFFE});
        writer.writeShort(new short[0]);
        writer.closeWaveFile();

        byte[] data = Files.readAllBytes(out.toPath());
        // The 44 header bytes plus two samples of two bytes each give 44 + 4 = 48; the empty array
        // adds no bytes.
        assertEquals(48, data.length);
        assertEquals('R', data[0]);
        // Each sample is written low byte first: 0x0102 becomes 02 01, and 0xFFFE becomes FE FF.
        assertArrayEquals(new byte[] {0x02, 0x01, (byte) 0xFE, (byte) 0xFF},
                java.util.Arrays.copyOfRange(data, 44, 48));
    }
}
