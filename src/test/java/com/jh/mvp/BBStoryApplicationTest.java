/*
 * Gets BBStoryApplication's GlobalDownLoadListener through its private getDownLoadListener and
 * drives it with progress, success and failure reports for a freshly queued story. After each
 * step, row() reads the story's download row back as one string. The tests show that progress is
 * written only on every twelfth report, that success writes the final size and path just once, and
 * that failure keeps the stored progress while a retry restarts the report count.
 */
package com.jh.mvp;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jh.common.download.GlobalDownLoadListener;
import com.jh.common.login.ILoginService;
import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.mystory.db.DownloadDBService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * The download bookkeeping of BBStoryApplication: what its listener of every download (as
 * DownloadService reports a story's download, keyed by the story id) writes to the download table.
 */
@RunWith(RobolectricTestRunner.class)
public class BBStoryApplicationTest {
    private GlobalDownLoadListener downloads;
    private String user;
    private String story;

    @Before
    public void queuedDownload() throws Exception {
        BBStoryApplication app = (BBStoryApplication) RuntimeEnvironment.getApplication();
        // The listener comes from a private method, so reflection with setAccessible is needed to
        // reach it.
        Method listener = BBStoryApplication.class.getDeclaredMethod("getDownLoadListener");
        listener.setAccessible(true);
        downloads = (GlobalDownLoadListener) listener.invoke(app);
        user = ILoginService.getIntance().getLastUserId();
        // nanoTime makes the story id unique to each test, so rows written by other tests cannot
        // match.
        story = "s-download-" + System.nanoTime();
        // As TransferManager queues a story for download.
        new DownloadDBService(app).insertUnDownloadStory(user, story, "http://127.0.0.1/x/" + story + ".wav",
                "/sdcard/" + story + ".wav");
    }

    /** Status, total and current bytes and local file of the story's download row. */
    private String row() {
        SQLiteDatabase db = BBSDatabase.getDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor c = db.query(DownloadDBService.TABLE_MYDOWNLOAD, new String[] {"Status", "TotalBytes", "CurrentBytes",
            "LocalURI"}, "UserID=? and DownloadId=?", new String[] {user, story}, null, null, null);
        try {
            // The result of moveToFirst is not checked; the row inserted before each test is
            // expected to be there.
            c.moveToFirst();
            // The string is status, then total/current bytes, then path, for example "192
            // 10000/1200 /sdcard/s.wav"; total comes before current.
            return c.getInt(0) + " " + c.getLong(1) + "/" + c.getLong(2) + " " + c.getString(3);
        } finally {
            c.close();
        }
    }

    /**
     * Sends reports current bytes from, from+step and so on; for example, progress(3, 500, 500,
     * 1500) reports 500, 1000 and 1500.
     */
    private void progress(int reports, long from, long step, long total) {
        for (int i = 0; i < reports; i++) {
            downloads.setDownloadedSize(story, from + i * step, total);
        }
    }

    @Test
    public void progressIsStoredAtEveryTwelfthReport() {
        String queued = row();
        assertEquals("190 0/0 /sdcard/" + story + ".wav", queued);
        // Eleven reports (100 to 1100) leave the queued row untouched.
        progress(11, 100, 100, 10000);
        assertEquals(queued, row());
        // The twelfth report (1200) is written, along with status 192 and the total.
        progress(1, 1200, 0, 10000);
        assertEquals("192 10000/1200 /sdcard/" + story + ".wav", row());
        // The count starts again: 1300 to 2300 are not written, and 2400, the next twelfth report,
        // is.
        progress(11, 1300, 100, 10000);
        assertEquals("192 10000/1200 /sdcard/" + story + ".wav", row());
        progress(1, 2400, 0, 10000);
        assertEquals("192 10000/2400 /sdcard/" + story + ".wav", row());
    }

    @Test
    public void finishingStoresTheLastProgressOnce() {
        // Three reports are not enough to be written, yet success stores the last one (1500/1500)
        // with the new path and status 200.
        progress(3, 500, 500, 1500);
        downloads.success(story, "/sdcard/done/" + story + ".wav");
        assertEquals("200 1500/1500 /sdcard/done/" + story + ".wav", row());
        // A repeated report of the same end changes nothing.
        downloads.success(story, "/sdcard/again/" + story + ".wav");
        assertEquals("200 1500/1500 /sdcard/done/" + story + ".wav", row());
    }

    @Test
    public void aFailedDownloadStaysFailedWithItsProgressAndARetryCountsAfresh() {
        // Five unwritten reports (100 to 500); the failure stores the last one, 500.
        progress(5, 100, 100, 4000);
        downloads.failed(story, new IOException("connection reset"));
        assertEquals("491 4000/500 /sdcard/" + story + ".wav", row());

        // Retried: its reports are counted from the start again.
        progress(11, 600, 100, 4000);
        // substring(4) drops the three-digit status and its space, so only the sizes and path are
        // compared after the retry.
        assertEquals("4000/500 /sdcard/" + story + ".wav", row().substring(4));
        // 600 to 1600 were the retry's first eleven reports; 1700 is its twelfth, so it is
        // written.
        progress(1, 1700, 0, 4000);
        assertEquals("4000/1700 /sdcard/" + story + ".wav", row().substring(4));
    }
}
