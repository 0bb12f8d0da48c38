/*
 * A Robolectric test of a notice's details as seen by someone who is not the commenter. The writer
 * posts and comments on the server, then a second user signs in and opens the details screen
 * straight from an intent carrying the id under "notice". Long pressing the writer's comment must
 * open no dialog, while tapping it turns the input into a reply to it; the reply is checked on the
 * server by its reply field and in the screen's result.
 */
package com.jh.square.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jh.mvp.TestServer;
import com.jh.square.R;
import com.jh.square.SquareScreens;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A notice's details: who may delete which comment, and a reply to a comment. */
@RunWith(RobolectricTestRunner.class)
public class NoticeDetailsActivityTest {

    /**
     * Runs once so every test of this class uses the same test server.
     */
    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    @Before
    public void newProcess() {
        SquareScreens.newProcess();
    }

    @Test
    public void othersCommentOffersNoDeletionAndATapRepliesToIt() {
        String writerId = SquareScreens.signIn(SquareScreens.uniqueName("w"));
        String id = SquareScreens.serverPost(writerId, "open for talk");
        JsonObject c = new JsonObject();
        c.addProperty("IUSInfoId", id);
        c.addProperty("UserId", writerId);
        c.addProperty("CometContent", "the writer's word");
        SquareScreens.server("Pelmedor.AMP.IUS.SV.IUSAddDataSV.svc/AddComment", "{\"dto\":" + c + "}");
        // Signing in as a new user after the comment makes it someone else's comment on this
        // screen.
        SquareScreens.signIn(SquareScreens.uniqueName("reader"));
        NoticeDetailsActivity details = (NoticeDetailsActivity) SquareScreens.open(
                new Intent(RuntimeEnvironment.getApplication(), NoticeDetailsActivity.class).putExtra("notice", id));
        final ListView comments = (ListView) details.findViewById(R.id.squ_details_comments);
        // One comment gives two entries, the comment at position 1, so the test waits for both the
        // adapter and the laid-out children.
        TestServer.waitUntil(() -> comments.getAdapter().getCount() == 2 && comments.getChildCount() == 2);

        // Cleared so that a dialog left by an earlier step cannot spoil the null check below.
        ShadowDialog.reset();
        // For another user's comment the long press returns false and opens nothing.
        assertFalse(comments.getOnItemLongClickListener().onItemLongClick(comments, comments.getChildAt(1), 1, 1));
        assertNull(ShadowDialog.getLatestDialog());

        comments.performItemClick(comments.getChildAt(1), 1, 1);
        EditText input = (EditText) details.findViewById(R.id.squ_comment_input);
        // A tap on the comment turns the input's hint into the reply prompt.
        assertTrue(input.getHint().toString().startsWith(details.getString(R.string.square_str_reply_to)));
        input.setText("thank you");
        details.findViewById(R.id.squ_comment_send).performClick();
        // The reply adds a third entry once the server has accepted it.
        TestServer.waitUntil(() -> comments.getAdapter().getCount() == 3);

        JsonObject reply = SquareScreens.serverNotice(id).getAsJsonArray("Comment").get(1).getAsJsonObject();
        assertEquals("thank you", reply.get("CometContent").getAsString());
        // Replyuid holds the id of the comment's author, the writer here.
        assertEquals(writerId, reply.get("Replyuid").getAsString());
        // The screen also sets its result to carry the notice id under "notice".
        assertEquals(id, shadowOf(details).getResultIntent().getStringExtra("notice"));
    }
}
