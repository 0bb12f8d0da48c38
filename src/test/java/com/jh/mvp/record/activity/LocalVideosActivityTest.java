package com.jh.mvp.record.activity;

import static com.jh.mvp.record.activity.UploadFlow.TELLER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.TestServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LocalVideosActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    /** Pick an MP4 of the phone from the "My" tab, publish it from the video screen: it reaches the server. */
    @Test
    public void pickedVideoIsPublished() throws Exception {
        File clip = UploadFlow.file(new File(Environment.getExternalStorageDirectory(), "Movies"), "park.mp4", 9000);
        UploadFlow.MediaStoreFake.install().add(clip, "video/mp4", 30000);

        Activity main = UploadFlow.myTab(TELLER);
        main.findViewById(R.id.localVideo).performClick();
        Activity picker = UploadFlow.next(main);
        assertTrue(picker instanceof LocalVideosActivity);
        ListView list = UploadFlow.find(picker.getWindow().getDecorView(), ListView.class);
        TestServer.waitUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("park.mp4", ((TextView) row.findViewById(R.id.localaudioitem_name)).getText().toString());
        row.findViewById(R.id.localaudioitem_layout).performClick();
        picker.findViewById(R.id.localaudio_ok).performClick();
        TestServer.waitUntil(() -> org.robolectric.Shadows.shadowOf(picker).peekNextStartedActivity() != null);

        Activity video = UploadFlow.next(picker);
        assertTrue(video instanceof RecordVideoActivity);
        String name = "Park " + System.nanoTime();
        ((EditText) video.findViewById(R.id.story_name)).setText(name);
        UploadFlow.chooseCategory(video, "Video stories");
        video.findViewById(R.id.recordvideo_commit).performClick();
        TestServer.waitUntil(() -> org.robolectric.Shadows.shadowOf(video).peekNextStartedActivity() != null);

        Activity mine = UploadFlow.next(video);
        UploadFlow.publish(mine, name);
        TestServer.waitUntil(() -> UploadFlow.uploaded(name) != null);

        JSONObject story = UploadFlow.serverStory(UploadFlow.uploaded(name).getId());
        assertEquals(1, story.getInt("MediaType"));
        assertEquals(30, story.getInt("Seconds"));
        assertTrue(story.getString("MediaFileName").endsWith(".mp4"));
        assertArrayEquals(Files.readAllBytes(clip.toPath()), UploadFlow.serverFile(story.getString("MediaUrl")));
    }
}
