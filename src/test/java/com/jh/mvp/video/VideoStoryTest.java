package com.jh.mvp.video;

import static com.jh.mvp.video.VideoSteps.openVideoCategory;
import static com.jh.mvp.video.VideoSteps.openVideoStory;
import static com.jh.mvp.video.VideoSteps.play;
import static com.jh.mvp.video.VideoSteps.playing;
import static com.jh.mvp.video.VideoSteps.videoView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jh.mvp.TestServer;
import com.jh.mvp.video.util.Utils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoStoryTest {

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    @Test
    public void storyPlaysKeepsItsBookmarkAndReopensThere() throws Exception {
        long t0 = System.currentTimeMillis();
        ActivityController<? extends Activity> main = VideoSteps.startApp();
        System.out.println("main after " + (System.currentTimeMillis() - t0));
        ActivityController<? extends Activity> category = openVideoCategory(main.get());
        ActivityController<VideoActivity> video = openVideoStory(category.get(), "Counting Ducks");
        System.out.println("video after " + (System.currentTimeMillis() - t0));
        String story = Utils.getMediaPath("ducks_1.mp4", null);
        VideoSteps.until(() -> story.equals(playing(video.get())));
        play(45000);
        int stopped = videoView(video.get()).getCurrentPosition();
        assertTrue("played on: " + stopped, stopped >= 40000);
        video.get().onBackPressed();
        video.pause().stop().destroy();

        ActivityController<VideoActivity> again = openVideoStory(category.get(), "Counting Ducks");
        VideoSteps.until(() -> story.equals(playing(again.get())));
        assertTrue(videoView(again.get()).getCurrentPosition() >= stopped);
        assertEquals(again.get().getString(com.jh.mvp.R.string.resume_playing_message,
                Utils.formatDuration(again.get(), stopped / 1000)), ShadowToast.getTextOfLatestToast());
        System.out.println("done after " + (System.currentTimeMillis() - t0));
    }
}
