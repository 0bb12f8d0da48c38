/*
 * Checks how PlayController reacts when media cannot be played: one failing file, every file
 * failing, a broken downloaded copy, and a story with no address. errors() adds a listener to the
 * shared controller and collects the id of each story it reports as failed, so only failures after
 * that call are counted. Each test first sets up PlayerHost's media, then opens the story through
 * the app's screens and advances the clock before asserting on toasts, the current story and the
 * play state.
 */
package com.jh.mvp.play.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jh.common.login.ILoginService;
import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.common.db.FileDBService;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.play.AppFlow;
import com.jh.mvp.play.FreshProcessApplication;
import com.jh.mvp.play.PlayerHost;
import com.jh.mvp.play.player.MediaPlayerService.State;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** What PlayController does when a story cannot be played. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshProcessApplication.class)
public class PlayControllerTest {
    private static final String DRAGON = "Little Dragon Goes to Sleep";

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    private static PlayController controller() {
        return PlayController.getInstance();
    }

    private static String playing() {
        // The name of the story the controller is on now, which a failure can change.
        return controller().getCurrentPlayStory().getName();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The stories that PlayController reports as failed, from now on. */
    private static List<String> errors() {
        final List<String> failed = new ArrayList<>();
        controller().addPlayStateListener(new PlayController.OnPlayStateListener() {
            @Override
            public void onPlayStateChanged(State state) {
            }

            @Override
            public void onProgressChanged(long duration, long position, int bufferedPercent) {
            }

            @Override
            public void onPlayCompleted(PlayControllerDTO story) {
            }

            @Override
            public void onPlayError(PlayControllerDTO story) {
                // A null story is stored as a null entry, so it still counts as one failure.
                failed.add(story == null ? null : story.getId());
            }

            @Override
            public void onPlayStoryChanged(PlayControllerDTO story) {
            }
        });
        // The list keeps filling as the controller reports errors, after this method has returned.
        return failed;
    }

    @Test
    public void aStoryThatFailsGivesWayToTheNextOfTheList() {
        // Only the next story's file is installed and the dragon's is made to fail, so exactly one
        // error is expected.
        PlayerHost.install("moon_rabbit.wav");
        PlayerHost.failing("dragon_sleep.wav");
        List<String> failed = errors();

        AppFlow.openStory("Audio stories", "Bedtime", DRAGON);
        PlayerHost.advance(100);

        assertEquals(1, failed.size());
        assertEquals(string(R.string.media_player_error), ShadowToast.getTextOfLatestToast());
        // The controller moves on to the story after the failed one.
        assertEquals(PlayerHost.after(DRAGON, 1), playing());
        PlayerHost.advance(100);
        assertEquals(State.Playing, controller().getPlayState());
    }

    @Test
    public void whenEveryStoryFailsThePlayerStopsAfterFiveErrors() {
        // No media installed and the network down: every story fails.
        PlayerHost.install();
        PlayerHost.networkDown();
        List<String> failed = errors();

        AppFlow.openStory("Audio stories", "Bedtime", DRAGON);
        PlayerHost.advance(1000);

        // The controller stops after the fifth error rather than going on through the list.
        assertEquals(5, failed.size());
        assertEquals(State.Stopped, controller().getPlayState());
    }

    @Test
    public void aDownloadedFileThatFailsIsPlayedFromTheServer() throws Exception {
        Activity main = AppFlow.openMain();
        // the story's file was downloaded, but what is on the device cannot be played
        File broken = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dragon_sleep.wav");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write(new byte[] {1, 2, 3});
        }
        // The file-cache entry ties the story's file to this broken local copy, so the player
        // tries the copy on the device first.
        new FileDBService(main).insertFileCache(ILoginService.getIntance().getLastUserId(),
                "dragon_sleep.wav", broken.getPath());
        PlayerHost.install(broken.getPath(), "dragon_sleep.wav", "moon_rabbit.wav");
        List<String> failed = errors();

        AppFlow.openStoryFrom(main, "Audio stories", "Bedtime", DRAGON);
        PlayerHost.advance(100);

        // The two advances, 100 ms and then 500 ms, give time for the local failure and the retry.
        PlayerHost.advance(500);

        // one retry, from the server's address, which plays
        assertEquals(1, ShadowToast.shownToastCount());
        // The only toast is the retry one, and no error reaches the listener.
        assertEquals(string(R.string.media_player_error_retry), ShadowToast.getTextOfLatestToast());
        assertTrue(failed.isEmpty());
        assertEquals(DRAGON, playing());
        assertEquals(State.Playing, controller().getPlayState());
        ShadowMediaPlayer device = Shadow.extract(PlayerHost.lastPlayer);
        // The last media player's data source is the server URL for the file, not the local path.
        assertEquals(DataSource.toDataSource(UrlHelpers.getOriginalFileUrl("dragon_sleep.wav", FileServicerType.audio)),
                device.getDataSource());
    }

    @Test
    public void aStoryWithoutAnAddressIsNotPlayed() {
        PlayerHost.install("dragon_sleep.wav", "moon_rabbit.wav");
        AppFlow.openStory("Audio stories", "Bedtime", DRAGON);
        PlayerHost.advance(100);

        // Only an id and a name are set, so the story has no media address.
        PlayControllerDTO silent = new PlayControllerDTO();
        silent.setId("no-media");
        silent.setName("No media");
        controller().play(silent, false);
        PlayerHost.advance(100);

        assertEquals(string(R.string.play_url_empty), ShadowToast.getTextOfLatestToast());
        // The refused story leaves the dragon story playing; the empty-address toast is the only
        // sign of the refusal.
        assertEquals(DRAGON, playing());
        assertEquals(State.Playing, controller().getPlayState());
    }
}
