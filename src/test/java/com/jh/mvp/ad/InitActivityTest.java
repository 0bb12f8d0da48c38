/*
 * Tests InitActivity once the first-use flag is cleared. With no ad, it opens BBStoryMainActivity
 * after five seconds and finishes. A tap on the ad holds this off until the activity comes back,
 * and the main screen then follows about a second later. Backing out before the timer opens
 * nothing. Delays are checked by advancing the main looper with idleFor rather than by waiting.
 */
package com.jh.mvp.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.jh.mvp.Constants;
import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.main.activity.BBStoryMainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** What the start screen does once the guide was seen: its timer, the ad it gets, leaving early. */
@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    @Before
    public void guideSeen() {
        // This is committed before setup so that InitActivity reads the guide as seen; with the
        // flag not set, it opens GuideActivity instead, as StartTest's first run shows.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Constants.KEY_APP_FIRST_USE, false).commit();
    }

    /**
     * Advances the main looper's clock, running every task due within that time.
     */
    private static void after(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void withoutAnAdTheMainScreenOpensAfterFiveSeconds() {
        ActivityController<InitActivity> init = Robolectric.buildActivity(InitActivity.class).setup();
        InitActivity activity = init.get();
        assertFalse(activity.isFinishing());
        // The settle lets the ad request's reply arrive before the bottom bar is checked.
        TestServer.settle(300);
        // The ads stand-in has no ad: the ad's bottom bar never shows.
        assertEquals(View.GONE, activity.findViewById(R.id.startpager_ll).getVisibility());

        // At 4000 ms nothing has started yet; the next 1000 ms reach the five-second mark.
        after(4000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        after(1000);
        assertEquals(BBStoryMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTapOnTheAdHoldsTheMainScreenUntilTheUserIsBack() {
        ActivityController<InitActivity> init = Robolectric.buildActivity(InitActivity.class).setup();
        InitActivity activity = init.get();
        activity.findViewById(R.id.advertiseview).performClick();
        after(5000);
        // After the ad tap, even five seconds start nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The ad's page was shown; back from it, the main screen follows a second later.
        init.pause().stop().restart().resume();
        // 900 ms, then 200 ms more, put the start between 0.9 and 1.1 s after the resume.
        after(900);
        assertNull(shadowOf(activity).getNextStartedActivity());
        after(200);
        assertEquals(BBStoryMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingBeforeTheTimerOpensNothing() {
        ActivityController<InitActivity> init = Robolectric.buildActivity(InitActivity.class).setup();
        InitActivity activity = init.get();
        after(1000);
        activity.onBackPressed();
        init.pause().stop().destroy();
        after(5000);
        // After back and destroy, five more seconds start nothing, so the pending timer has no
        // effect.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
