/*
 * Checks the daily red paper that the main screen opens: its close button, that each user sees it
 * only once a day, and that when signed out its button leads to the login. Each test reads the
 * activity startMain queues and builds ShowRedPaperEveryday from that intent.
 */
package com.pelmedor.gold.redpaper;

import static com.pelmedor.gold.GoldFlows.signInNew;
import static com.pelmedor.gold.GoldFlows.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jh.common.login.LoginActivity;
import com.jh.mvp.TestServer;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.pelmedor.gold.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The daily red paper that the main screen opens through the gold module's IstartRedPaperView. */
@RunWith(RobolectricTestRunner.class)
public class ShowRedPaperEverydayTest {

    /**
     * Starts the shared TestServer before any test of the class.
     */
    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    @Test
    public void theMainScreensFirstStartOfTheDayOpensTheRedPaper() {
        signInNew("redpaper");

        BBStoryMainActivity main = startMain();

        // The red paper is already queued when startMain returns, so no wait is needed.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowRedPaperEveryday.class.getName(), next.getComponent().getClassName());
        ShowRedPaperEveryday redPaper = Robolectric.buildActivity(ShowRedPaperEveryday.class, next).setup().get();
        // The close button finishes the red paper.
        redPaper.findViewById(R.id.iv_every_day_view_close).performClick();
        assertTrue(redPaper.isFinishing());
    }

    @Test
    public void itIsShownOnceADayToEachUser() {
        signInNew("once");
        // Consumes the first start's red paper so the next start is judged on its own.
        shadowOf(startMain()).getNextStartedActivity();

        BBStoryMainActivity again = startMain();
        // A start that opens nothing has no event to wait on, so the test pauses and then finds
        // the queue empty.
        TestServer.settle(500);
        assertNull(shadowOf(again).getNextStartedActivity());

        // A different user on the same day still gets the red paper, so the once-a-day rule
        // applies per user.
        signInNew("other");
        Intent next = shadowOf(startMain()).getNextStartedActivity();
        assertEquals(ShowRedPaperEveryday.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutSignInItsButtonOpensTheLogin() {
        // With no sign-in, the red paper is still shown.
        Intent next = shadowOf(startMain()).getNextStartedActivity();
        ShowRedPaperEveryday redPaper = Robolectric.buildActivity(ShowRedPaperEveryday.class, next).setup().get();

        redPaper.findViewById(R.id.bt_redpapergotologin).performClick();

        assertEquals(LoginActivity.class.getName(),
                shadowOf(redPaper).getNextStartedActivity().getComponent().getClassName());
        // The login is opened and the red paper closes.
        assertTrue(redPaper.isFinishing());
    }
}
