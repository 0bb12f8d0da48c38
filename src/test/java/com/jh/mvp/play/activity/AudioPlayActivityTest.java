/*
 * Checks the audio player by reaching it as a user does through AppFlow, with
 * FreshProcessApplication giving each test a player with no state left from the test before.
 * Before each test PlayerHost registers the two WAV stories the server serves, so each plays for
 * the length in its header, and PlayerHost.advance moves the clock to drive playback. Assertions
 * read the state and current story from PlayController and the texts the screens show. For plays
 * they also read the local recent-play store and the server's play count.
 */
package com.jh.mvp.play.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.SeekBar;

import com.jh.common.login.ILoginService;
import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.mystory.db.MyRecentPlayStorysDSBService;
import com.jh.mvp.play.AppFlow;
import com.jh.mvp.play.Backend;
import com.jh.mvp.play.FreshProcessApplication;
import com.jh.mvp.play.PlayerHost;
import com.jh.mvp.play.player.MediaPlayerService.State;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.story.util.StoryUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The audio player as a user reaches it: main screen, Audio stories, Bedtime, a story. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshProcessApplication.class)
public class AudioPlayActivityTest {
    private static final String DRAGON = "Little Dragon Goes to Sleep";
    private static final String RABBIT = "The Moon Rabbit";

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    @Before
    public void media() {
        // Runs before each test because install also clears the last player and the service that
        // PlayerHost tracks.
        PlayerHost.install("dragon_sleep.wav", "moon_rabbit.wav");
    }

    /**
     * The tests read state and the current story from the app's PlayController instance rather
     * than from the screen.
     */
    private static State state() {
        return PlayController.getInstance().getPlayState();
    }

    private static String playing() {
        return PlayController.getInstance().getCurrentPlayStory().getName();
    }

    private static Activity openDragon() {
        return AppFlow.openStory("Audio stories", "Bedtime", DRAGON);
    }

    @Test
    public void storyPlaysThroughPreparedPlayingPaused() {
        Activity player = openDragon();

        assertEquals(AudioPlayActivity.class, player.getClass());
        assertEquals(DRAGON, AppFlow.text(player, R.id.topnav_center_area_txt));
        // Right after opening, the media is still preparing; 100 ms of clock brings it to Playing.
        assertEquals(State.Preparing, state());
        PlayerHost.advance(100);
        assertEquals(State.Playing, state());
        PlayerHost.advance(200);
        // The total time shows 00:02 once the story's length is known, so the middle of the bar is
        // about 1000 ms, allowing 20 ms either way below.
        PlayerHost.until(() -> AppFlow.text(player, R.id.totaltime).equals("00:02"));

        // dragging the bar to its middle moves playback to the middle of the story
        SeekBar bar = (SeekBar) player.findViewById(R.id.seeker);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(bar.getMax() / 2);
        drag.onStopTrackingTouch(bar);
        PlayerHost.advance(0);
        assertEquals(1000, PlayerHost.lastPlayer.getCurrentPosition(), 20);

        AppFlow.tap(player, R.id.ctrl_pause_play);
        assertEquals(State.Paused, state());
        AppFlow.tap(player, R.id.ctrl_pause_play);
        assertEquals(State.Playing, state());
        // From about 1000 ms, 1100 ms more passes the 2 s end, so the story after DRAGON in the
        // list plays.
        PlayerHost.advance(1100);
        // at its end the next story of the list plays
        assertEquals(PlayerHost.after(DRAGON, 1), playing());
    }

    @Test
    public void nextFollowsEachPlayOrder() {
        Activity player = openDragon();
        PlayerHost.advance(100);

        // list cycle: on through the list and round at its ends (the story is the list's first)
        String previous = PlayerHost.after(DRAGON, -1);
        AppFlow.tap(player, R.id.ctrl_previous);
        assertEquals(previous, playing());
        assertEquals(previous, AppFlow.text(player, R.id.topnav_center_area_txt));
        AppFlow.tap(player, R.id.ctrl_next);
        assertEquals(DRAGON, playing());
        AppFlow.tap(player, R.id.ctrl_next);
        String next = PlayerHost.after(DRAGON, 1);
        assertEquals(next, playing());
        PlayerHost.advance(100);
        assertEquals(State.Playing, state());

        // repeat: the story that ends starts again
        AppFlow.tap(player, R.id.play_mode);
        assertEquals(PlayController.Mode.Repeat, PlayController.getInstance().getPlayMode());
        assertEquals(player.getString(R.string.play_mode_repeat), ShadowToast.getTextOfLatestToast());
        // Runs past the story's end under repeat: the same story is current again and its position
        // is back below 1000 ms.
        PlayerHost.advance(2100);
        assertEquals(next, playing());
        PlayerHost.advance(100);
        assertEquals(State.Playing, state());
        assertTrue(PlayerHost.lastPlayer.getCurrentPosition() < 1000);

        // random: back after next returns to the story that played before
        AppFlow.tap(player, R.id.play_mode);
        assertEquals(PlayController.Mode.Random, PlayController.getInstance().getPlayMode());
        // In random order, previous after next goes back to the story that played before.
        AppFlow.tap(player, R.id.ctrl_next);
        AppFlow.tap(player, R.id.ctrl_previous);
        assertEquals(next, playing());
    }

    @Test
    public void playListShowsTheQueuedStoriesAndRecordsThePlays() {
        // Read before the story opens, so the later wait checks for exactly one more counted play.
        int dragonCount = Backend.playCount("s-a1");
        Activity player = openDragon();
        PlayerHost.advance(100);

        AppFlow.tap(player, R.id.topnav_right_area);
        Activity list = AppFlow.next(player);
        assertEquals(AudioPlayListActivity.class, list.getClass());
        assertEquals(list.getString(R.string.player_play_list), AppFlow.text(list, R.id.topnav_center_area_txt));
        // Every queued story must show in the list screen; each is waited for, since the list may
        // fill after the screen opens.
        for (PlayControllerDTO queued : PlayController.getInstance().getCurrentPlayList()) {
            AppFlow.waitFor(list, queued.getName());
        }

        AppFlow.tapRow(list, RABBIT);
        assertEquals(AudioPlayActivity.class, AppFlow.next(list).getClass());
        assertEquals(RABBIT, playing());
        PlayerHost.advance(100);
        assertEquals(State.Playing, state());

        // both plays are among the recent plays, and the server counted the one that ended
        String user = ILoginService.getIntance().getLastUserId();
        List<String> recent = new ArrayList<>();
        // Recent plays come from the app's local store for the last user, audio only. The
        // collected names are the assertion's message if it fails.
        for (PlayControllerDTO s : new MyRecentPlayStorysDSBService(player)
                .getPlayControllerStorys(user, StoryUtil.MediaType.audio.value())) {
            recent.add(s.getName());
        }
        assertTrue(recent.toString(), recent.contains(DRAGON) && recent.contains(RABBIT));
        // Waits, since the play count is read back from the server until it rises by one.
        PlayerHost.until(() -> Backend.playCount("s-a1") == dragonCount + 1);
    }
}
