/*
 * Checks the rules for the user's own play lists in the "My" tab through the MyTabs steps. Each
 * test makes a fresh account and may write to the server as that user first. It then signs in,
 * starts the app from its launcher screen and opens the tab. Results are read in three places:
 * toasts and dialogs on screen, rows MyDbService keeps on the device, and what the server answers
 * another client. The offline test depends on its order: favourites load first, then the list is
 * made and filled without a network, then it is opened once the network is back.
 */
package com.jh.mvp.my.fragment;

import static com.jh.mvp.my.MyTabs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.my.db.MyDbService;
import com.jh.mvp.my.entity.ExtPlayList;
import com.jh.mvp.mystory.activity.MyStoryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The rules that the user's own play lists rest on: the names the tab refuses, rows that are no
 * list of the user's and stay whatever is chosen on them, and a list made without a network that
 * lives on the device until it is opened with one.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPlayListRulesTest {

    @BeforeClass
    public static void startServer() {
        // Several tests write to or read the server directly, so it must be up before the first
        // test runs.
        TestServer.ensureStarted();
    }

    @Test
    public void emptyOrTakenNameIsRefused() {
        String account = newUser("empty");
        String userId = userIdOf(account);
        // Kept exists on the server before sign-in, so the tab loads it and the later create under
        // that name meets a taken name.
        server(userId, "Pelmedor.AMP.MVP.SV.PlaylistSV.svc/Create", "{\"appId\":\"a\",\"name\":\"Kept\"}");
        signIn(account);
        BBStoryMainActivity main = startApp();
        ListView lv = list(openMyTab(main).getView());

        // The tab's last row opens the create dialog; the offline test clicks it the same way, at
        // the count minus one.
        lv.performItemClick(null, lv.getCount() - 1, 0);
        Dialog create = latestDialog();
        EditText name = find(create.getWindow().getDecorView(), EditText.class);
        // An empty name and a name of spaces must give the same toast, and the dialog must stay
        // open for the next try.
        for (String refused : new String[] {"", "   "}) {
            name.setText(refused);
            // Both labels are passed, so the confirm button is found whichever text it shows.
            tap(create, "确定", "OK");
            assertEquals("播放列表名称不能为空", ShadowToast.getTextOfLatestToast());
            assertTrue(create.isShowing());
        }
        name.setText("Kept");
        tap(create, "确定", "OK");
        assertEquals("该播放列表已存在", ShadowToast.getTextOfLatestToast());

        // The list's long-click listener is called directly with the header-counted position to
        // open the row menu used for renaming.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, position(lv, "Kept"), 0);
        tap(latestDialog(), "重命名");
        Dialog rename = latestDialog();
        find(rename.getWindow().getDecorView(), EditText.class).setText("");
        tap(rename, "确定", "OK");
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());

        settle(300);
        // After settling, one custom list is on the device and one "Kept" name is on the server,
        // so neither refusal added anything.
        assertEquals(1, new MyDbService(main).getCustomTypes(userId).size());
        assertEquals(1, countOf(serverPlayLists(userId), "\"Name\":\"Kept\""));
    }

    @Test
    public void playListMadeWithoutNetworkIsSentWithItsStoryWhenOpened() {
        String account = newUser("offline");
        final String userId = userIdOf(account);
        // Story s-a1 is written for this user through ReviewStory before sign-in; the favourites
        // wait below needs more than one row.
        server(userId, "Pelmedor.AMP.MVP.SV.UserSV.svc/ReviewStory", "{\"arg\":[{\"StoryId\":\"s-a1\",\"Type\":3}]}");
        signIn(account);
        BBStoryMainActivity main = startApp();
        final ListView tab = list(openMyTab(main).getView());
        tab.performItemClick(null, position(tab, "我的收藏"), 0);
        MyStoryActivity favouritesScreen = next(main, MyStoryActivity.class);
        final ListView favourites = list(favouritesScreen.findViewById(R.id.mystory_content));
        until(() -> favourites.getCount() > 1);

        // MyTabs.network clears the connectivity of each screen and of its application context.
        network(false, main, favouritesScreen);
        tab.performItemClick(null, tab.getCount() - 1, 0);
        Dialog create = latestDialog();
        find(create.getWindow().getDecorView(), EditText.class).setText("Trip");
        tap(create, "确定", "OK");
        ExtPlayList local = new MyDbService(main).getCustomTypes(userId).get(0);
        // The list made offline exists only on the device, marked with isUpload 0; the server
        // still has no "Trip" after the story is added.
        assertEquals(0, local.getIsUpload());
        assertTrue(rowNames(tab).contains("Trip"));
        addTo(favourites, "Little Dragon Goes to Sleep", "Trip");
        settle(300);
        assertNull(serverPlayListId(userId, "Trip"));

        network(true, main, favouritesScreen);
        // Opening the list with the network back is what sends it; the wait needs both the server
        // id and the story shown as row 1.
        tab.performItemClick(null, position(tab, "Trip"), 0);
        final ListView stories = list(next(main, MyStoryActivity.class).findViewById(R.id.mystory_content));
        until(() -> serverPlayListId(userId, "Trip") != null && texts(stories).contains("1. Little Dragon Goes to Sleep"));
        String trip = serverPlayListId(userId, "Trip");
        assertTrue(serverPlayListStories(userId, trip).contains("\"s-a1\""));
        ExtPlayList sent = new MyDbService(main).getCustomTypes(userId).get(0);
        // The device row takes the id the server gave, and its isUpload becomes 1.
        assertEquals(trip, sent.getId());
        assertEquals(1, sent.getIsUpload());
    }

    @Test
    public void rowsThatAreNoPlayListOfTheUserAreNotDeleted() {
        String account = newUser("keep");
        String userId = userIdOf(account);
        signIn(account);
        BBStoryMainActivity main = startApp();
        ListView lv = list(openMyTab(main).getView());
        List<String> before = rowNames(lv);
        String onServer = serverPlayLists(userId);

        // The latest dialog before the presses; each press opening nothing leaves this same object
        // in front.
        Dialog shown = latestDialog();
        longPress(lv, position(lv, "我讲的故事"));
        assertTrue(latestDialog() == shown);

        longPress(lv, position(lv, "我的审核"));
        assertTrue(latestDialog() == shown);
        settle(300);
        assertEquals(before, rowNames(lv));
        // The device still holds four story-type rows for the user, and the server's answer is the
        // same text as before.
        assertEquals(4, new MyDbService(main).getMyStoryTypes(userId).size());
        assertEquals(onServer, serverPlayLists(userId));
    }

    private static int countOf(String text, String part) {
        int n = 0;
        // Each search starts one past the last match, so overlapping matches count: countOf("aaa",
        // "aa") gives 2. With no match the loop never runs and 0 is returned.
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }
}
