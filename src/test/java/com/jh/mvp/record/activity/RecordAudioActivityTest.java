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

    /** Record from the "My" tab, save, publish from "my recordings": the recording reaches the server. */
    @Test
    public void recordingIsPublished() throws Exception {
        UploadFlow.microphone();
        UploadFlow.decoder();
        Activity main = UploadFlow.myTab(TELLER);
        main.findViewById(R.id.record).performClick();
        Activity record = UploadFlow.next(main);
        assertTrue(record instanceof RecordAudioActivity);

        // the recorder waits paused; the user starts it, talks for eleven seconds and stops
        record.findViewById(R.id.recorder_pause).performClick();
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        record.findViewById(R.id.recorder_stop).performClick();
        assertEquals(View.VISIBLE, record.findViewById(R.id.recordaudio_play).getVisibility());

        String name = "Recorded " + System.nanoTime();
        ((EditText) record.findViewById(R.id.story_name)).setText(name);
        UploadFlow.chooseCategory(record, "Bedtime");
        assertEquals("分类:Bedtime", ((TextView) record.findViewById(R.id.label_choose)).getText().toString());
        record.findViewById(R.id.commit).performClick();

        Activity list = UploadFlow.next(record);
        MyUploadStoryDTO draft = UploadFlow.draft(name);
        File recording = new File(draft.getToldLocalAdudioUrl());
        byte[] wav = Files.readAllBytes(recording.toPath());
        assertTrue(wav.length > 44 + 4096);

        UploadFlow.publish(list, name);
        TestServer.waitUntil(() -> UploadFlow.uploaded(name) != null);

        JSONObject story = UploadFlow.serverStory(UploadFlow.uploaded(name).getId());
        assertEquals("c-audio-bed", story.getString("CategoryId"));
        assertEquals(0, story.getInt("MediaType"));
        assertTrue(story.getInt("Seconds") >= 10);
        assertArrayEquals(wav, UploadFlow.serverFile(story.getString("MediaUrl")));
        TestServer.waitUntil(() -> {
            View row = UploadFlow.row(list, name);
            TextView status = row.findViewById(R.id.status);
            return row.findViewById(R.id.progress).getVisibility() == View.GONE
                    && "已发布".contentEquals(status.getText());
        });
    }
}
