/*
 * Plays the "Counting Ducks" video story on Robolectric's clock and checks where the player
 * starts. A reopened story resumes at its bookmark with a toast, another episode starts near zero,
 * and a screen brought back after one minute plays on but after four minutes stays paused. Each
 * test reaches the video screen through VideoSteps, which also registers the media durations. It
 * then advances time with play and checks the VideoView's URI and position.
 */
package com.jh.mvp.video;

import static com.jh.mvp.video.VideoSteps.click;
import static com.jh.mvp.video.VideoSteps.find;
import static com.jh.mvp.video.VideoSteps.openVideoCategory;
import static com.jh.mvp.video.VideoSteps.openVideoStory;
import static com.jh.mvp.video.VideoSteps.play;
import static com.jh.mvp.video.VideoSteps.playing;
import static com.jh.mvp.video.VideoSteps.streamUrl;
import static com.jh.mvp.video.VideoSteps.until;
import static com.jh.mvp.video.VideoSteps.videoView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.video.util.Utils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
// the player's own clock (System.currentTimeMillis) follows the device's, as the main looper's
@Config(instrumentedPackages = "com.jh.mvp.video")
public class VideoStoryTest {

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    @Test
    public void storyPlaysKeepsItsBookmarkAndReopensThere() throws Exception {
        ActivityController<? extends Activity> main = VideoSteps.startApp();
        ActivityController<? extends Activity> category = openVideoCategory(main.get());
        ActivityController<VideoActivity> video = openVideoStory(category.get(), "Counting Ducks");
        String story = streamUrl("ducks_1.mp4");
        // Waits until the view plays the first episode's stream; playing answers null while the
        // view is paused or absent.
        until(() -> story.equals(playing(video.get())));
        assertTrue(videoView(video.get()).getCurrentPosition() < 5000);
        play(45000);
        int stopped = videoView(video.get()).getCurrentPosition();
        // Forty-five seconds of looper time must carry the position from under 5 000 ms to at
        // least 40 000 ms.
        assertTrue("played on: " + stopped, stopped >= 40000);
        video.get().onBackPressed();
        // Back and the full teardown end this screen and its player before the same story is
        // opened again.
        video.pause().stop().destroy();

        ActivityController<VideoActivity> again = openVideoStory(category.get(), "Counting Ducks");
        until(() -> story.equals(playing(again.get())));
        assertTrue(videoView(again.get()).getCurrentPosition() >= stopped);
        // The bookmark goes to formatDuration in whole seconds by integer division: a stop at 45
        // 300 ms is passed as 45.
        assertEquals(again.get().getString(R.string.resume_playing_message,
                Utils.formatDuration(again.get(), stopped / 1000)), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherEpisodeStartsAtItsOwnBeginning() throws Exception {
        ActivityController<? extends Activity> main = VideoSteps.startApp();
        ActivityController<VideoActivity> video = openVideoStory(openVideoCategory(main.get()).get(), "Counting Ducks");
        VideoActivity screen = video.get();
        until(() -> streamUrl("ducks_1.mp4").equals(playing(screen)));
        play(45000);
        // episode 2 of the series, from the panel under the video
        until(() -> find(screen, "2") instanceof Button);
        // The episode button is found by its text "2" once it is a Button; click sends the click
        // to the first view with a click listener, or to its list row.
        click(find(screen, "2"));
        until(() -> streamUrl("ducks_2.mp4").equals(playing(screen)));
        assertEquals("Counting Ducks, part two", screen.getStory().getName());
        assertTrue(videoView(screen).getCurrentPosition() < 5000);
        // String.valueOf turns a missing toast into "null", so the check also passes when no toast
        // was shown.
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("上次播放到"));
    }

    @Test
    public void backWithinThreeMinutesPlaysOnLaterStaysPaused() throws Exception {
        ActivityController<? extends Activity> main = VideoSteps.startApp();
        ActivityController<VideoActivity> video = openVideoStory(openVideoCategory(main.get()).get(), "Counting Ducks");
        String story = streamUrl("ducks_1.mp4");
        until(() -> story.equals(playing(video.get())));
        play(10000);
        video.pause().stop();
        assertNull(playing(video.get()));
        int stopped = videoView(video.get()).getCurrentPosition();
        play(60000);
        // One minute away: after restart and resume, 100 ms of looper time is enough for the story
        // to be playing again.
        video.restart().resume();
        play(100);
        assertEquals(story, playing(video.get()));

        video.pause().stop();
        stopped = videoView(video.get()).getCurrentPosition();
        // Four minutes away: after resume the view stays paused, and its position stays within 200
        // ms of where it stopped.
        play(4 * 60000);
        video.restart().resume();
        play(100);
        assertNull(playing(video.get()));
        assertEquals(stopped, videoView(video.get()).getCurrentPosition(), 200);
    }
}
