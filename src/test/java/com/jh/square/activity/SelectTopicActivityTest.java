/*
 * Drives the square's topic picker under Robolectric against the test server. The first test taps
 * the feed's topic button, waits for the hot topics to load and picks the first one. It then hands
 * the picker's result back to the feed and checks the post text. The second test opens the picker
 * on its own: blank input is refused with a toast, and typed input comes back with its '#' marks
 * removed.
 */
package com.jh.square.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.jh.mvp.TestServer;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.square.R;
import com.jh.square.SquareScreens;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Picking a topic for a post in the square. */
@RunWith(RobolectricTestRunner.class)
public class SelectTopicActivityTest {

    /**
     * Picking a topic needs the server for the hot topic list and for signing in, so it is started
     * before any test runs.
     */
    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    @Before
    public void newProcess() {
        SquareScreens.newProcess();
    }

    private static String topicName(ListView list, int position) {
        // The name comes from the adapter's HotTopicDTO item, not from the row view, so the check
        // does not depend on how a row renders the topic.
        return ((com.jh.square.bean.HotTopicDTO) list.getAdapter().getItem(position)).getTopicName();
    }

    @Test
    public void pickedHotTopicGoesIntoThePost() {
        BBStoryMainActivity main = SquareScreens.startMain(SquareScreens.uniqueName("topic")).get();
        NoticeActivity feed = SquareScreens.openSquare(main);
        feed.findViewById(R.id.squ_publish_topic).performClick();
        Intent asked = shadowOf(feed).getNextStartedActivity();
        final SelectTopicActivity topics = (SelectTopicActivity) SquareScreens.open(asked);
        final ListView list = (ListView) topics.findViewById(R.id.more_topic_lv);
        // Both conditions are needed: a nonzero count means the topics arrived, and a nonzero
        // child count means a laid-out row exists for getChildAt(0).
        TestServer.waitUntil(() -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0);

        // The name is read before the click because the click finishes the picker.
        String picked = topicName(list, 0);
        list.performItemClick(list.getChildAt(0), 0, 0);

        assertTrue(topics.isFinishing());
        // Robolectric does not pass results between activities by itself, so the picker's code and
        // intent go to the feed as onActivityResult would get them.
        shadowOf(feed).receiveResult(asked, shadowOf(topics).getResultCode(), shadowOf(topics).getResultIntent());
        // The feed puts a '#' on each side of the chosen name: a topic "Sea" becomes "#Sea#".
        assertEquals("#" + picked + "#", ((EditText) feed.findViewById(R.id.squ_publish_content)).getText().toString());
    }

    @Test
    public void typedTopicLosesItsHashesAndAnEmptyOneIsRefused() {
        SquareScreens.signIn(SquareScreens.uniqueName("typer"));
        SelectTopicActivity topics = (SelectTopicActivity) SquareScreens.open(
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SelectTopicActivity.class));
        EditText input = (EditText) topics.findViewById(R.id.select_topic_et);

        // Whitespace alone counts as empty: the toast "话题不能空" appears and the picker stays open.
        input.setText("  ");
        topics.findViewById(R.id.select_topic_confirm).performClick();
        assertEquals("话题不能空", ShadowToast.getTextOfLatestToast());
        assertFalse(topics.isFinishing());

        // Every '#' is removed, not only those at the ends, so "#Sea#side" comes back as "Seaside"
        // under the extra "selecttopicname", with result code 12.
        input.setText("#Sea#side");
        topics.findViewById(R.id.select_topic_confirm).performClick();
        assertTrue(topics.isFinishing());
        assertEquals(12, shadowOf(topics).getResultCode());
        assertEquals("Seaside", shadowOf(topics).getResultIntent().getStringExtra("selecttopicname"));
    }
}
