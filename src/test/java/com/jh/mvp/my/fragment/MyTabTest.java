/*
 * Drives the app's "My" tab, MyTwoFragment, against TestServer. Each test makes a fresh user with
 * newUser and seeds server data through server(...) before the app starts. It then signs in, opens
 * the tab, and checks the rows against both the server and MyDbService. The server must already be
 * running, which startServer ensures once for the class.
 */
package com.jh.mvp.my.fragment;

import static com.jh.mvp.my.MyTabs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.jh.common.login.LoginActivity;
import com.jh.mvp.TestServer;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.my.db.MyDbService;
import com.jh.mvp.my.entity.ExtPlayList;
import com.jh.mvp.mystory.activity.MyStoryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The "My" tab that the app shows (MyTwoFragment, as MyFragmentUtil chooses it): the signed-in
 * user's play lists as the server and the local database hold them, the stored copy it shows until
 * it asks the server again, and where it sends a signed-out user.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

    @BeforeClass
    public static void startServer() {
        TestServer.ensureStarted();
    }

    @Test
    public void showsThePlayListsTheServerKeepsForTheSignedInUser() {
        String account = newUser("lists");
        String userId = userIdOf(account);
        // The list is made on the server before signIn and startApp, so the tab's first fetch
        // already returns it.
        server(userId, "Pelmedor.AMP.MVP.SV.PlaylistSV.svc/Create", "{\"appId\":\"a\",\"name\":\"For Anna\"}");
        signIn(account);

        BBStoryMainActivity main = startApp();
        Fragment my = openMyTab(main);

        assertTrue(my instanceof MyTwoFragment);
        // The expected order is the four fixed lists, the user's own lists (here "For Anna"), the
        // three audit and purchase rows, and the new-play-list row last.
        assertEquals(Arrays.asList("我讲的故事", "我的收藏", "我的下载", "最近播放", "For Anna", "我的审核", "我的专辑",
                "我的文件", "新建播放列表"), rowNames(list(my.getView())));
        // The fetch also stores the lists: the four fixed ones first, with "MySpeak_speak" at
        // index 0, then "For Anna" at index 4, giving five; isUpload 1 marks a list the server
        // holds.
        List<ExtPlayList> stored = new MyDbService(main).getMyStoryTypes(userId);
        assertEquals(5, stored.size());
        assertEquals("MySpeak_speak", stored.get(0).getId());
        assertEquals("For Anna", stored.get(4).getName());
        assertEquals(1, stored.get(4).getIsUpload());
    }

    @Test
    public void storedListsShowUntilTheServerIsAskedAgain() {
        String account = newUser("cache");
        final String userId = userIdOf(account);
        signIn(account);
        BBStoryMainActivity main = startApp();
        final Fragment my = openMyTab(main);

        // Made elsewhere (another phone of the same user) after the tab asked the server.
        server(userId, "Pelmedor.AMP.MVP.SV.PlaylistSV.svc/Create", "{\"appId\":\"a\",\"name\":\"Elsewhere\"}");
        // Switching to another tab and back must not fetch again, so "Elsewhere" stays absent from
        // the rows.
        main.switchContent("tag0_story_store");
        main.switchContent("tag0_my");
        settle(500);
        final ListView lv = list(my.getView());
        assertEquals(9, lv.getCount());
        assertFalse(rowNames(lv).contains("Elsewhere"));

        ((MyTwoFragment) my).onPullDownToRefresh(null);
        // Only the pull-down refresh reaches the server, after which the new list shows and is
        // stored as the user's one custom type.
        until(() -> rowNames(lv).contains("Elsewhere"));
        assertEquals(1, new MyDbService(main).getCustomTypes(userId).size());
    }

    @Test
    public void signedOutUserIsSentToSignInForAuditAndPurchases() {
        BBStoryMainActivity main = startApp();
        ListView lv = list(openMyTab(main).getView());

        // Signed out, each of these three rows opens LoginActivity; finishing it returns to the
        // tab for the next row.
        for (String row : new String[] {"我的审核", "我的专辑", "我的文件"}) {
            lv.performItemClick(null, position(lv, row), 0);
            LoginActivity login = next(main, LoginActivity.class);
            login.finish();
        }

        lv.performItemClick(null, position(lv, "我的审核"), 0);
        String account = newUser("late");
        // Signing in on the login screen that the audit row opened is enough for the next tap on
        // the specials row to open MyStoryActivity instead of LoginActivity.
        submitLogin(next(main, LoginActivity.class), account);
        lv.performItemClick(null, position(lv, "我的专辑"), 0);
        MyStoryActivity special = next(main, MyStoryActivity.class);
        // The specials screen is told which list to show through the typeId extra, and its window
        // carries the row's title.
        assertEquals(MyStoryActivity.MyStoryListType.mySpecial.value(), special.getIntent().getIntExtra("typeId", 0));
        assertTrue(texts(special.getWindow().getDecorView()).contains("我的专辑"));
    }
}
