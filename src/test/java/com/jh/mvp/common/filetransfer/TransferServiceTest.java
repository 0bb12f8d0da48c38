/*
 * Recreates an unfinished story download in the phone's download table and checks that the
 * transfer service finishes the file. The story must first be stored locally, which opening its
 * category list does. The pending row is then written directly, and the service is started with a
 * download command. The test waits until the row is recorded as downloaded, then compares the file
 * with the server's size.
 */
package com.jh.mvp.common.filetransfer;

import static com.jh.mvp.ActionsSupport.signIn;
import static com.jh.mvp.ActionsSupport.story;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jh.common.login.ILoginService;
import com.jh.mvp.TestServer;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.story.activity.CategoryStoryActivity;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.my.entity.MyDowloadStoryDTO;
import com.jh.mvp.mystory.db.DownloadDBService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.UUID;

/** A story download left unfinished is taken up again when the transfer service runs. */
@RunWith(RobolectricTestRunner.class)
public class TransferServiceTest {
    private static final String STORY = "s-a1";

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    @Test
    public void unfinishedDownloadIsTakenUpWhenTheServiceRuns() throws Exception {
        // A new user name on each run keeps other tests' download rows, which are looked up by
        // user, out of the queries below.
        signIn("resumer-" + UUID.randomUUID());
        String user = ILoginService.getIntance().getLastUserId();
        // The story list that the download was started from keeps the story on the phone.
        Intent list = new Intent(RuntimeEnvironment.getApplication(), CategoryStoryActivity.class);
        list.putExtra("categoryId", "c-audio-bed");
        list.putExtra("categoryName", "Bedtime");
        list.putExtra("parentCategoryId", "c-audio");
        CategoryStoryActivity activity = Robolectric.buildActivity(CategoryStoryActivity.class, list).setup().get();
        // The download is set up only once the list has stored STORY locally.
        TestServer.waitUntil(() -> new StoryDBService(activity).queryStory(STORY) != null);
        String media = story(STORY).getString("MediaUrl");
        // The row that TransferManager.enqueue leaves for a story whose download has not run.
        DownloadDBService downloads = new DownloadDBService(RuntimeEnvironment.getApplication());
        String path = TransferManager.getDownloadPath(media, FileServicerType.audio);
        // The row's address is the audio download prefix followed by the story's media path, and
        // its target is the local path computed for that media.
        downloads.insertUnDownloadStory(user, STORY, Constants.AUDIO_DOWNLOAD_URL_PREFIX + media, path);

        Intent start = new Intent(RuntimeEnvironment.getApplication(), TransferService.class);
        start.putExtra(TransferManager.TRANSFER_KEY, TransferManager.DOWNLOAD_STORY);
        // Creates the service and delivers one start command with no flags and start id 1.
        Robolectric.buildService(TransferService.class, start).create().startCommand(0, 1);
        TestServer.waitUntil(() -> downloads.queryDownloadedStory(user, STORY) != null);

        MyDowloadStoryDTO done = downloads.queryDownloadedStory(user, STORY);
        assertEquals(path, done.getDownloadLocalURI());
        // The file on disk must have the size the server reports, so a partly written file fails
        // here. No pending row may remain afterwards.
        assertEquals(story(STORY).getLong("MediaFileSize"), new File(path).length());
        assertTrue(downloads.queryUnDownloadStorys(user).isEmpty());
    }
}
