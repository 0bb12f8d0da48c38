/*
 * Plays a story in a fresh application using media installed through PlayerHost, sends the clock
 * app's alarm broadcasts, and checks PlayController's state and the player's position. Each
 * broadcast is followed by 100 ms of PlayerHost time so the receiver and the player can act on it.
 */
package com.jh.mvp.common.receiver;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.play.AppFlow;
import com.jh.mvp.play.FreshProcessApplication;
import com.jh.mvp.play.PlayerHost;
import com.jh.mvp.play.player.MediaPlayerService.State;
import com.jh.mvp.play.player.PlayController;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The clock app's alarm broadcasts while a story plays. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshProcessApplication.class)
public class AlarmClockTest {

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    @Before
    public void media() {
        // Runs before each test so the player finds these two files.
        PlayerHost.install("dragon_sleep.wav", "moon_rabbit.wav");
    }

    private static State state() {
        return PlayController.getInstance().getPlayState();
    }

    private static void alarm(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        // Advancing 100 ms lets the receiver's pause or resume reach the player before the state
        // is read.
        PlayerHost.advance(100);
    }

    @Test
    public void alarmPausesThePlayingStoryAndItGoesOnWhenTheAlarmIsDone() {
        Activity player = AppFlow.openStory("Audio stories", "Bedtime", "Little Dragon Goes to Sleep");
        PlayerHost.advance(100);
        assertEquals(State.Playing, state());
        int before = PlayerHost.lastPlayer.getCurrentPosition();

        alarm(AlarmClock.ALARM_ALERT_ACTION);
        assertEquals(State.Paused, state());
        int pausedAt = PlayerHost.lastPlayer.getCurrentPosition();
        alarm(AlarmClock.ALARM_DONE_ACTION);
        assertEquals(State.Playing, state());
        // it goes on where it stopped
        assertEquals(pausedAt, PlayerHost.lastPlayer.getCurrentPosition(), 150);

        // a story that the user paused stays paused after an alarm
        AppFlow.tap(player, R.id.ctrl_pause_play);
        assertEquals(State.Paused, state());
        alarm(AlarmClock.ALARM_ALERT_ACTION);
        alarm(AlarmClock.ALARM_DONE_ACTION);
        assertEquals(State.Paused, state());
    }
}
