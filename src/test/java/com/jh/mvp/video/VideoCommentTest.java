/*
 * Drives the app from its start screens through the video category to the "Counting Ducks" story,
 * sends a comment from the story's comment box and checks the screen's response. It then asks the
 * server for the story's comment list directly and looks for the same text. Every wait goes
 * through VideoSteps.until, which runs the main looper so that screens and network answers come
 * in.
 */
package com.jh.mvp.video;

import static com.jh.mvp.video.VideoSteps.find;
import static com.jh.mvp.video.VideoSteps.openVideoCategory;
import static com.jh.mvp.video.VideoSteps.openVideoStory;
import static com.jh.mvp.video.VideoSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.jh.common.app.application.AppSystem;
import com.jh.mvp.R;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.play.entity.StoryComment;
import com.jh.mvp.play.net.GetStoryCommentListAPI;
import com.jh.mvp.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoCommentTest {

    @BeforeClass
    public static void server() {
        // Both the app's screens and the direct comment query below need this server running
        // before any test of the class.
        TestServer.ensureStarted();
    }

    @Test
    public void commentOnTheVideoIsListed() throws Exception {
        ActivityController<? extends Activity> main = VideoSteps.startApp();
        ActivityController<? extends Activity> category = openVideoCategory(main.get());
        ActivityController<VideoActivity> video = openVideoStory(category.get(), "Counting Ducks");
        VideoActivity screen = video.get();
        // The nanosecond suffix makes the text differ from run to run, so the server check at the
        // end cannot match a comment left by an earlier run.
        String text = "Ducks in a row " + System.nanoTime();
        // Waits until the comment list has loaded: either its placeholder text or a comment from
        // an earlier run is shown.
        until(() -> find(screen, "暂无评论") != null || find(screen, "Ducks in a row") != null);
        ((EditText) screen.findViewById(R.id.comment_send_content)).setText(text);
        screen.findViewById(R.id.comment_send_send).performClick();
        until(() -> find(screen, text) != null);
        assertEquals(screen.getString(R.string.comment_send_success), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) screen.findViewById(R.id.comment_send_content)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_no_comment).getVisibility());

        // the server lists it among the story's comments
        List<List<StoryComment>> got = new ArrayList<>();
        GetStoryCommentListAPI api = new GetStoryCommentListAPI(0, AppSystem.getInstance().getAppId(),
                screen.getStory().getId(), 20, null, false, true, Integer.MAX_VALUE);
        // The callback only collects the returned list; the wait below runs the main looper until
        // it has been called.
        new BBStoryHttpResponseHandler(api, (response, message) -> got.add(
                ((GetStoryCommentListAPI.GetStoryCommentListResponse) response).getStoryCommentList()));
        BBStoryRestClient.execute(api);
        until(() -> !got.isEmpty());
        // Only the first answer is checked, and it passes if any comment's content equals the sent
        // text.
        assertTrue(got.get(0).stream().anyMatch(c -> text.equals(c.getCommentContent())));
    }
}
