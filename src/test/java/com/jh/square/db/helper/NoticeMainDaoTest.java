/*
 * Checks how the square's local notice cache, NoticeMainDao, is brought in line with the server
 * when the square is opened a second time. Each test first sets up notices on the test server
 * through SquareScreens and opens the feed from the main screen. It then changes the server, or
 * the network, behind the open feed, finishes that feed and opens a new one from the same main
 * screen. Both the shown list and the database row are then compared. The cases are a deleted
 * notice, replaced comments and praise, and a notice written offline that is kept with a failed
 * status and then resent.
 */
package com.jh.square.db.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.jh.mvp.TestServer;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.square.R;
import com.jh.square.SquareScreens;
import com.jh.square.activity.NoticeActivity;
import com.jh.square.bean.NoticeContentDTO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The square's local cache against what the server answers when the square is opened again. */
@RunWith(RobolectricTestRunner.class)
public class NoticeMainDaoTest {

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    @Before
    public void newProcess() {
        SquareScreens.newProcess();
    }

    /**
     * Returns the notice ids in the order the feed shows them; the first test shows that the
     * newest notice comes first.
     */
    private static List<String> ids(NoticeActivity feed) {
        List<String> ids = new ArrayList<String>();
        for (NoticeContentDTO n : SquareScreens.notices(feed)) {
            ids.add(n.getNoticeId());
        }
        return ids;
    }

    /**
     * Sets the network Robolectric's ConnectivityManager reports, so the app's checks see it
     * instead of the host's network. DetailedState and State are set to match each other, and the
     * trailing true marks the network as available.
     */
    private static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void noticeTheServerNoLongerHasLeavesTheCache() {
        String writer = SquareScreens.uniqueName("w");
        String writerId = SquareScreens.signIn(writer);
        // Two notices from the same writer; the later one, gone, is expected at position 0 and
        // kept at position 1.
        String kept = SquareScreens.serverPost(writerId, "kept");
        String gone = SquareScreens.serverPost(writerId, "soon gone");
        BBStoryMainActivity main = SquareScreens.startMain(SquareScreens.uniqueName("reader")).get();
        NoticeActivity feed = SquareScreens.openSquare(main);
        assertEquals(gone, ids(feed).get(0));
        assertEquals(kept, ids(feed).get(1));

        JsonObject del = new JsonObject();
        del.addProperty("IUSInfoId", gone);
        del.addProperty("UserId", writerId);
        // The deletion goes straight to the server, so the open feed and its cache still hold the
        // notice until the square is opened again.
        SquareScreens.server("Pelmedor.AMP.IUS.SV.IUSAddDataSV.svc/DelIUSInfo", del.toString());
        // The first feed is finished so that the second open builds a new feed from the cache and
        // the server's answer.
        feed.finish();
        NoticeActivity again = SquareScreens.openSquare(main);
        // The new feed can first show the cached list, so the test waits until the server's page
        // has replaced it without the deleted id.
        TestServer.waitUntil(() -> !ids(again).contains(gone));

        assertEquals(kept, ids(again).get(0));
        // The deleted notice is removed from the database as well as from the shown list.
        assertNull(NoticeMainDao.getInstance(again).getNoticeById(gone));
    }

    @Test
    public void commentsAndPraiseOfOthersReplaceTheCachedOnes() {
        String writer = SquareScreens.uniqueName("w");
        String writerId = SquareScreens.signIn(writer);
        String id = SquareScreens.serverPost(writerId, "talked about");
        JsonObject c = new JsonObject();
        c.addProperty("IUSInfoId", id);
        c.addProperty("UserId", writerId);
        c.addProperty("CometContent", "first word");
        // The server's answer to AddComment holds the new comment's id under Data.Id, which the
        // DelComment call below needs.
        JsonObject first = SquareScreens.server("Pelmedor.AMP.IUS.SV.IUSAddDataSV.svc/AddComment", "{\"dto\":" + c + "}")
                .getAsJsonObject();
        BBStoryMainActivity main = SquareScreens.startMain(SquareScreens.uniqueName("reader")).get();
        NoticeActivity feed = SquareScreens.openSquare(main);
        assertEquals(1, SquareScreens.notices(feed).get(0).getComments().size());
        assertEquals(0, SquareScreens.notices(feed).get(0).getPraises().size());

        // Meanwhile, on the server: the writer takes the comment back, others comment and praise.
        JsonObject del = new JsonObject();
        // DelComment takes lowercase keys (cometId, userId), unlike the other calls here.
        del.addProperty("cometId", first.getAsJsonObject("Data").get("Id").getAsString());
        del.addProperty("userId", writerId);
        SquareScreens.server("Pelmedor.AMP.IUS.SV.IUSAddDataSV.svc/DelComment", del.toString());
        // The comment object c is reused, so IUSInfoId still points at the same notice; only the
        // author and the text change.
        for (String other : new String[] {"u1", "u2"}) {
            // Other user ids are made by replacing the writer id's first two characters: a writer
            // id "ab123" gives "u1123" and then "u2123".
            c.addProperty("UserId", other + writerId.substring(2));
            c.addProperty("CometContent", "from " + other);
            SquareScreens.server("Pelmedor.AMP.IUS.SV.IUSAddDataSV.svc/AddComment", "{\"dto\":" + c + "}");
        }
        JsonObject s = new JsonObject();
        s.addProperty("IUSInfoId", id);
        // A third user, made the same way with "u3", praises the notice, so there is exactly one
        // praise.
        s.addProperty("UserId", "u3" + writerId.substring(2));
        SquareScreens.server("Pelmedor.AMP.IUS.SV.IUSAddDataSV.svc/AddSupport", "{\"dto\":" + s + "}");
        feed.finish();
        final NoticeActivity again = SquareScreens.openSquare(main);
        // Waiting on the praise count tells that the server's version, not the cached one, is now
        // shown.
        TestServer.waitUntil(() -> SquareScreens.notices(again).get(0).getPraises().size() == 1);

        NoticeContentDTO shown = SquareScreens.notices(again).get(0);
        // The cached comments are replaced, not merged: the deleted first comment is gone and the
        // two new ones follow in server order.
        assertEquals(2, shown.getComments().size());
        assertEquals("from u1", shown.getComments().get(0).getCometContent());
        assertEquals("from u2", shown.getComments().get(1).getCometContent());
        // The database row holds the same two comments and one praise as the shown notice.
        NoticeContentDTO cached = NoticeMainDao.getInstance(again).getNoticeById(id);
        assertEquals(2, cached.getComments().size());
        assertEquals(1, cached.getPraises().size());
    }

    @Test
    public void noticeSentWithoutNetworkIsKeptAndCanBeSentAgain() {
        BBStoryMainActivity main = SquareScreens.startMain(SquareScreens.uniqueName("offline")).get();
        NoticeActivity feed = SquareScreens.openSquare(main);
        // The network goes off only after the feed has loaded, so only the send fails.
        network(false);
        // uniqueName("") makes the text unique, so it can't match another test's notice on the
        // shared server.
        String text = "written offline " + SquareScreens.uniqueName("");
        ((EditText) feed.findViewById(R.id.squ_publish_content)).setText(text);
        feed.findViewById(R.id.squ_publish_send).performClick();
        // The new notice is already at the top of the feed before the send ends; its status moves
        // to 1 when the send fails.
        final NoticeContentDTO mine = SquareScreens.notices(feed).get(0);
        TestServer.waitUntil(() -> mine.getSendStatus() == 1);
        assertEquals(feed.getString(R.string.square_str_publish_fail), ShadowToast.getTextOfLatestToast());
        // The failed send left nothing on the server.
        assertNull(SquareScreens.serverNotice(mine.getNoticeId()));

        network(true);
        feed.finish();
        final NoticeActivity again = SquareScreens.openSquare(main);
        // The unsent notice shows from the cache at once, the server's page after it.
        TestServer.waitUntil(() -> SquareScreens.notices(again).size() > 1);
        // Lets pending work finish once the list has grown, so the order checked below is the
        // final one.
        TestServer.settle(100);
        assertEquals(text, SquareScreens.notices(again).get(0).getContent());
        // After reopening, the unsent notice is still first with status 1, which shows it was kept
        // in the cache.
        assertEquals(1, SquareScreens.notices(again).get(0).getSendStatus());
        // The row's rl_send_fail view is both the failure marker and the control that resends.
        View resend = SquareScreens.feedRow(again, 0).findViewById(R.id.rl_send_fail);
        assertEquals(View.VISIBLE, resend.getVisibility());

        resend.performClick();
        final NoticeContentDTO retried = SquareScreens.notices(again).get(0);
        // Status 0 marks a sent notice; the cache row is expected to change to 0 as well.
        TestServer.waitUntil(() -> retried.getSendStatus() == 0);
        JsonObject onServer = SquareScreens.serverNotice(retried.getNoticeId());
        assertEquals(text, onServer.get("Content").getAsString());
        assertEquals(0, NoticeMainDao.getInstance(again).getNoticeById(retried.getNoticeId()).getSendStatus());
        assertFalse(ids(again).isEmpty());
        assertTrue(ids(again).contains(retried.getNoticeId()));
    }
}
