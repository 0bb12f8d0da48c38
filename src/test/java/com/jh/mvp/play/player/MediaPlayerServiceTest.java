/*
 * Plays the dragon story, then calls the audio focus listener that Robolectric's shadow recorded
 * from the service's last AudioManager request. A transient loss must pause playback and hold the
 * position still, and a regain must resume from there. The checks read the service's static play
 * state and the position of the last media player PlayerHost created.
 */
package com.jh.mvp.play.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import com.jh.mvp.TestServer;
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

/** The player service when another app (a phone call's ringing) takes the audio. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshProcessApplication.class)
public class MediaPlayerServiceTest {

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    @Test
    public void aCallPausesTheStoryAndItsEndResumesIt() {
        PlayerHost.install("dragon_sleep.wav", "moon_rabbit.wav");
        AppFlow.openStory("Audio stories", "Bedtime", "Little Dragon Goes to Sleep");
        PlayerHost.advance(100);
        assertEquals(State.Playing, MediaPlayerService.getPlayState());

        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The listener comes from the last focus request, which exists only once the story has
        // started playing.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        PlayerHost.advance(100);
        assertEquals(State.Paused, MediaPlayerService.getPlayState());
        // While paused, the position must not move: it must be the same value 500 ms later.
        int pausedAt = PlayerHost.lastPlayer.getCurrentPosition();
        PlayerHost.advance(500);
        assertEquals(pausedAt, PlayerHost.lastPlayer.getCurrentPosition());

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        PlayerHost.advance(100);
        assertEquals(State.Playing, MediaPlayerService.getPlayState());
        // After focus returns, 100 ms of play moves the position about 100 past the pause point,
        // within 30 either way; pausedAt 1200 accepts 1170 to 1230.
        assertEquals(pausedAt + 100, PlayerHost.lastPlayer.getCurrentPosition(), 30);
    }
}
