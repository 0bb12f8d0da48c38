/*
 * Follows a user's own play list through the "My" tab and MyStoryActivity. The list is made
 * through the create dialog, renamed and deleted from the long-press menu, filled by adding a
 * favourite with addTo, and emptied from its own screen. After each step the test waits until
 * serverPlayLists or serverPlayListStories and the rows agree. It then reads MyDbService or
 * MyCustomStorysDBService to check the stored copy.
 */
package com.jh.mvp.mystory.fragment;

import static com.jh.mvp.my.MyTabs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.my.db.MyDbService;
import com.jh.mvp.my.entity.ExtPlayList;
import com.jh.mvp.mystory.activity.MyStoryActivity;
import com.jh.mvp.mystory.db.MyCustomStorysDBService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The user's own play lists, from the "My" tab: made, renamed and deleted there, filled from
 * another list (the story menu's "add to"), emptied in MyCustomPlayListFragment; what the server
 * and the local database hold after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCustomPlayListFragmentTest {
    /**
     * Service path prefix for the play list calls made directly on TestServer.
     */
    private static final String PL = "Pelmedor.AMP.MVP.SV.PlaylistSV.svc/";

    @BeforeClass
    public static void startServer() {
        TestServer.ensureStarted();
    }

    @Test
    public void playListIsMadeRenamedAndDeleted() {
        final String account = newUser("make");
        final String userId = userIdOf(account);
        signIn(account);
        BBStoryMainActivity main = startApp();
        final ListView lv = list(openMyTab(main).getView());

        // The last row is the new-play-list entry; tap then accepts either confirm label, "确定" or
        // "OK".
        lv.performItemClick(null, lv.getCount() - 1, 0);
        Dialog create = latestDialog();
        find(create.getWindow().getDecorView(), EditText.class).setText("Bedtime");
        tap(create, "确定", "OK");
        until(() -> serverPlayLists(userId).contains("\"Bedtime\"") && rowNames(lv).contains("Bedtime"));
        // A new user has just this one custom list, so index 0 is it; isUpload 1 and the server id
        // in the stored row tie the local copy to the server record.
        ExtPlayList made = new MyDbService(main).getCustomTypes(userId).get(0);
        assertEquals(1, made.getIsUpload());
        assertTrue(serverPlayLists(userId).contains("\"Id\":\"" + made.getId() + "\""));

        // The long-click listener is called directly with a null view, so only the position picks
        // the list.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, position(lv, "Bedtime"), 0);
        tap(latestDialog(), "重命名");
        Dialog rename = latestDialog();
        // The rename dialog opens filled with the current name.
        assertEquals("Bedtime", find(rename.getWindow().getDecorView(), EditText.class).getText().toString());
        find(rename.getWindow().getDecorView(), EditText.class).setText("Morning");
        tap(rename, "确定", "OK");
        until(() -> serverPlayLists(userId).contains("\"Morning\"") && rowNames(lv).contains("Morning"));
        // "修改成功" is the toast shown after the rename succeeds.
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertFalse(rowNames(lv).contains("Bedtime"));

        lv.getOnItemLongClickListener().onItemLongClick(lv, null, position(lv, "Morning"), 0);
        tap(latestDialog(), "删除");
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> !serverPlayLists(userId).contains("\"Morning\"") && !rowNames(lv).contains("Morning"));
        // After deletion the stored custom lists are empty as well as the server's.
        assertTrue(new MyDbService(main).getCustomTypes(userId).isEmpty());
    }

    @Test
    public void storyIsPutIntoAPlayListAndTakenOut() {
        String account = newUser("fill");
        final String userId = userIdOf(account);
        // The list and the favourite are made on the server before sign-in, so the tab and the
        // favourites screen show them on first load.
        server(userId, PL + "Create", "{\"appId\":\"a\",\"name\":\"Evening\"}");
        // The server id of "Evening" is needed to query the stories it holds.
        final String evening = serverPlayListId(userId, "Evening");
        server(userId, "Pelmedor.AMP.MVP.SV.UserSV.svc/ReviewStory", "{\"arg\":[{\"StoryId\":\"s-a2\",\"Type\":3}]}");
        signIn(account);
        BBStoryMainActivity main = startApp();
        ListView tab = list(openMyTab(main).getView());

        tab.performItemClick(null, position(tab, "我的收藏"), 0);
        final ListView favourites = list(next(main, MyStoryActivity.class).findViewById(R.id.mystory_content));
        until(() -> favourites.getCount() > 1);
        // addTo uses the story menu's "add to" on the favourite and picks "Evening".
        addTo(favourites, "The Moon Rabbit", "Evening");
        until(() -> serverPlayListStories(userId, evening).contains("\"s-a2\""));
        assertEquals("已添加到播放列表", ShadowToast.getTextOfLatestToast());

        tab.performItemClick(null, position(tab, "Evening"), 0);
        MyStoryActivity screen = next(main, MyStoryActivity.class);
        final ListView stories = list(screen.findViewById(R.id.mystory_content));
        // Stories in a custom play list are shown numbered from 1.
        until(() -> texts(stories).contains("1. The Moon Rabbit"));
        assertEquals("s-a2", new MyCustomStorysDBService(main).queryMyCustomStorys(userId, evening).get(0).getId());

        longPress(stories, storyPosition(stories, "1. The Moon Rabbit"));
        latestDialog().findViewById(R.id.story_operate_delete).performClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Removing the only story takes it off the server and leaves the list view's count at 1,
        // with the screen showing its empty text "暂无内容".
        until(() -> !serverPlayListStories(userId, evening).contains("s-a2") && stories.getCount() == 1);
        assertTrue(texts(screen.getWindow().getDecorView()).contains("暂无内容"));
        assertTrue(new MyCustomStorysDBService(main).queryMyCustomStorys(userId, evening).isEmpty());
    }
}
