/*
 * Checks three rules behind the lists of MyStoryActivity. Without the right to publish, the audit
 * list is empty and a toast says so. A pass that the server refuses, because the story was already
 * judged, leaves the story listed. A list keeps showing its stored copy until the "My" tab is
 * refreshed, after which opening it fetches again.
 */
package com.jh.mvp.mystory.fragment;

import static com.jh.mvp.my.MyTabs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.my.entity.ExtPlayList;
import com.jh.mvp.my.fragment.MyTwoFragment;
import com.jh.mvp.mystory.activity.MyStoryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.Billing;

/**
 * The rules that the lists of MyStoryActivity rest on: who may see stories waiting for review,
 * what a refused review leaves, and when a list shows its stored copy rather than asking the
 * server again.
 */
@RunWith(RobolectricTestRunner.class)
public class MyStoryListRulesTest {
    /**
     * Service path prefix for the story calls made directly on TestServer.
     */
    private static final String ST = "Pelmedor.AMP.MVP.SV.StorySV.svc/";

    @BeforeClass
    public static void startServer() {
        TestServer.ensureStarted();
    }

    @Test
    public void auditListNeedsTheRightToPublish() {
        MyStoryActivity screen = openRow(newUser("plain"), "我的审核");
        settle(300);
        assertEquals("暂无待审核的故事", ShadowToast.getTextOfLatestToast());
        // getAdapter on a ListView with headers returns a wrapper whose count includes them, so
        // they are subtracted to count stories only.
        assertEquals(0, list(screen.findViewById(R.id.mystory_content)).getAdapter().getCount()
                - list(screen.findViewById(R.id.mystory_content)).getHeaderViewsCount());
    }

    @Test
    public void passRefusedByTheServerKeepsTheStoryListed() {
        final String name = "Reviewed elsewhere " + newUser("m");
        String maker = userIdOf(newUser("maker"));
        // The CreateStory reply carries the new story's id in Data, which is used to change its
        // status below.
        String id = com.google.gson.JsonParser.parseString(server(maker, ST + "CreateStory",
                "{\"arg\":{\"Name\":\"" + name + "\",\"CategoryId\":\"c-audio\",\"MediaType\":0}}"))
                .getAsJsonObject().get("Data").getAsString();
        Billing.setCreateMediaPermission(userIdOf("auditor"), true);
        ListView lv = shown(openRow("auditor", "我的审核"), 1);
        // The story is refused on the server after the list was shown, so the app's list still
        // holds it when pass is tapped.
        server(userIdOf("auditor"), "Pelmedor.AMP.MVP.SV.UserSV.svc/ChangeStoryStatus",
                "{\"arg\":{\"StoryId\":\"" + id + "\",\"IsPass\":false}}");

        lv.getChildAt(storyPosition(lv, name) - lv.getFirstVisiblePosition()).findViewById(R.id.pass).performClick();
        // The server's refusal reaches the user as the toast "您没有审核权限", and the story stays in the
        // list.
        until(() -> "您没有审核权限".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(lv).contains(name));
    }

    @Test
    public void listsAskTheServerAgainOnlyAfterTheTabDid() {
        String account = newUser("again");
        String userId = userIdOf(account);
        server(userId, "Pelmedor.AMP.MVP.SV.UserSV.svc/ReviewStory", "{\"arg\":[{\"StoryId\":\"s-a1\",\"Type\":3}]}");
        signIn(account);
        BBStoryMainActivity main = startApp();
        Fragment my = openMyTab(main);
        ListView tab = list(my.getView());
        tab.performItemClick(null, position(tab, "我的收藏"), 0);
        shown(next(main, MyStoryActivity.class), 1);

        // The second favourite is added after the first opening; the next opening must still show
        // only the stored story.
        server(userId, "Pelmedor.AMP.MVP.SV.UserSV.svc/ReviewStory", "{\"arg\":[{\"StoryId\":\"s-a2\",\"Type\":3}]}");
        tab.performItemClick(null, position(tab, "我的收藏"), 0);
        ListView stored = shown(next(main, MyStoryActivity.class), 1);
        settle(500);
        assertEquals(Arrays.asList("Little Dragon Goes to Sleep", "Storyteller"), texts(stored));

        ((MyTwoFragment) my).onPullDownToRefresh(null);
        final ListView refreshedTab = tab;
        // The tab's favourites row carries an ExtPlayList whose count reaches 2 once the refresh
        // has fetched the new favourite.
        until(() -> rowNames(refreshedTab).size() > 0 && ((ExtPlayList) refreshedTab
                .getItemAtPosition(position(refreshedTab, "我的收藏"))).getCount() == 2);
        tab.performItemClick(null, position(tab, "我的收藏"), 0);
        // After the tab's refresh, opening the list asks the server again and shows both
        // favourites.
        ListView fresh = shown(next(main, MyStoryActivity.class), 2);
        assertTrue(texts(fresh).containsAll(Arrays.asList("Little Dragon Goes to Sleep", "The Moon Rabbit")));
    }
}
