/*
 * Walks a user from the "My" tab through the local audio picker, the record screen and the
 * recordings list to a finished upload, then compares the server's copy with the file on the
 * phone. The media database is given two MP3 rows, one of 65000 ms and one of 4000 ms, so the
 * picker list also shows that short clips are left out.
 */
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
public class LocalAudiosActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    /** Pick an MP3 of the phone from the "My" tab, save, publish: the file reaches the server. */
    @Test
    public void pickedAudioIsPublished() throws Exception {
        // Media players read every file as 12 seconds here, so the 65 seconds asserted below come
        // from the database row's 65000 ms and not from the player.
        UploadFlow.decoder();
        File song = UploadFlow.file(new File(Environment.getExternalStorageDirectory(), "Music"), "lullaby.mp3", 10000);
        UploadFlow.MediaStoreFake media = UploadFlow.MediaStoreFake.install();
        media.add(song, "audio/mpeg", 65000);
        media.add(UploadFlow.file(song.getParentFile(), "jingle.mp3", 100), "audio/mpeg", 4000);

        Activity main = UploadFlow.myTab(TELLER);
        main.findViewById(R.id.audio).performClick();
        Activity picker = UploadFlow.next(main);
        assertTrue(picker instanceof LocalAudiosActivity);
        // clips of ten seconds or less are not offered
        ListView list = UploadFlow.find(picker.getWindow().getDecorView(), ListView.class);
        // Subtracting header and footer rows from the adapter count leaves the data rows: 65000 ms
        // stays and 4000 ms drops out, giving one.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("lullaby.mp3", ((TextView) row.findViewById(R.id.localaudioitem_name)).getText().toString());
        // 65000 ms is 65 s, which shows as 00:01:05.
        assertEquals("00:01:05", ((TextView) row.findViewById(R.id.localaudioitem_length)).getText().toString());
        row.findViewById(R.id.localaudioitem_layout).performClick();
        picker.findViewById(R.id.localaudio_ok).performClick();

        Activity record = UploadFlow.next(picker);
        assertTrue(record instanceof RecordAudioActivity);
        // The nanoTime suffix keeps the name apart from stories of earlier runs, since every later
        // lookup goes by name.
        String name = "Lullaby " + System.nanoTime();
        ((EditText) record.findViewById(R.id.story_name)).setText(name);
        UploadFlow.chooseCategory(record, "Bedtime");
        record.findViewById(R.id.commit).performClick();

        Activity mine = UploadFlow.next(record);
        UploadFlow.publish(mine, name);
        // The upload finishes some time after publish returns, so the server is read only once the
        // story shows among the uploaded ones.
        TestServer.waitUntil(() -> UploadFlow.uploaded(name) != null);

        JSONObject story = UploadFlow.serverStory(UploadFlow.uploaded(name).getId());
        assertEquals(65, story.getInt("Seconds"));
        // The stored file must match the phone's file byte for byte.
        assertArrayEquals(Files.readAllBytes(song.toPath()), UploadFlow.serverFile(story.getString("MediaUrl")));
        TestServer.waitUntil(() -> "已发布".contentEquals(
                ((TextView) UploadFlow.row(mine, name).findViewById(R.id.status)).getText()));
    }
}
