/*
 * Follows the first two starts of the app. On the first, InitActivity opens GuideActivity and
 * finishes; the guide's start button reopens InitActivity, and the guide's own timer then adds
 * nothing. On the later start, InitActivity waits five seconds and opens BBStoryMainActivity. That
 * screen's category list must show each top-level category the server returns as text beginning
 * with its name and "(".
 */
package com.jh.mvp.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.category.Screen;
import com.jh.mvp.category.ServerSide;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.start.activity.GuideActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    @Test
    public void firstRunShowsGuideAndALaterRunTheStoryStore() {
        ActivityController<InitActivity> first = Robolectric.buildActivity(InitActivity.class).setup();
        Intent next = shadowOf(first.get()).getNextStartedActivity();
        // No preference is set in this test, so InitActivity takes the first-run path.
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();

        // The user starts from the guide, which opens the start screen again.
        Activity guide = Screen.open(next);
        guide.findViewById(R.id.guid_start).performClick();
        assertEquals(InitActivity.class.getName(), Screen.next(guide).getComponent().getClassName());
        // The guide's own timer opens nothing more once the user has started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, Screen.next(guide));

        // A later run: the start screen, then after its 5 s the main screen with the store.
        ActivityController<InitActivity> later = Robolectric.buildActivity(InitActivity.class).setup();
        // Nothing is started right after setup; the main screen waits for the timer.
        assertEquals(null, Screen.next(later.get()));
        // The settle lets the server replies arrive; then five seconds of looper time fire the
        // timer.
        TestServer.settle(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent main = Screen.next(later.get());
        assertEquals(BBStoryMainActivity.class.getName(), main.getComponent().getClassName());
        later.pause().stop().destroy();

        Activity store = Screen.open(main);
        Screen.waitForText(store, "Audio stories");
        List<String> shown = Screen.texts(store.findViewById(R.id.list_category));
        // The empty parent id asks the server for the top-level categories.
        for (String name : ServerSide.categories("").keySet()) {
            boolean found = false;
            for (String text : shown) {
                // The |= keeps found true once any shown text matches.
                found |= text.startsWith(name + "(");
            }
            assertTrue(name + " in " + shown, found);
        }
    }
}
