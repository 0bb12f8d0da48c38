package com.jh.mvp.mystory.adapter;

import static com.jh.mvp.record.activity.UploadFlow.TELLER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;

import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.record.activity.UploadFlow;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

/** The checks that "publish" in "my recordings" passes before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class MySpeakStoryAdapterTest {

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    /**
     * Lists a draft whose recording is a file of the given size. The nanoTime name keeps the files
     * of earlier runs apart.
     */
    private static Activity draftListed(String name, int size) throws Exception {
        UploadFlow.device();
        UploadFlow.signIn(TELLER);
        File audio = new File(Environment.getExternalStorageDirectory(), "com.jh.mvp/record/" + System.nanoTime());
        try (RandomAccessFile f = new RandomAccessFile(audio, "rw")) {
            // Only the size matters to the checks, so the file is sized without writing content.
            f.setLength(size);
        }
        UploadFlow.oldDraft(name, "c-audio-bed", audio);
        return UploadFlow.myRecordings();
    }

    private static void tapPublishAndExpect(Activity list, String name, int toast) {
        // Clears services started by earlier steps, so only a start caused by the tap would be
        // seen.
        shadowOf(list.getApplication()).clearStartedServices();
        UploadFlow.row(list, name).findViewById(R.id.progress).performClick();
        String expected = list.getString(toast);
        TestServer.waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        // The toast comes first. The pause lets a late hand-over to the service show up before the
        // check.
        TestServer.settle(300);
        // nothing is handed to the transfer service and the story waits as a draft
        assertNull(shadowOf(list.getApplication()).peekNextStartedService());
        assertEquals(0, UploadFlow.draft(name).getToldStatus());
        assertEquals(View.VISIBLE, UploadFlow.row(list, name).findViewById(R.id.progress).getVisibility());
    }

    /** A recording larger than what is left of the app's storage on the server is refused. */
    @Test
    public void refusedWhenTheServerStorageIsFull() throws Exception {
        String name = "Too big " + System.nanoTime();
        // 60 * 1024 * 1024 = 62,914,560 bytes, more than the server leaves for the app.
        Activity list = draftListed(name, 60 * 1024 * 1024);
        tapPublishAndExpect(list, name, R.string.no_storage_publish);
    }

    /** Stories go up on Wi-Fi only unless the setting allows mobile data. */
    @Test
    public void heldBackOnMobileData() throws Exception {
        String name = "On the road " + System.nanoTime();
        // 5000 bytes fits the storage, so only the network rule can refuse it.
        Activity list = draftListed(name, 5000);
        UploadFlow.wifi(false);
        tapPublishAndExpect(list, name, R.string.upload_setting_story_toast);
    }
}
