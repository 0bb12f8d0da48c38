/*
 * Drives CommentActivity under Robolectric against the test server, which is started once for the
 * class. It types into the send box, clicks and long-presses list rows, and confirms dialogs. It
 * then checks both the on-screen list and the server's own comment and reply lists. Each test
 * signs in a new user name with a random suffix and posts random text, so rows left on the shared
 * story by other tests or runs never match.
 */
package com.jh.mvp.play.activity;

import static com.jh.mvp.ActionsSupport.findText;
import static com.jh.mvp.ActionsSupport.mvp;
import static com.jh.mvp.ActionsSupport.root;
import static com.jh.mvp.ActionsSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.play.entity.CommentShwoDTO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** Comments on a story, as the player opens them: written, listed, replied to and deleted. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
    /**
     * Every test posts to this one story id, and serverComments reads back the same story, so
     * lookups run against its whole shared list.
     */
    private static final String STORY = "s-a3";

    @BeforeClass
    public static void server() {
        // Needed before any test, because open() loads the comment list from the server as soon as
        // the screen is set up.
        TestServer.ensureStarted();
    }

    /** The screen as StoryPlayerFragment starts it from the comment button. */
    private static CommentActivity open() {
        // storyId is the only extra the screen gets. setup() takes the activity through create,
        // start and resume, and the settle call that follows gives the first list load time to
        // arrive.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class);
        intent.putExtra("storyId", STORY);
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        TestServer.settle(300);
        return activity;
    }

    /**
     * Sends whatever text is set, blank included, so the screen itself decides whether to refuse
     * it.
     */
    private static void send(CommentActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.comment_send_content)).setText(text);
        activity.findViewById(R.id.comment_send_send).performClick();
    }

    private static ListView list(CommentActivity activity) {
        // The refreshable wrapper holds the real ListView, whose adapter positions row() and
        // longPress() work with.
        return ((RefreshableListView) activity.findViewById(R.id.comment_refresh_listview)).getRefreshableView();
    }

    /** Position of the row (comment or reply) whose text is the given one, or -1. */
    private static int row(CommentActivity activity, String text) {
        ListView list = list(activity);
        // Rows that are not a CommentShwoDTO are skipped. An infoType of 0 marks a comment and any
        // other value a reply, so the text is read from a different field in each case.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof CommentShwoDTO) {
                CommentShwoDTO dto = (CommentShwoDTO) item;
                if (text.equals(dto.getInfoType() == 0 ? dto.getCommentContent() : dto.getReplyContent())) {
                    return i;
                }
            }
        }
        // Returning -1 lets callers wait for a row to appear or to be gone.
        return -1;
    }

    private static boolean longPress(CommentActivity activity, String text) {
        ListView list = list(activity);
        int at = row(activity, text);
        // Calls the screen's long-click listener directly with a null view. The listener's return
        // value says whether the press was handled, which the tests use to tell the user's own
        // comment from someone else's.
        return list.getOnItemLongClickListener().onItemLongClick(list, null, at, list.getItemIdAtPosition(at));
    }

    private static void confirmLatestDialog() {
        // The newest dialog Robolectric recorded must be the delete confirmation the long press
        // just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static JSONArray serverComments() throws Exception {
        // The Data array of the reply is what serverComment searches and what the blank-comment
        // test counts.
        return mvp("Pelmedor.AMP.MVP.SV.CommentSV.svc/GetStoryCommentList",
                "{\"arg\":{\"StoryId\":\"" + STORY + "\",\"CommentCount\":0}}").getJSONArray("Data");
    }

    private static JSONObject serverComment(String text) throws Exception {
        JSONArray all = serverComments();
        for (int i = 0; i < all.length(); i++) {
            // optString keeps an entry without a CommentContent field from throwing.
            if (text.equals(all.getJSONObject(i).optString("CommentContent"))) {
                return all.getJSONObject(i);
            }
        }
        // null means the server has no comment with this text, either because it was deleted or
        // because it was never posted.
        return null;
    }

    @Test
    public void commentWrittenIsListedAndDeleted() throws Exception {
        signIn("commenter-" + UUID.randomUUID());
        CommentActivity activity = open();
        String text = "Lovely story " + UUID.randomUUID();

        send(activity, text);
        // Waits on the view tree rather than on the adapter, so the text must actually be shown in
        // a row.
        TestServer.waitUntil(() -> findText(root(activity), text) != null);
        assertNotNull(serverComment(text));
        // A successful post leaves the send box empty.
        assertEquals("", ((EditText) activity.findViewById(R.id.comment_send_content)).getText().toString());

        // The user's own comment: the press is handled and opens the delete dialog.
        assertTrue(longPress(activity, text));
        confirmLatestDialog();
        // Waits until the adapter no longer holds the row, then checks the views and the server.
        TestServer.waitUntil(() -> row(activity, text) < 0);
        assertNull(findText(root(activity), text));
        assertNull(serverComment(text));
    }

    @Test
    public void replyIsListedUnderItsCommentAndDeleted() throws Exception {
        signIn("replier-" + UUID.randomUUID());
        CommentActivity activity = open();
        String text = "Question " + UUID.randomUUID();
        send(activity, text);
        TestServer.waitUntil(() -> row(activity, text) >= 0);

        ListView list = list(activity);
        int at = row(activity, text);
        // A plain click on the comment row makes it the target, so the next send is posted as a
        // reply to that comment.
        list.performItemClick(null, at, list.getItemIdAtPosition(at));
        String reply = "Answer " + UUID.randomUUID();
        send(activity, reply);
        TestServer.waitUntil(() -> row(activity, reply) >= 0);
        // A reply sits right after its comment: with the comment at position 4, the reply must be
        // at 5.
        assertEquals(row(activity, text) + 1, row(activity, reply));

        JSONObject comment = serverComment(text);
        // The reply list is asked for by the CommentId that the server returned with the comment.
        JSONArray replies = mvp("Pelmedor.AMP.MVP.SV.CommentSV.svc/GetCommentReplyList",
                "{\"arg\":{\"CommentId\":\"" + comment.getString("CommentId") + "\"}}")
                .getJSONObject("Data").getJSONArray("ReplyList");
        // Exactly one reply is expected, since the comment is new and only one answer was sent.
        assertEquals(1, replies.length());
        assertEquals(reply, replies.getJSONObject(0).getString("ReplyContent"));

        assertTrue(longPress(activity, reply));
        confirmLatestDialog();
        TestServer.waitUntil(() -> row(activity, reply) < 0);
        // Deleting the reply leaves its comment in the list.
        assertTrue(row(activity, text) >= 0);
        assertEquals(0, mvp("Pelmedor.AMP.MVP.SV.CommentSV.svc/GetCommentReplyList",
                "{\"arg\":{\"CommentId\":\"" + comment.getString("CommentId") + "\"}}")
                .getJSONObject("Data").getJSONArray("ReplyList").length());
    }

    @Test
    public void blankCommentIsRefusedAndNothingIsSent() throws Exception {
        signIn("blank-" + UUID.randomUUID());
        CommentActivity activity = open();
        // The count is taken before sending, so comments already on the shared story are allowed
        // for.
        int before = serverComments().length();

        send(activity, "   ");
        // A fixed settle rather than a wait, because nothing is expected to change.
        TestServer.settle(500);

        assertEquals(activity.getString(R.string.comment_not_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(before, serverComments().length());
    }

    @Test
    public void anotherUsersCommentCannotBeDeleted() throws Exception {
        signIn("author-" + UUID.randomUUID());
        String text = "Mine " + UUID.randomUUID();
        // The first screen stays open under the first user; only the comment it posts is needed.
        CommentActivity first = open();
        send(first, text);
        TestServer.waitUntil(() -> row(first, text) >= 0);

        signIn("reader-" + UUID.randomUUID());
        CommentActivity activity = open();
        TestServer.waitUntil(() -> row(activity, text) >= 0);
        // Latest dialog before the press, possibly null; the identity check below shows that no
        // new dialog appeared.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();

        // Another user's comment: the listener returns false.
        assertFalse(longPress(activity, text));
        assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
        // The comment is still on the server.
        assertNotNull(serverComment(text));
    }
}
