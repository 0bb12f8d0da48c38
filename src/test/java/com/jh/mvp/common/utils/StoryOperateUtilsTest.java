/*
 * Drives one category's story list against TestServer and checks where the favourite and download
 * buttons of one row lead: the toast, the local database stores and the server's counts. Each
 * story test signs in as a new random user, so that user's server lists start empty. The story's
 * CollectCount and DownloadCount are shared across users, so they are compared to the value read
 * before the click. A waitUntil on the visible effect confirms that a request was done, while a
 * fixed TestServer.settle pause is used where nothing should change. The last test checks the
 * SynData queue directly.
 */
package com.jh.mvp.common.utils;

import static com.jh.mvp.ActionsSupport.findText;
import static com.jh.mvp.ActionsSupport.mvp;
import static com.jh.mvp.ActionsSupport.root;
import static com.jh.mvp.ActionsSupport.signIn;
import static com.jh.mvp.ActionsSupport.story;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jh.common.login.ILoginService;
import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.my.entity.MyDowloadStoryDTO;
import com.jh.mvp.mystory.db.DownloadDBService;
import com.jh.mvp.mystory.db.MyCollectStorysDBService;
import com.jh.mvp.story.activity.CategoryStoryActivity;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.UUID;

/** Favourite and download, from the buttons of a category's story list. */
@RunWith(RobolectricTestRunner.class)
public class StoryOperateUtilsTest {
    /**
     * Server id of the story every test works on; TITLE is the text that finds its row on screen.
     */
    private static final String STORY = "s-a2";
    private static final String TITLE = "The Moon Rabbit";

    @BeforeClass
    public static void server() {
        // One server serves the whole class.
        TestServer.ensureStarted();
    }

    /** The Bedtime stories, as SecondCategoryActivity opens them. */
    private static CategoryStoryActivity openList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryStoryActivity.class);
        intent.putExtra("categoryId", "c-audio-bed");
        intent.putExtra("categoryName", "Bedtime");
        intent.putExtra("parentCategoryId", "c-audio");
        CategoryStoryActivity activity = Robolectric.buildActivity(CategoryStoryActivity.class, intent).setup().get();
        // The rows load asynchronously, so the activity is returned only once the title is on
        // screen.
        TestServer.waitUntil(() -> findText(root(activity), TITLE) != null);
        return activity;
    }

    /** The button of the story's row. */
    private static View button(CategoryStoryActivity activity, int id) {
        View v = findText(root(activity), TITLE);
        // Climbs from the title's text view to the row view, the direct child of the ListView, so
        // the button found next belongs to this story's row and not to another row with the same
        // id.
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
    }

    /** How many stories the server holds in the user's list of the kind ("collect", "download"). */
    private static int serverList(String kind) throws Exception {
        // Asks the server for the signed-in user's extra playlists.
        JSONArray lists = mvp("Pelmedor.AMP.MVP.SV.PlaylistSV.svc/GetExtPlaylists", "{}").getJSONArray("Data");
        for (int i = 0; i < lists.length(); i++) {
            if (kind.equals(lists.getJSONObject(i).getString("Id"))) {
                return lists.getJSONObject(i).getInt("Count");
            }
        }
        // A missing kind fails the test instead of reading as zero.
        throw new AssertionError("no list " + kind);
    }

    private static String user() {
        // The id the local stores key their records by.
        return ILoginService.getIntance().getLastUserId();
    }

    @Test
    public void favouriteFromStoryListReachesItsStore() throws Exception {
        // A fresh id keeps stories from earlier tests out of this user's server lists.
        signIn("fan-" + UUID.randomUUID());
        // Read before clicking, because other tests add to this shared count.
        int collected = story(STORY).optInt("CollectCount");
        CategoryStoryActivity activity = openList();

        button(activity, R.id.favorite).performClick();
        // The count rising by one shows the server got the favourite, and only then are the stores
        // checked.
        TestServer.waitUntil(() -> story(STORY).optInt("CollectCount") == collected + 1);

        assertEquals(activity.getString(R.string.collect_success), ShadowToast.getTextOfLatestToast());
        assertNotNull(new MyCollectStorysDBService(activity).queryMyCollectStory(user(), STORY));
        assertEquals(1, serverList("collect"));
    }

    @Test
    public void collectedStoryIsNotCollectedAgain() throws Exception {
        signIn("fan-" + UUID.randomUUID());
        int collected = story(STORY).optInt("CollectCount");
        CategoryStoryActivity activity = openList();
        button(activity, R.id.favorite).performClick();
        TestServer.waitUntil(() -> story(STORY).optInt("CollectCount") == collected + 1);

        // The second click finds the story already collected; nothing is expected to change, so
        // there is nothing to wait on and a fixed pause is used.
        button(activity, R.id.favorite).performClick();
        TestServer.settle(500);

        assertEquals(activity.getString(R.string.collected), ShadowToast.getTextOfLatestToast());
        assertEquals(collected + 1, story(STORY).optInt("CollectCount"));
        assertEquals(1, serverList("collect"));
    }

    @Test
    public void downloadFromStoryListReachesItsStore() throws Exception {
        signIn("listener-" + UUID.randomUUID());
        CategoryStoryActivity activity = openList();

        button(activity, R.id.download).performClick();
        // Downloading asks first; the negative button, labelled download_remain, is the one that
        // goes on.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.download_remain),
                prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        DownloadDBService downloads = new DownloadDBService(activity);
        // Waits for the local record of the finished download.
        TestServer.waitUntil(() -> downloads.queryDownloadedStory(user(), STORY) != null);

        assertEquals(activity.getString(R.string.added_load_list), ShadowToast.getTextOfLatestToast());
        MyDowloadStoryDTO done = downloads.queryDownloadedStory(user(), STORY);
        File file = new File(done.getDownloadLocalURI());
        // The file lies on external storage and has the byte size the server gives for the story's
        // media.
        assertTrue(file.getPath().startsWith(android.os.Environment.getExternalStorageDirectory().getPath()));
        assertEquals(story(STORY).getLong("MediaFileSize"), file.length());
        // The server's download list may update after the local record, so it is waited for as
        // well.
        TestServer.waitUntil(() -> serverList("download") == 1);
    }

    @Test
    public void downloadedStoryIsNotDownloadedAgain() throws Exception {
        signIn("listener-" + UUID.randomUUID());
        CategoryStoryActivity activity = openList();
        button(activity, R.id.download).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        DownloadDBService downloads = new DownloadDBService(activity);
        TestServer.waitUntil(() -> downloads.queryDownloadedStory(user(), STORY) != null);
        TestServer.waitUntil(() -> serverList("download") == 1);
        // Read only after both stores show the first download, so the second try is measured
        // against it.
        int downloaded = story(STORY).optInt("DownloadCount");

        button(activity, R.id.download).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestServer.settle(500);

        // The second try reports the story as already done, adds no server download and queues
        // nothing.
        assertEquals(activity.getString(R.string.download_completed), ShadowToast.getTextOfLatestToast());
        assertEquals(downloaded, story(STORY).optInt("DownloadCount"));
        assertTrue(downloads.queryUnDownloadStorys(user()).isEmpty());
    }

    @Test
    public void declinedNetworkPromptDownloadsNothing() throws Exception {
        signIn("listener-" + UUID.randomUUID());
        CategoryStoryActivity activity = openList();

        button(activity, R.id.download).performClick();
        // In this prompt the positive button declines the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.settle(500);

        DownloadDBService downloads = new DownloadDBService(activity);
        // Nothing is recorded, nothing is queued and the server has no download for this user.
        assertNull(downloads.queryDownloadedStory(user(), STORY));
        assertTrue(downloads.queryUnDownloadStorys(user()).isEmpty());
        assertEquals(0, serverList("download"));
    }

    @Test
    public void queuedActionsLeaveTheQueueOnceSentAndOnesQueuedMeanwhileStay() {
        signIn("queue-" + UUID.randomUUID());
        SynData queue = SynData.getInstance();
        queue.addFavoriteAction(STORY);
        // Sending starts with only STORY queued; s-a1 is added after that.
        queue.synDatas();
        queue.addFavoriteAction("s-a1");

        // STORY leaves the queue once sent, while s-a1, queued during the send, stays.
        TestServer.waitUntil(() -> !queue.isFavoriteAction(STORY));
        assertTrue(queue.isFavoriteAction("s-a1"));
    }
}
