/*
 * Plays the dragon story opened from the main screen and works the timer dialog with touch events
 * on its two WheelViews. It then advances PlayerHost's clock to see when playback pauses. The
 * story-count timer is checked by playing on into the next story. The minute timer is checked
 * through the alarm it schedules with AlarmManager, which is fired by hand through Robolectric's
 * shadow. Both expect one toast when the timer is set and the clear toast when it ends.
 */
package com.jh.mvp.play.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.common.view.wheel.WheelView;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The player screen's timer: the wheels that choose how many more stories, or minutes, to play. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshProcessApplication.class)
public class StoryPlayerFragmentTest {
    private static final String DRAGON = "Little Dragon Goes to Sleep";

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    @Before
    public void media() {
        // Installed before each test, so the dragon story and the one after it have media to play.
        PlayerHost.install("dragon_sleep.wav", "moon_rabbit.wav");
    }

    private static PlayController controller() {
        // The controller is one shared instance, so the state read here is the one the screen
        // drives.
        return PlayController.getInstance();
    }

    /** Drags the wheel up, slowly, until the wanted item is in its middle, and lets it go. */
    private static void turn(WheelView wheel, int item) {
        long t = SystemClock.uptimeMillis();
        // x stays fixed and only y changes, which makes a vertical drag.
        float x = 10;
        float y = 100;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Each move goes 2 pixels up, 100 ms after the last one. The loop stops as soon as the
        // wanted item is current, so a wheel already on that item gets only a press and a release.
        while (wheel.getCurrentItem() < item) {
            t += 100;
            y -= 2;
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Released at the last position; time is then advanced by 500 ms before anything else
        // reads the wheel.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        PlayerHost.advance(500);
    }

    /** Opens the timer, turns its wheels to the number and the unit (0: stories, 1: minutes) and confirms. */
    private static void setTimer(Activity player, int number, int unit) {
        AppFlow.tap(player, R.id.timer);
        // The timer dialog is the newest dialog Robolectric recorded.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // The value wheel is turned first, then the unit wheel.
        turn((WheelView) picker.findViewById(R.id.value), number);
        turn((WheelView) picker.findViewById(R.id.type), unit);
        picker.findViewById(R.id.chooselables_ok).performClick();
        PlayerHost.advance(0);
    }

    @Test
    public void timerOfOneMoreStoryStopsAtTheEndOfTheNextStory() {
        Activity player = AppFlow.openStory("Audio stories", "Bedtime", DRAGON);
        PlayerHost.advance(100);

        setTimer(player, 1, 0);
        assertEquals(String.format(player.getString(R.string.play_timer_setup_count), 1),
                ShadowToast.getTextOfLatestToast());

        // The title of the story one place after the dragon story, which the timer lets play.
        String next = PlayerHost.after(DRAGON, 1);
        // At 2000 ms the next story is playing. 2200 ms later, playback is paused on that same
        // story, and the clear toast shows that the timer has ended.
        PlayerHost.advance(2000);
        assertEquals(next, controller().getCurrentPlayStory().getName());
        assertEquals(State.Playing, controller().getPlayState());
        PlayerHost.advance(2200);
        assertEquals(next, controller().getCurrentPlayStory().getName());
        assertEquals(State.Paused, controller().getPlayState());
        assertEquals(player.getString(R.string.play_timer_clear), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timerOfMinutesPausesWhenItGoesOff() {
        Activity player = AppFlow.openStory("Audio stories", "Bedtime", DRAGON);
        PlayerHost.advance(100);

        setTimer(player, 1, 1);
        assertEquals(String.format(player.getString(R.string.play_timer_setup_minute), 1),
                ShadowToast.getTextOfLatestToast());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) player.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm timer = alarms.peekNextScheduledAlarm();
        // The alarm must be due 60000 ms from now, with 1000 ms of tolerance for the time the
        // setup took.
        assertEquals(System.currentTimeMillis() + 60000, timer.getTriggerAtMs(), 1000);

        // Fired directly instead of waiting out a minute of clock time.
        alarms.fireAlarm(timer);
        PlayerHost.advance(100);
        assertEquals(State.Paused, controller().getPlayState());
        assertEquals(player.getString(R.string.play_timer_clear), ShadowToast.getTextOfLatestToast());
    }
}
