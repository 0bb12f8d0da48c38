package com.jh.bbstory.recorder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** Test WAVE files as Recorder writes them: 44100 Hz, 16 bit, two channels. */
public final class ToneWav {
    /**
     * Every helper here assumes this rate and two interleaved channels: frame i is sample 2i
     * (left) and 2i+1 (right).
     */
    public static final int RATE = 44100;

    private ToneWav() {
    }

    /** A sine tone of toneFrames frames, then silenceFrames frames of silence. */
    public static short[] tone(double hz, int toneFrames, int silenceFrames) {
        // Two shorts a frame; the silent tail keeps the array's default zeros.
        short[] s = new short[(toneFrames + silenceFrames) * 2];
        for (int i = 0; i < toneFrames; i++) {
            // Amplitude 8000 stays well inside the 16-bit range of ±32767.
            short v = (short) (8000 * Math.sin(2 * Math.PI * hz * i / RATE));
            s[2 * i] = v;
            s[2 * i + 1] = v;
        }
        return s;
    }

    public static File write(File file, short[] samples) throws IOException {
        // 44 header bytes plus two a sample; 2 s of stereo is 176400 samples, 352800 data bytes.
        ByteBuffer b = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes("US-ASCII")).putInt(36 + samples.length * 2);
        b.put("WAVEfmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) 2);
        // Byte rate 44100 * 4 = 176400 and block align 4: two channels of two bytes.
        b.putInt(RATE).putInt(RATE * 4).putShort((short) 4).putShort((short) 16);
        b.put("data".getBytes("US-ASCII")).putInt(samples.length * 2);
        for (short v : samples) {
            b.putShort(v);
        }
        Files.write(file.toPath(), b.array());
        return file;
    }

    /** The samples of a WAVE file written with a 44 byte header, as far as its data size says. */
    public static short[] read(File file) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int size = b.getInt(40);
        // A data size larger than the file is cut to the bytes actually there.
        short[] s = new short[Math.min(size, b.capacity() - 44) / 2];
        for (int i = 0; i < s.length; i++) {
            s[i] = b.getShort(44 + 2 * i);
        }
        return s;
    }

    /** Rising zero crossings of the left channel per second. */
    public static double frequency(short[] s, int fromFrame, int toFrame) {
        int crossings = 0;
        for (int i = fromFrame + 1; i < toFrame; i++) {
            // Left channel only; a 440 Hz tone gives about 440 rising crossings a second.
            if (s[2 * (i - 1)] < 0 && s[2 * i] >= 0) {
                crossings++;
            }
        }
        return crossings * (double) RATE / (toFrame - fromFrame);
    }
}
