/*
 * Robolectric tests of praising and commenting on a notice in the square, run against a shared
 * test server with a fresh process state before each test. A writer posts a notice straight to the
 * server, a second user opens the square, and the test taps the popup of the top row. After each
 * tap the test waits until the in-memory notice changes, then checks that the server's copy
 * (through serverCount) and the local cache (NoticeMainDao or NoticeCommentDao) agree with it. The
 * static lastTap is shared by every call to popup, so taps on the popup stay spaced apart across
 * the whole class.
 */
package com.jh.square.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jh.mvp.TestServer;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.square.R;
import com.jh.square.SquareScreens;
import com.jh.square.bean.NoticeContentDTO;
import com.jh.square.db.helper.NoticeMainDao;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Praise and comments on a notice, as the square's screens share them (BaseActivity). */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Runs once before any test of this class, so every test talks to the same test server.
     */
    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    @Before
    public void newProcess() {
        // Runs before each test and hands it SquareScreens' new process state, so a test does not
        // depend on what earlier tests left on screen.
        SquareScreens.newProcess();
    }

    /**
     * Milliseconds of the most recent popup tap; it starts at 0 and is static, so the spacing also
     * holds between tests.
     */
    private static long lastTap;

    /**
     * Opens the praise and comment popup of the feed's first notice, as a tap on its button (half a
     * second after the last one: a quicker tap closes the popup).
     */
    private static View popup(NoticeActivity feed) {
        // Remaining time before 600 ms have passed since the last tap: a tap 250 ms ago gives 350,
        // so the test settles 350 ms first; on the first call lastTap is 0, wait is negative and
        // nothing is waited.
        long wait = 600 - (System.currentTimeMillis() - lastTap);
        if (wait > 0) {
            TestServer.settle(wait);
        }
        // Row 0 is the notice the tests work on; the popup is owned by the feed's adapter, so its
        // content view is read from there after the click.
        SquareScreens.feedRow(feed, 0).findViewById(R.id.iv_comment_notice).performClick();
        // Taken after the click, so the next call measures its gap from this tap.
        lastTap = System.currentTimeMillis();
        return SquareScreens.feedAdapter(feed).getPopupWindow().getContentView();
    }

    /**
     * Reads the notice fresh from the server and counts the named array: the tests pass "Support"
     * for praises and "Comment" for comments.
     */
    private static int serverCount(String noticeId, String list) {
        return SquareScreens.serverNotice(noticeId).getAsJsonArray(list).size();
    }

    /**
     * The post is made on the server before the reader starts, and the assertion proves it sits at
     * the top, so callers may take index 0 as their notice.
     */
    private static NoticeActivity squareWithNoticeOf(String writer, String text, String reader) {
        SquareScreens.serverPost(SquareScreens.signIn(writer), text);
        BBStoryMainActivity main = SquareScreens.startMain(reader).get();
        NoticeActivity feed = SquareScreens.openSquare(main);
        assertEquals(text, SquareScreens.notices(feed).get(0).getContent());
        return feed;
    }

    @Test
    public void praiseFromTheSquareAndTakeItBack() {
        final NoticeActivity feed = squareWithNoticeOf(SquareScreens.uniqueName("w"), "praise me", SquareScreens.uniqueName("fan"));
        final NoticeContentDTO notice = SquareScreens.notices(feed).get(0);

        // With no praise yet, the popup's label offers to praise; after one it offers to cancel
        // (checked further down).
        View menu = popup(feed);
        assertEquals(feed.getString(R.string.square_str_praise),
                ((TextView) menu.findViewById(R.id.tv_notice_praise)).getText().toString());
        menu.findViewById(R.id.bt_notice_praise).performClick();
        // The app updates this notice object once the server answers, so waiting on its list
        // orders the server and cache checks after the reply.
        TestServer.waitUntil(() -> notice.getPraises().size() == 1);
        // A short pause after the list changes, before the row's text and the cache are read.
        TestServer.settle(100);
        assertEquals(1, serverCount(notice.getNoticeId(), "Support"));
        TextView praisers = (TextView) SquareScreens.feedRow(feed, 0).findViewById(R.id.tv_praise_username);
        // The row's praiser line must contain the name of the user who just praised.
        assertTrue(praisers.getText().toString().contains(notice.getPraises().get(0).getUserName()));
        assertEquals(1, NoticeMainDao.getInstance(feed).getNoticeById(notice.getNoticeId()).getPraises().size());

        menu = popup(feed);
        assertEquals(feed.getString(R.string.square_str_cancel),
                ((TextView) menu.findViewById(R.id.tv_notice_praise)).getText().toString());
        // A second tap on the same button takes the praise back; server and cache both drop to
        // zero.
        menu.findViewById(R.id.bt_notice_praise).performClick();
        TestServer.waitUntil(() -> notice.getPraises().size() == 0);
        assertEquals(0, serverCount(notice.getNoticeId(), "Support"));
        assertEquals(0, NoticeMainDao.getInstance(feed).getNoticeById(notice.getNoticeId()).getPraises().size());
    }

    @Test
    public void commentFromTheSquareAndDeleteItInTheDetails() {
        final NoticeActivity feed = squareWithNoticeOf(SquareScreens.uniqueName("w"), "comment me", SquareScreens.uniqueName("critic"));
        final NoticeContentDTO notice = SquareScreens.notices(feed).get(0);

        // The comment button opens a comment bar on the feed itself rather than a new screen.
        popup(feed).findViewById(R.id.bt_notice_comment).performClick();
        assertEquals(View.VISIBLE, feed.findViewById(R.id.squ_comment_bar).getVisibility());
        ((EditText) feed.findViewById(R.id.squ_comment_input)).setText("  ");
        // Input of only spaces is refused with a toast, and nothing reaches the server.
        feed.findViewById(R.id.squ_comment_send).performClick();
        assertEquals(feed.getString(R.string.square_str_comment_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, serverCount(notice.getNoticeId(), "Comment"));
        ((EditText) feed.findViewById(R.id.squ_comment_input)).setText("well told");
        feed.findViewById(R.id.squ_comment_send).performClick();
        TestServer.waitUntil(() -> notice.getComments().size() == 1);
        TestServer.settle(100);
        // After a successful send the comment bar hides again.
        assertEquals(View.GONE, feed.findViewById(R.id.squ_comment_bar).getVisibility());
        TextView shown = (TextView) SquareScreens.feedRow(feed, 0).findViewById(R.id.pinglun1);
        // endsWith, because the row shows more text before the comment's own words.
        assertTrue(shown.getText().toString().endsWith("well told"));
        JsonObject onServer = SquareScreens.serverNotice(notice.getNoticeId());
        // The server stores a comment's text under the key CometContent.
        assertEquals("well told", onServer.getAsJsonArray("Comment").get(0).getAsJsonObject().get("CometContent").getAsString());

        SquareScreens.feedRow(feed, 0).findViewById(R.id.tv_notice_writer).performClick();
        PersonalShareActivity page = SquareScreens.follow(feed);
        final ListView pageList = (ListView) page.findViewById(R.id.squ_personal_list);
        // Child 0 of this list is a header (its adapter is a HeaderViewListAdapter, as
        // PersonalShareActivityTest reads it), so waiting for more than one child waits for the
        // first notice.
        TestServer.waitUntil(() -> pageList.getChildCount() > 1);
        pageList.getChildAt(1).findViewById(R.id.rl_share).performClick();
        NoticeDetailsActivity details = SquareScreens.follow(page);
        final ListView comments = (ListView) details.findViewById(R.id.squ_details_comments);
        // With one comment the details list holds two entries, the comment at position 1; both the
        // adapter count and the laid-out children are awaited before the long press.
        TestServer.waitUntil(() -> comments.getAdapter().getCount() == 2 && comments.getChildCount() == 2);

        // A long press on one's own comment returns true and opens a confirm dialog, whose OK
        // button deletes it.
        assertTrue(comments.getOnItemLongClickListener().onItemLongClick(comments, comments.getChildAt(1), 1, 1));
        ShadowDialog.getLatestDialog().findViewById(R.id.squ_alert_ok).performClick();
        TestServer.waitUntil(() -> comments.getAdapter().getCount() == 1);
        assertEquals(0, serverCount(notice.getNoticeId(), "Comment"));
        // The deletion reaches the server and the cache kept by NoticeMainDao.
        assertEquals(0, NoticeMainDao.getInstance(feed).getNoticeById(notice.getNoticeId()).getComments().size());
    }

    @Test
    public void praiseTheServerAlreadyHasIsRefusedWithItsMessage() {
        final NoticeActivity feed = squareWithNoticeOf(SquareScreens.uniqueName("w"), "praised twice", SquareScreens.uniqueName("eager"));
        final NoticeContentDTO notice = SquareScreens.notices(feed).get(0);
        // The same user praised it from another phone after this list was loaded.
        JsonObject support = new JsonObject();
        // The praise is written straight to the server for the signed-in user after the feed was
        // loaded, so the local notice does not know of it.
        support.addProperty("IUSInfoId", notice.getNoticeId());
        support.addProperty("UserId", com.jh.common.login.ILoginService.getIntance().getLastUserId());
        SquareScreens.server("Pelmedor.AMP.IUS.SV.IUSAddDataSV.svc/AddSupport", "{\"dto\":" + support + "}");

        popup(feed).findViewById(R.id.bt_notice_praise).performClick();
        // The app shows the server's refusal text as a toast, leaves the local praises empty and
        // the server keeps its single praise.
        TestServer.waitUntil(() -> "already praised".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, notice.getPraises().size());
        assertEquals(1, serverCount(notice.getNoticeId(), "Support"));
    }

    @Test
    public void takingPraiseBackKeepsEveryCommentInTheCache() {
        String writerId = SquareScreens.signIn(SquareScreens.uniqueName("w"));
        final String id = SquareScreens.serverPost(writerId, "much talked about");
        // Seven comments, all by the writer, are added on the server before the reader opens the
        // square.
        for (int i = 0; i < 7; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("IUSInfoId", id);
            c.addProperty("UserId", writerId);
            c.addProperty("CometContent", "comment " + i);
            SquareScreens.server("Pelmedor.AMP.IUS.SV.IUSAddDataSV.svc/AddComment", "{\"dto\":" + c + "}");
        }
        final NoticeActivity feed = SquareScreens.openSquare(SquareScreens.startMain(SquareScreens.uniqueName("fan")).get());
        final NoticeContentDTO notice = SquareScreens.notices(feed).get(0);
        assertEquals(id, notice.getNoticeId());
        // The square shows the five newest comments and a way to all of them.
        assertEquals(5, notice.getComments().size());
        assertEquals(View.VISIBLE, SquareScreens.feedRow(feed, 0).findViewById(R.id.view_more).getVisibility());

        // Praise and take it back, each time waiting for the notice's list to change before the
        // next tap.
        popup(feed).findViewById(R.id.bt_notice_praise).performClick();
        TestServer.waitUntil(() -> notice.getPraises().size() == 1);
        popup(feed).findViewById(R.id.bt_notice_praise).performClick();
        TestServer.waitUntil(() -> notice.getPraises().size() == 0);

        assertEquals(7, serverCount(id, "Comment"));
        // The comment cache still holds all seven after the praise round trip.
        assertEquals(7, com.jh.square.db.helper.NoticeCommentDao.getInstance(feed).getNoticeCommentList(id).size());
    }
}
