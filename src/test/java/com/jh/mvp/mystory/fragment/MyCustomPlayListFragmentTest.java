package com.jh.mvp.mystory.fragment;

import static com.jh.mvp.my.MyTabs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The user's own play lists, from the "My" tab: made, renamed and deleted there, filled from
 * another list (the story menu's "add to"), emptied in MyCustomPlayListFragment; what the server
 * and the local database hold after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCustomPlayListFragmentTest {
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

        lv.performItemClick(null, lv.getCount() - 1, 0);
        Dialog create = latestDialog();
        find(create.getWindow().getDecorView(), EditText.class).setText("Bedtime");
        tap(create, "确定", "OK");
        until(() -> serverPlayLists(userId).contains("\"Bedtime\"") && rowNames(lv).contains("Bedtime"));
        ExtPlayList made = new MyDbService(main).getCustomTypes(userId).get(0);
        assertEquals(1, made.getIsUpload());
        assertTrue(serverPlayLists(userId).contains("\"Id\":\"" + made.getId() + "\""));

        lv.getOnItemLongClickListener().onItemLongClick(lv, null, position(lv, "Bedtime"), 0);
        tap(latestDialog(), "重命名");
        Dialog rename = latestDialog();
        assertEquals("Bedtime", find(rename.getWindow().getDecorView(), EditText.class).getText().toString());
        find(rename.getWindow().getDecorView(), EditText.class).setText("Morning");
        tap(rename, "确定", "OK");
        until(() -> serverPlayLists(userId).contains("\"Morning\"") && rowNames(lv).contains("Morning"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertFalse(rowNames(lv).contains("Bedtime"));

        lv.getOnItemLongClickListener().onItemLongClick(lv, null, position(lv, "Morning"), 0);
        tap(latestDialog(), "删除");
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> !serverPlayLists(userId).contains("\"Morning\"") && !rowNames(lv).contains("Morning"));
        assertTrue(new MyDbService(main).getCustomTypes(userId).isEmpty());
    }

    @Test
    public void emptyOrTakenNameIsRefused() {
        String account = newUser("empty");
        String userId = userIdOf(account);
        server(userId, "Pelmedor.AMP.MVP.SV.PlaylistSV.svc/Create", "{\"appId\":\"a\",\"name\":\"Kept\"}");
        signIn(account);
        BBStoryMainActivity main = startApp();
        ListView lv = list(openMyTab(main).getView());

        lv.performItemClick(null, lv.getCount() - 1, 0);
        Dialog create = latestDialog();
        EditText name = find(create.getWindow().getDecorView(), EditText.class);
        for (String refused : new String[] {"", "   "}) {
            name.setText(refused);
            tap(create, "确定", "OK");
            assertEquals("播放列表名称不能为空", ShadowToast.getTextOfLatestToast());
            assertTrue(create.isShowing());
        }
        name.setText("Kept");
        tap(create, "确定", "OK");
        assertEquals("该播放列表已存在", ShadowToast.getTextOfLatestToast());

        lv.getOnItemLongClickListener().onItemLongClick(lv, null, position(lv, "Kept"), 0);
        tap(latestDialog(), "重命名");
        Dialog rename = latestDialog();
        find(rename.getWindow().getDecorView(), EditText.class).setText("");
        tap(rename, "确定", "OK");
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());

        settle(300);
        assertEquals(1, new MyDbService(main).getCustomTypes(userId).size());
        assertEquals(1, countOf(serverPlayLists(userId), "\"Name\":\"Kept\""));
    }



    @Test
    public void storyIsPutIntoAPlayListAndTakenOut() {
        String account = newUser("fill");
        final String userId = userIdOf(account);
        server(userId, PL + "Create", "{\"appId\":\"a\",\"name\":\"Evening\"}");
        final String evening = serverPlayListId(userId, "Evening");
        server(userId, "Pelmedor.AMP.MVP.SV.UserSV.svc/ReviewStory", "{\"arg\":[{\"StoryId\":\"s-a2\",\"Type\":3}]}");
        signIn(account);
        BBStoryMainActivity main = startApp();
        ListView tab = list(openMyTab(main).getView());

        tab.performItemClick(null, position(tab, "我的收藏"), 0);
        final ListView favourites = list(next(main, MyStoryActivity.class).findViewById(R.id.mystory_content));
        until(() -> favourites.getCount() > 1);
        addTo(favourites, "The Moon Rabbit", "Evening");
        until(() -> serverPlayListStories(userId, evening).contains("\"s-a2\""));
        assertEquals("已添加到播放列表", ShadowToast.getTextOfLatestToast());

        tab.performItemClick(null, position(tab, "Evening"), 0);
        MyStoryActivity screen = next(main, MyStoryActivity.class);
        final ListView stories = list(screen.findViewById(R.id.mystory_content));
        until(() -> texts(stories).contains("1. The Moon Rabbit"));
        assertEquals("s-a2", new MyCustomStorysDBService(main).queryMyCustomStorys(userId, evening).get(0).getId());

        longPress(stories, storyPosition(stories, "1. The Moon Rabbit"));
        latestDialog().findViewById(R.id.story_operate_delete).performClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> !serverPlayListStories(userId, evening).contains("s-a2") && stories.getCount() == 1);
        assertTrue(texts(screen.getWindow().getDecorView()).contains("暂无内容"));
        assertTrue(new MyCustomStorysDBService(main).queryMyCustomStorys(userId, evening).isEmpty());
    }

    @Test
    public void playListMadeWithoutNetworkIsSentWithItsStoryWhenOpened() {
        String account = newUser("offline");
        final String userId = userIdOf(account);
        server(userId, "Pelmedor.AMP.MVP.SV.UserSV.svc/ReviewStory", "{\"arg\":[{\"StoryId\":\"s-a1\",\"Type\":3}]}");
        signIn(account);
        BBStoryMainActivity main = startApp();
        final ListView tab = list(openMyTab(main).getView());
        tab.performItemClick(null, position(tab, "我的收藏"), 0);
        MyStoryActivity favouritesScreen = next(main, MyStoryActivity.class);
        final ListView favourites = list(favouritesScreen.findViewById(R.id.mystory_content));
        until(() -> favourites.getCount() > 1);

        network(false, main, favouritesScreen);
        tab.performItemClick(null, tab.getCount() - 1, 0);
        Dialog create = latestDialog();
        find(create.getWindow().getDecorView(), EditText.class).setText("Trip");
        tap(create, "确定", "OK");
        ExtPlayList local = new MyDbService(main).getCustomTypes(userId).get(0);
        assertEquals(0, local.getIsUpload());
        assertTrue(rowNames(tab).contains("Trip"));
        addTo(favourites, "Little Dragon Goes to Sleep", "Trip");
        settle(300);
        assertNull(serverPlayListId(userId, "Trip"));

        network(true, main, favouritesScreen);
        tab.performItemClick(null, position(tab, "Trip"), 0);
        final ListView stories = list(next(main, MyStoryActivity.class).findViewById(R.id.mystory_content));
        until(() -> serverPlayListId(userId, "Trip") != null && texts(stories).contains("1. Little Dragon Goes to Sleep"));
        String trip = serverPlayListId(userId, "Trip");
        assertTrue(serverPlayListStories(userId, trip).contains("\"s-a1\""));
        ExtPlayList sent = new MyDbService(main).getCustomTypes(userId).get(0);
        assertEquals(trip, sent.getId());
        assertEquals(1, sent.getIsUpload());
    }

    /** The story menu's "add to": picks the play list in the dialog and confirms. */
    private static void addTo(ListView stories, String story, String playList) {
        longPress(stories, storyPosition(stories, story));
        latestDialog().findViewById(R.id.story_operate_add).performClick();
        Dialog move = latestDialog();
        ListView lists = (ListView) move.findViewById(R.id.story_move_listview);
        lists.getChildAt(storyPosition(lists, playList) - lists.getFirstVisiblePosition())
                .findViewById(R.id.story_move_item_des).performClick();
        move.findViewById(R.id.story_move_ok).performClick();
        idle();
    }

    /** Takes the device off the network or puts it back, as the screens see it. */
    private static void network(boolean on, Context... contexts) {
        for (Context c : contexts) {
            for (Context each : new Context[] {c, c.getApplicationContext()}) {
                ConnectivityManager cm = (ConnectivityManager) each.getSystemService(Context.CONNECTIVITY_SERVICE);
                shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
            }
        }
    }

    private static int countOf(String text, String part) {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }
}
