package com.jh.mvp.common.view;

import static com.jh.mvp.ActionsSupport.story;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.play.activity.ImageTextShowActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing a story: the share component of this build has no channel, so nothing is shared. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    private static final String STORY = "s-t1";

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    @Test
    public void shareWithoutAChannelTellsTheUserAndSendsNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageTextShowActivity.class);
        intent.putExtra("storyID", STORY);
        intent.putExtra("comFrom", 0);
        ImageTextShowActivity activity = Robolectric.buildActivity(ImageTextShowActivity.class, intent).setup().get();
        TestServer.waitUntil(() -> activity.findViewById(R.id.ll_shared).isEnabled());
        int shares = story(STORY).optInt("ShareCount");

        activity.findViewById(R.id.ll_shared).performClick();
        TestServer.settle(300);

        assertEquals(activity.getString(R.string.share_local_not_support), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(shares, story(STORY).optInt("ShareCount"));
    }
}
