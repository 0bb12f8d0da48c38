/*
 * Robolectric tests of a user's page in the square, reached from the head of the "My" tab for
 * oneself and from a writer's name in the feed for another user. Posts are made straight on the
 * server, so the page must fetch them, and contents reads the page's notices back from its adapter
 * for the checks.
 */
package com.jh.square.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.jh.mvp.TestServer;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.square.R;
import com.jh.square.SquareScreens;
import com.jh.square.adapter.PersonalShareAdapter;
import com.jh.square.bean.NoticeContentDTO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A user's page in the square: one's own from the "My" tab, another's from the square. */
@RunWith(RobolectricTestRunner.class)
public class PersonalShareActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    @Before
    public void newProcess() {
        SquareScreens.newProcess();
    }

    /**
     * The list has header views, so its adapter is a HeaderViewListAdapter; the notices are read
     * from the PersonalShareAdapter it wraps, in list order.
     */
    private static List<String> contents(final PersonalShareActivity page) {
        ListView list = (ListView) page.findViewById(R.id.squ_personal_list);
        final PersonalShareAdapter adapter = (PersonalShareAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter())
                .getWrappedAdapter();
        List<String> result = new ArrayList<String>();
        for (NoticeContentDTO n : adapter.getNoticeList()) {
            result.add(n.getContent());
        }
        return result;
    }

    @Test
    public void ownPageOpensFromTheHeadOfTheMyTab() {
        String name = SquareScreens.uniqueName("own");
        BBStoryMainActivity main = SquareScreens.startMain(name).get();
        // The id of the user startMain signed in, used to post as that user from outside the app.
        String userId = com.jh.common.login.ILoginService.getIntance().getLastUserId();
        SquareScreens.serverPost(userId, "posted from another phone by " + name);

        SquareScreens.bottomItem(main, "me").performClick();
        // A short pause after switching tabs before the head view is tapped.
        TestServer.settle(300);
        main.findViewById(com.jh.mvp.R.id.head).performClick();
        final PersonalShareActivity page = SquareScreens.follow(main);

        // The page is told whose notices to load through the extra "userId".
        assertEquals(userId, page.getIntent().getStringExtra("userId"));
        TestServer.waitUntil(() -> contents(page).size() == 1);
        assertEquals("posted from another phone by " + name, contents(page).get(0));
        // With one notice loaded, the empty view stays hidden.
        assertEquals(android.view.View.GONE, page.findViewById(R.id.squ_personal_empty).getVisibility());
    }

    @Test
    public void writerNameInTheSquareOpensThatUsersPage() {
        String writer = SquareScreens.uniqueName("writer");
        String writerId = SquareScreens.signIn(writer);
        SquareScreens.serverPost(writerId, "first of " + writer);
        SquareScreens.serverPost(writerId, "second of " + writer);
        BBStoryMainActivity main = SquareScreens.startMain(SquareScreens.uniqueName("reader")).get();
        NoticeActivity feed = SquareScreens.openSquare(main);
        // The second post shows first in the square, being the newest.
        assertEquals("second of " + writer, SquareScreens.notices(feed).get(0).getContent());

        SquareScreens.feedRow(feed, 0).findViewById(R.id.tv_notice_writer).performClick();
        final PersonalShareActivity page = SquareScreens.follow(feed);

        // The page lists both of the writer's posts; contains is used because their order is not
        // checked.
        TestServer.waitUntil(() -> contents(page).size() == 2);
        assertTrue(contents(page).contains("first of " + writer));
        assertTrue(contents(page).contains("second of " + writer));
        TextView name = (TextView) page.findViewById(R.id.squ_personal_name);
        // The page's name matches the writer name shown in the square.
        assertEquals(SquareScreens.notices(feed).get(0).getUserName(), name.getText().toString());
    }
}
