/*
 * Tests of ad playback in VideoActivity, run with the VideoSteps helpers against the test server.
 * Each test starts the app afresh, opens "Counting Ducks" from the video category, and then
 * advances the shadow media player with play(ms). It polls with until on what is playing, which is
 * a local ad path, a story stream URL, or null. The tests cover a pre-roll followed by the story,
 * a post-roll followed by the next episode's pre-roll, the pause ad shown on pause and hidden on
 * resume, and a pre-roll the player cannot open being skipped.
 */
package com.jh.mvp.video;

import static com.jh.mvp.video.VideoSteps.AD_MS;
import static com.jh.mvp.video.VideoSteps.PAUSE_AD;
import static com.jh.mvp.video.VideoSteps.POST_AD;
import static com.jh.mvp.video.VideoSteps.PRE_AD;
import static com.jh.mvp.video.VideoSteps.STORY_MS;
import static com.jh.mvp.video.VideoSteps.adPath;
import static com.jh.mvp.video.VideoSteps.openVideoCategory;
import static com.jh.mvp.video.VideoSteps.openVideoStory;
import static com.jh.mvp.video.VideoSteps.play;
import static com.jh.mvp.video.VideoSteps.playPauseButton;
import static com.jh.mvp.video.VideoSteps.playing;
import static com.jh.mvp.video.VideoSteps.streamUrl;
import static com.jh.mvp.video.VideoSteps.tap;
import static com.jh.mvp.video.VideoSteps.until;
import static com.jh.mvp.video.VideoSteps.videoView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
    /**
     * The port the test server listens on, kept so one test can download an ad file straight from
     * it.
     */
    private static int port;

    @BeforeClass
    public static void server() {
        port = TestServer.ensureStarted();
    }

    /**
     * Goes from a fresh app start to the video category and opens the named story, returning its
     * controller.
     */
    private static ActivityController<VideoActivity> openDucks() throws Exception {
        ActivityController<? extends Activity> main = VideoSteps.startApp();
        return openVideoStory(openVideoCategory(main.get()).get(), "Counting Ducks");
    }

    @Test
    public void adFromTheServerPlaysBeforeTheStoryAndTheStoryFollows() throws Exception {
        VideoActivity video = openDucks().get();
        // Ads play from a local file, so the player's source is compared with the local path of
        // the pre-roll.
        until(() -> adPath(PRE_AD).equals(playing(video)));
        assertTrue(video.isAdPlaying());
        assertEquals(View.VISIBLE, video.findViewById(R.id.rl_ad_video_container).getVisibility());
        // the clip is the server's pre-roll ad, fetched from the ad service's address
        byte[] served;
        // Downloads the pre-roll straight from the server's file service so it can be compared
        // byte for byte with the local copy.
        try (InputStream in = new URL("http://127.0.0.1:" + port + "/Advertisement/"
                + "Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/GetFile?fileURL=ad_video_pre.mp4").openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(served, Files.readAllBytes(Paths.get(adPath(PRE_AD))));
        // the controls stay away while the ad plays; its remaining time counts down
        tap(videoView(video));
        assertEquals(View.GONE, video.findViewById(R.id.media_controller).getVisibility());
        play(1000);
        String left = ((TextView) video.findViewById(R.id.tv_ad_surplus)).getText().toString();
        // Either value passes, so the check does not depend on exactly when the countdown text
        // changes within the simulated second.
        assertTrue(left, left.equals("2秒") || left.equals("1秒"));

        // Advances by the full ad length, after which the story's first episode must take over.
        play(AD_MS);
        until(() -> streamUrl("ducks_1.mp4").equals(playing(video)));
        assertFalse(video.isAdPlaying());
        assertEquals(View.GONE, video.findViewById(R.id.rl_ad_video_container).getVisibility());
        tap(videoView(video));
        assertEquals(View.VISIBLE, video.findViewById(R.id.media_controller).getVisibility());
    }

    @Test
    public void postRollAdFollowsTheStoryThenTheNextEpisodeWithItsPreRoll() throws Exception {
        VideoActivity video = openDucks().get();
        until(() -> streamUrl("ducks_1.mp4").equals(playing(video)));
        // the ads are fetched in turn, the pause ad last: once it is on hand, so is the post-roll
        until(() -> new File(adPath(PAUSE_AD)).exists());
        // Seeks to one second before the story ends; the next 1500 ms of playback then runs 500 ms
        // past the end and triggers the post-roll.
        videoView(video).seekTo(STORY_MS - 1000);
        play(1500);
        until(() -> adPath(POST_AD).equals(playing(video)));
        assertTrue(video.isAdPlaying());
        // Runs 100 ms past the ad length so the ad reaches completion.
        play(AD_MS + 100);
        until(() -> adPath(PRE_AD).equals(playing(video)));
        // The next episode is already the current story while its pre-roll plays.
        assertEquals("Counting Ducks, part two", video.getStory().getName());
        play(AD_MS + 100);
        until(() -> streamUrl("ducks_2.mp4").equals(playing(video)));
    }

    @Test
    public void pauseShowsThePauseAdAndPlayHidesIt() throws Exception {
        VideoActivity video = openDucks().get();
        until(() -> streamUrl("ducks_1.mp4").equals(playing(video)));
        // The tap brings up the controls so the play/pause button can be clicked.
        tap(videoView(video));
        playPauseButton(video).performClick();
        // A null result means nothing is playing after the pause.
        assertEquals(null, playing(video));
        assertEquals(View.VISIBLE, video.findViewById(R.id.rl_ad_container).getVisibility());
        assertNotNull(((ImageView) video.findViewById(R.id.iv_ad)).getDrawable());

        tap(videoView(video));
        playPauseButton(video).performClick();
        // Gives the resumed player 200 ms of simulated time before its source is checked.
        play(200);
        assertEquals(streamUrl("ducks_1.mp4"), playing(video));
        assertEquals(View.GONE, video.findViewById(R.id.rl_ad_container).getVisibility());
    }

    @Test
    public void preRollThatCannotPlayIsSkippedForTheStory() throws Exception {
        // Makes the shadow media player throw an IOException when the pre-roll's file is set as a
        // source, so the activity must go straight to the story.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(adPath(PRE_AD))), new java.io.IOException("unplayable"));
        VideoActivity video = openDucks().get();
        until(() -> streamUrl("ducks_1.mp4").equals(playing(video)));
        assertFalse(video.isAdPlaying());
    }
}
