/*
 * Covers the operation sheet of a story in a new user's favourites and adding the story from it to
 * one of the user's own play lists. Each test signs in a fresh user, favourites s-a1 through
 * StoryOperateUtils and opens MyStoryActivity as the favourites list. It long-presses the row to
 * get StoryOperateDialog, whose add action opens StoryMoveDialog. Play lists and their counts are
 * read from the server through the PlaylistSV calls of ActionsSupport.mvp, and the local copy
 * through MyCustomStorysDBService.
 */
package com.jh.mvp.common.view;

import static com.jh.mvp.ActionsSupport.findText;
import static com.jh.mvp.ActionsSupport.mvp;
import static com.jh.mvp.ActionsSupport.root;
import static com.jh.mvp.ActionsSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jh.common.login.ILoginService;
import com.jh.mvp.ActionsSupport;
import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.mystory.activity.MyStoryActivity;
import com.jh.mvp.mystory.db.MyCustomStorysDBService;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/**
 * The operation sheet of a story in the user's favourites, and adding the story to one of the
 * user's own play lists from it.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryMoveDialogTest {
    private static final String STORY = "s-a1";
    private static final String TITLE = "Little Dragon Goes to Sleep";

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    /** Signs a new user in with the story among the favourites and opens them as the My tab does. */
    private static MyStoryActivity openFavourites() throws Exception {
        // A random user name means no play lists or favourites are carried over from other tests.
        signIn("collector-" + UUID.randomUUID());
        StoryOperateUtils.favoriteStory(RuntimeEnvironment.getApplication(), STORY, false, 0, null);
        // The favourites list has the id "collect", and waiting for a count of 1 makes sure the
        // server has the story before the screen loads.
        TestServer.waitUntil(() -> storyCount("collect") == 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyStoryActivity.class);
        intent.putExtra("typeId", MyStoryActivity.MyStoryListType.myCollect.value());
        intent.putExtra("playlistId", "MyCollect_collect");
        intent.putExtra("typeName", "collect");
        MyStoryActivity activity = Robolectric.buildActivity(MyStoryActivity.class, intent).setup().get();
        // Waits until the row with the title is drawn, as the list loads asynchronously.
        TestServer.waitUntil(() -> findText(root(activity), TITLE) != null);
        return activity;
    }

    /** Long-presses the story and picks "add to play list" on the sheet; returns the list dialog. */
    private static Dialog addTo(MyStoryActivity activity) {
        ListView list = ((RefreshableListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        View row = findText(root(activity), TITLE);
        // Climbs from the title text to the row that is a direct child of the ListView, because
        // only that view has a list position.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int at = list.getPositionForView(row);
        // The long-click listener is called directly; returning true means it handled the press
        // and showed the sheet.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, at, list.getItemIdAtPosition(at)));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof StoryOperateDialog);
        sheet.findViewById(R.id.story_operate_add).performClick();
        TestServer.settle(200);
        Dialog move = ShadowDialog.getLatestDialog();
        assertTrue(move instanceof StoryMoveDialog);
        assertTrue(move.isShowing());
        return move;
    }

    /** Makes a new play list from the list dialog's last row and waits until the server holds it. */
    private static String newList(MyStoryActivity activity, String name) throws Exception {
        // The list dialog's last row opens the dialog for creating a new play list.
        addTo(activity).findViewById(R.id.story_move_item_addnew).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ActionsSupport.find(create.getWindow().getDecorView(), EditText.class).setText(name);
        // The create dialog is confirmed through its button labelled with the platform's OK
        // string.
        findText(create.getWindow().getDecorView(), activity.getString(android.R.string.ok)).performClick();
        TestServer.waitUntil(() -> listId(name) != null);
        return listId(name);
    }

    private static String listId(String name) throws Exception {
        // Returns the id of the first play list with the given name, or null while the server has
        // none, which keeps the callers' waits polling.
        JSONArray lists = mvp("Pelmedor.AMP.MVP.SV.PlaylistSV.svc/GetExtPlaylists", "{}").getJSONArray("Data");
        for (int i = 0; i < lists.length(); i++) {
            if (name.equals(lists.getJSONObject(i).getString("Name"))) {
                return lists.getJSONObject(i).getString("Id");
            }
        }
        return null;
    }

    private static int storyCount(String listId) throws Exception {
        JSONArray lists = mvp("Pelmedor.AMP.MVP.SV.PlaylistSV.svc/GetExtPlaylists", "{}").getJSONArray("Data");
        for (int i = 0; i < lists.length(); i++) {
            if (listId.equals(lists.getJSONObject(i).getString("Id"))) {
                return lists.getJSONObject(i).getInt("Count");
            }
        }
        // Returns -1 when no play list has the id; -1 never equals the counts the tests wait for.
        return -1;
    }

    /** Picks the play list in the list dialog and confirms. */
    private static void choose(Dialog move, String name) {
        View row = findText(move.getWindow().getDecorView(), name);
        // Climbs until it reaches the row view that holds the selection control.
        while (row.findViewById(R.id.story_move_item_des) == null) {
            row = (View) row.getParent();
        }
        // The play list is selected before OK is pressed, because OK with nothing selected only
        // shows a toast.
        row.findViewById(R.id.story_move_item_des).performClick();
        move.findViewById(R.id.story_move_ok).performClick();
    }

    @Test
    public void storyAddedFromTheSheetReachesThePlayList() throws Exception {
        MyStoryActivity activity = openFavourites();
        String name = "Bedtime " + UUID.randomUUID();
        String id = newList(activity, name);

        Dialog move = addTo(activity);
        choose(move, name);
        TestServer.waitUntil(() -> storyCount(id) == 1);

        // After a successful add the list dialog is closed and the success toast appears.
        assertTrue(!move.isShowing());
        TestServer.waitUntil(() -> activity.getString(R.string.add_story_success).equals(ShadowToast.getTextOfLatestToast()));
        JSONArray stories = mvp("Pelmedor.AMP.MVP.SV.PlaylistSV.svc/GetStories",
                "{\"playlistId\":\"" + id + "\"}").getJSONArray("Data");
        // The new play list holds just this story, so it is the first entry.
        assertEquals(STORY, stories.getJSONObject(0).getString("Id"));
        // The story is also stored locally under the user, the story and the play list.
        assertNotNull(new MyCustomStorysDBService(activity)
                .queryMyCustomStory(ILoginService.getIntance().getLastUserId(), STORY, id));
    }

    @Test
    public void storyAlreadyInThePlayListIsNotAddedAgain() throws Exception {
        MyStoryActivity activity = openFavourites();
        String name = "Twice " + UUID.randomUUID();
        String id = newList(activity, name);
        choose(addTo(activity), name);
        TestServer.waitUntil(() -> storyCount(id) == 1);

        // The second add of the same story should be refused before anything is sent.
        choose(addTo(activity), name);
        TestServer.settle(500);

        // The "already added" toast shows and the server count stays at 1.
        assertEquals(activity.getString(R.string.add_story_exit), ShadowToast.getTextOfLatestToast());
        assertEquals(1, storyCount(id));
    }

    @Test
    public void confirmingWithoutAPlayListOnlyAsksForOne() throws Exception {
        MyStoryActivity activity = openFavourites();
        Dialog move = addTo(activity);

        // Pressing OK with no play list selected shows the "no selection" toast and leaves the
        // dialog open.
        move.findViewById(R.id.story_move_ok).performClick();

        assertEquals(activity.getString(R.string.playlist_noselect), ShadowToast.getTextOfLatestToast());
        assertTrue(move.isShowing());
    }
}
