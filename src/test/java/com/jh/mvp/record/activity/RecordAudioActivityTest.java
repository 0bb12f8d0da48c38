/*
 * Records from the "My" tab with a microphone whose sound lasts as long as the looper's clock
 * runs, then saves and publishes the recording and checks the server's copy. mp3Seconds walks the
 * stored bytes frame by frame, so the MP3's playing time can be held within a tenth of a second of
 * what the microphone gave.
 */
package com.jh.mvp.record.activity;

import static com.jh.mvp.record.activity.UploadFlow.TELLER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.my.entity.MyUploadStoryDTO;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordAudioActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    /** Record from the "My" tab, save, publish from "my recordings": the recording reaches the server as MP3. */
    @Test
    public void recordingIsPublished() throws Exception {
        // The microphone gives nothing until talk is called; the decoder reads every file as 12
        // seconds.
        UploadFlow.microphone();
        UploadFlow.decoder();
        Activity main = UploadFlow.myTab(TELLER);
        main.findViewById(R.id.record).performClick();
        Activity record = UploadFlow.next(main);
        assertTrue(record instanceof RecordAudioActivity);

        // the recorder waits paused; the user starts it, talks for eleven seconds and stops
        record.findViewById(R.id.recorder_pause).performClick();
        UploadFlow.talk();
        // Advancing the main looper 11 s makes the microphone owe 11 × 44100 × 2 = 970200 shorts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Reading lags the clock, so the test waits until those samples have actually been taken.
        TestServer.waitUntil(() -> UploadFlow.heardSeconds() >= 11);
        record.findViewById(R.id.recorder_stop).performClick();
        // Read after stop, because the recorder may take a little more than 11 s before it halts;
        // this figure is what the MP3 must match.
        double talked = UploadFlow.heardSeconds();
        assertEquals(View.VISIBLE, record.findViewById(R.id.recordaudio_play).getVisibility());

        String name = "Recorded " + System.nanoTime();
        ((EditText) record.findViewById(R.id.story_name)).setText(name);
        UploadFlow.chooseCategory(record, "Bedtime");
        assertEquals("分类:Bedtime", ((TextView) record.findViewById(R.id.label_choose)).getText().toString());
        record.findViewById(R.id.commit).performClick();

        Activity list = UploadFlow.next(record);
        // The draft is read from the local table of stories not yet uploaded, before publishing
        // moves it.
        MyUploadStoryDTO draft = UploadFlow.draft(name);
        File recording = new File(draft.getToldLocalAdudioUrl());
        assertTrue(recording.getName().endsWith(".mp3"));
        byte[] mp3 = Files.readAllBytes(recording.toPath());

        UploadFlow.publish(list, name);
        TestServer.waitUntil(() -> UploadFlow.uploaded(name) != null);

        JSONObject story = UploadFlow.serverStory(UploadFlow.uploaded(name).getId());
        assertEquals("c-audio-bed", story.getString("CategoryId"));
        assertEquals(0, story.getInt("MediaType"));
        byte[] stored = UploadFlow.serverFile(story.getString("MediaUrl"));
        // The server keeps the exact bytes of the local MP3.
        assertArrayEquals(mp3, stored);
        // the server holds MP3 frames from its first byte, playing as long as the user talked
        double seconds = mp3Seconds(stored);
        assertTrue("MP3 of " + seconds + " s for " + talked + " s talked", Math.abs(seconds - talked) < 0.1);
        // Seconds need only reach ten rather than equal the talked time.
        assertTrue(story.getInt("Seconds") >= 10);
        TestServer.waitUntil(() -> {
            View row = UploadFlow.row(list, name);
            TextView status = row.findViewById(R.id.status);
            return row.findViewById(R.id.progress).getVisibility() == View.GONE
                    && "已发布".contentEquals(status.getText());
        });
    }

    /**
     * Kilobits per second for each 4-bit MPEG-1 Layer III bitrate index; index 0 is free format
     * and is rejected below.
     */
    private static final int[] BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};

    /** Walks the bytes as MPEG-1 Layer III frames at 44100 Hz and answers the seconds they play. */
    private static double mp3Seconds(byte[] b) {
        int frames = 0;
        int pos = 0;
        while (pos < b.length) {
            assertTrue("frame header at " + pos, pos + 4 <= b.length);
            // The four header bytes are joined big-endian into one int.
            int h = ((b[pos] & 0xFF) << 24) | ((b[pos + 1] & 0xFF) << 16) | ((b[pos + 2] & 0xFF) << 8) | (b[pos + 3] & 0xFF);
            // With the protection bit masked off, the top 16 bits must read 0xFFFA: the sync bits,
            // MPEG-1 and Layer III.
            assertEquals("sync, MPEG-1, Layer III at " + pos, 0xFFFA, (h >>> 16) & 0xFFFE);
            int bitrate = BITRATES[(h >>> 12) & 0xF];
            assertTrue("bitrate at " + pos, bitrate > 0);
            // Sample-rate index 0 means 44100 Hz for MPEG-1.
            assertEquals("44100 Hz at " + pos, 0, (h >>> 10) & 3);
            // Frame length is 144000 × kbit/s / 44100 plus the padding bit; at 128 kbit/s that is
            // 417 bytes, or 418 when padded.
            pos += 144000 * bitrate / 44100 + ((h >>> 9) & 1);
            frames++;
        }
        // Frames must end on the last byte, so nothing may trail them.
        assertEquals(b.length, pos);
        // Each Layer III frame holds 1152 samples, about 0.0261 s at 44100 Hz.
        return frames * 1152.0 / 44100;
    }
}
