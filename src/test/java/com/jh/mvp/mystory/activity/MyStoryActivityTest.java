/*
 * Opens each list of MyStoryActivity through openRow and checks it against the server and the
 * matching local database service. The lists are told stories and their device drafts, favourites,
 * recent plays, downloads, the audit list, and bought specials and files. Data is seeded before
 * the screen opens, on the server with server(...) for a new user, or through Billing for
 * purchases and the right to publish. shown is given the number of stories each list should hold.
 * Deletions go through deleteFromMenu and are checked on the server, in the database and in the
 * rows.
 */
package com.jh.mvp.mystory.activity;

import static com.jh.mvp.my.MyTabs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.common.filetransfer.DownloadStoryDTO;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.my.entity.MyUploadStoryDTO;
import com.jh.mvp.mystory.db.DownloadDBService;
import com.jh.mvp.mystory.db.MyCollectStorysDBService;
import com.jh.mvp.mystory.db.MyRecentPlayStorysDSBService;
import com.jh.mvp.mystory.db.MySpeakStorysDBService;
import com.jh.mvp.pay.db.MyPaySpecailDBService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Billing;

/**
 * MyStoryActivity with each of its lists, opened from the rows of the "My" tab: each shows what the
 * server and the device hold for the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class MyStoryActivityTest {
    /**
     * Service path prefix for the story calls made directly on TestServer.
     */
    private static final String ST = "Pelmedor.AMP.MVP.SV.StorySV.svc/";

    @BeforeClass
    public static void startServer() {
        TestServer.ensureStarted();
    }

    private static void deleteFromMenu(ListView lv, String story) {
        // A long press opens the story menu; its delete entry then asks for confirmation in an
        // AlertDialog, and the positive button carries out the deletion.
        longPress(lv, storyPosition(lv, story));
        latestDialog().findViewById(R.id.story_operate_delete).performClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void ownStoriesShowTheServerCopyAndTheDraftsOfTheDevice() {
        String account = newUser("teller");
        final String userId = userIdOf(account);
        server(userId, ST + "CreateStory",
                "{\"arg\":{\"Name\":\"Sent tale\",\"CategoryId\":\"c-audio\",\"MediaType\":0}}");
        signIn(account);
        MyUploadStoryDTO draft = new MyUploadStoryDTO();
        // The id and the told id are the same draft key; the draft exists only in the local
        // database, not on the server.
        draft.setId("ITOLD_draft");
        draft.setToldID("ITOLD_draft");
        draft.setName("Draft tale");
        draft.setMediaType(2);
        draft.setHtml("<p>draft</p>");
        MySpeakStorysDBService stored = new MySpeakStorysDBService(RuntimeEnvironment.getApplication());
        stored.insertUnUploadSpeakStory(userId, draft);

        // The user is signed in above, so no account is passed; two stories are expected, the
        // server's one and the draft.
        final ListView lv = shown(openRow(null, "我讲的故事"), 2);
        assertTrue(texts(lv).containsAll(java.util.Arrays.asList("Draft tale", "Sent tale")));
        // Opening the list also stores the server copy as the user's uploaded told story.
        assertEquals("Sent tale", stored.queryUploadedSpeakStorys(userId).get(0).getName());

        deleteFromMenu(lv, "Sent tale");
        until(() -> !texts(lv).contains("Sent tale"));
        assertFalse(server(userId, ST + "GetStoryList", "{\"CreatorIds\":[\"" + userId + "\"]}").contains("Sent tale"));
        // Deleting the sent story removes it from the server and from the stored uploaded list,
        // while the draft stays shown.
        assertTrue(stored.queryUploadedSpeakStorys(userId).isEmpty());
        assertTrue(texts(lv).contains("Draft tale"));
    }

    @Test
    public void favouritesShowWhatTheServerKeepsAndOneIsTakenOut() {
        String account = newUser("fav");
        final String userId = userIdOf(account);
        // ReviewStory with type 3 marks s-a2 as a favourite of the new user on the server.
        server(userId, "Pelmedor.AMP.MVP.SV.UserSV.svc/ReviewStory", "{\"arg\":[{\"StoryId\":\"s-a2\",\"Type\":3}]}");

        final ListView lv = shown(openRow(account, "我的收藏"), 1);
        // Each story contributes its title and then its teller's name to the row texts.
        assertEquals(java.util.Arrays.asList("The Moon Rabbit", "Storyteller"), texts(lv));
        assertEquals("s-a2", new MyCollectStorysDBService(lv.getContext()).queryMyCollectStorys(userId).get(0).getId());

        deleteFromMenu(lv, "The Moon Rabbit");
        until(() -> !texts(lv).contains("The Moon Rabbit"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The removal reaches the server's reviewed stories of type 3 as well as the local
        // favourites.
        assertFalse(server(userId, ST + "GetReviewedStories", "{\"ReviewType\":3}").contains("s-a2"));
        assertTrue(new MyCollectStorysDBService(lv.getContext()).queryMyCollectStorys(userId).isEmpty());
    }

    @Test
    public void recentPlaysShowWhatTheServerKeeps() {
        String account = newUser("recent");
        // A two-second listen history on s-a1 is enough for it to appear as a recent play.
        server(userIdOf(account), "Pelmedor.AMP.MVP.SV.UserSV.svc/AddListenHistory",
                "{\"arg\":{\"StoryId\":\"s-a1\",\"Seconds\":2}}");

        ListView lv = shown(openRow(account, "最近播放"), 1);
        assertEquals(java.util.Arrays.asList("Little Dragon Goes to Sleep", "Storyteller"), texts(lv));
        assertEquals("s-a1", new MyRecentPlayStorysDSBService(lv.getContext())
                .queryMyRecentPlayStorys(userIdOf(account)).get(0).getId());
    }

    @Test
    public void downloadsShowWhatTheDeviceHolds() {
        String account = newUser("dl");
        signIn(account);
        BBStoryMainActivity main = startApp();
        DownloadStoryDTO story = new DownloadStoryDTO();
        story.setId("s-a1");
        story.setMediaUrl("dragon_sleep.wav");
        story.setMediaType(0);
        // downloadStory records the story in DownloadDBService at once, as not yet downloaded, and
        // the downloads list already shows it by title.
        StoryOperateUtils.downloadStory(main, story, 0, null);
        assertEquals("s-a1", new DownloadDBService(main).queryUnDownloadStory(userIdOf(account), "s-a1").getId());

        ListView tab = list(openMyTab(main).getView());
        tab.performItemClick(null, position(tab, "我的下载"), 0);
        MyStoryActivity screen = next(main, MyStoryActivity.class);
        ListView lv = (ListView) screen.findViewById(R.id.story_list);
        // layout gives the list its child views, so texts can read the rows.
        layout(lv);
        assertTrue(texts(lv).contains("Little Dragon Goes to Sleep"));
    }

    @Test
    public void auditorPassesAStoryWaitingForReview() {
        // The suffix from newUser makes the story name unique on the shared server.
        final String name = "To review " + newUser("m");
        // A separate maker creates the story, so it waits for review by the auditor.
        server(userIdOf(newUser("maker")), ST + "CreateStory",
                "{\"arg\":{\"Name\":\"" + name + "\",\"CategoryId\":\"c-audio\",\"MediaType\":0}}");

        // Without this right the audit list shows nothing, as MyStoryListRulesTest checks.
        Billing.setCreateMediaPermission(userIdOf("auditor"), true);
        final ListView lv = shown(openRow("auditor", "我的审核"), 1);
        View row = lv.getChildAt(storyPosition(lv, name) - lv.getFirstVisiblePosition());
        row.findViewById(R.id.pass).performClick();
        until(() -> !texts(lv).contains(name));
        String story = server(userIdOf("auditor"), ST + "QueryStories", "{\"KeyWords\":[\"" + name + "\"]}");
        // Status 1 in the server reply means the pass took effect; the reply doubles as the
        // failure message.
        assertTrue(story, story.contains("\"Status\":1"));
    }

    @Test
    public void boughtSpecialsAndFilesShowWhatTheServerSold() {
        // A charge on category c-paid puts it among the specials, and a charge on story s-a3 puts
        // it among the files.
        Billing.addCharge(userIdOf("buyer"), "category", "c-paid");
        Billing.addCharge(userIdOf("buyer"), "story", "s-a3");
        ListView specials = shown(openRow("buyer", "我的专辑"), 1);
        assertTrue(texts(specials).contains("Paid special"));
        assertEquals("c-paid", new MyPaySpecailDBService(specials.getContext())
                .getMyPaySpecials(userIdOf("buyer")).get(0).getCategoryId());

        ListView files = shown(openRow("buyer", "我的文件"), 1);
        assertTrue(texts(files).contains("The Clever Fox"));
    }
}
