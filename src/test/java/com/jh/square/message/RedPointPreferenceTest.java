/*
 * Checks the red point on the square's item in the main screen's bottom bar. A message arrives the
 * way the square's interfaces receive it. First the square's preference class is created by name
 * through DependencyManage and flagged. Then the callback registered in AppEnvironment, if any, is
 * told. The tests follow the point through reading the message in the square, a message arriving
 * while the main screen is stopped, and a change of signed-in user.
 * SquareReflction.hasSquareMessage reads back the stored flag.
 */
package com.jh.square.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.jh.dependencyManage.DependencyManage;
import com.jh.mvp.TestServer;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.reflection.SquareReflction;
import com.jh.square.R;
import com.jh.square.SquareScreens;
import com.jh.square.activity.NoticeActivity;
import com.jh.squareinterface.entry.AppEnvironment;
import com.jh.squareinterface.entry.ISetMessageFlag;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The square's red point on the main screen's bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class RedPointPreferenceTest {

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    @Before
    public void newProcess() {
        SquareScreens.newProcess();
    }

    /**
     * A square message arrives as the square's interfaces take it: its flag is set (ISetMessageFlag,
     * made by name as the app makes the square's classes) and the listening screen is told.
     */
    private static void messageArrives(Context context) throws Exception {
        // The class is loaded by its name and built with its Context constructor, then used only
        // through ISetMessageFlag.
        ISetMessageFlag flag = (ISetMessageFlag) DependencyManage.newInstance()
                .getClass("com.jh.square.cache.MessageSharePreference").getConstructor(Context.class).newInstance(context);
        flag.arriveMessage();
        // The callback can be null when no screen has registered; the third test, for one, flags
        // the message with only the application context.
        if (AppEnvironment.messageCallback != null) {
            AppEnvironment.messageCallback.hasMessage();
        }
    }

    @Test
    public void arrivedMessageShowsTheRedPointUntilTheSquareShowsIt() throws Exception {
        ActivityController<BBStoryMainActivity> controller = SquareScreens.startMain(SquareScreens.uniqueName("red"));
        BBStoryMainActivity main = controller.get();
        View point = SquareScreens.bottomItem(main, "square").findViewById(com.jh.mvp.R.id.homebutton_point);
        // Before any message the point is GONE.
        assertEquals(View.GONE, point.getVisibility());

        messageArrives(main);
        assertEquals(View.VISIBLE, point.getVisibility());

        SquareScreens.bottomItem(main, "square").performClick();
        // The main screen is paused and stopped as it would be while the square covers it;
        // follow(main) then opens what main started.
        controller.pause().stop();
        NoticeActivity feed = SquareScreens.follow(main);
        View messages = feed.findViewById(R.id.squ_notice_message);
        assertEquals(View.VISIBLE, messages.getVisibility());
        // Tapping the message entry in the square hides it there.
        messages.performClick();
        assertEquals(View.GONE, messages.getVisibility());
        feed.finish();
        // Resuming the main screen makes it read the flag again.
        controller.restart().start().resume();

        // Once the message has been seen, the point is INVISIBLE rather than GONE, and the check
        // is for that exact value.
        assertEquals(View.INVISIBLE, point.getVisibility());
        assertFalse(SquareReflction.hasSquareMessage(main));
    }

    @Test
    public void messageArrivingWhileAwayShowsOnReturn() throws Exception {
        ActivityController<BBStoryMainActivity> controller = SquareScreens.startMain(SquareScreens.uniqueName("away"));
        BBStoryMainActivity main = controller.get();
        View point = SquareScreens.bottomItem(main, "square").findViewById(com.jh.mvp.R.id.homebutton_point);
        controller.pause().stop();

        messageArrives(main);
        // While stopped, the main screen leaves the point alone; only resuming updates it.
        assertEquals(View.GONE, point.getVisibility());
        controller.restart().start().resume();

        assertEquals(View.VISIBLE, point.getVisibility());
    }

    @Test
    public void messageBelongsToTheUserItArrivedFor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SquareScreens.signIn(SquareScreens.uniqueName("first"));
        messageArrives(context);
        assertTrue(SquareReflction.hasSquareMessage(context));

        SquareScreens.signIn(SquareScreens.uniqueName("second"));
        // The flag belongs to the user: after a second user signs in, no message is reported for
        // the same context.
        assertFalse(SquareReflction.hasSquareMessage(context));
    }
}
