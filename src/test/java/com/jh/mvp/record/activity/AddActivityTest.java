/*
 * Drives the main screen's bottom bar into the story chooser, then the chooser's picture choice
 * into the text record screen. Each started intent's target class is checked before that screen is
 * built from it.
 */
package com.jh.mvp.record.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.category.Screen;
import com.jh.mvp.main.activity.BBStoryMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chooser of a new story, opened from the main screen's bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class AddActivityTest {

    @BeforeClass
    public static void server() {
        // Started once for the class, before any test builds a screen.
        TestServer.ensureStarted();
    }

    @Test
    public void theBottomBarOpensTheChooserAndAPictureStoryStartsFromIt() {
        BBStoryMainActivity main = Screen.startMain();

        Screen.tap(main, "发布");
        Intent intent = Screen.next(main);
        // Screen.next hands back the intent the main screen started, so the chooser is known to be
        // the target before Screen.open builds it.
        assertEquals(AddActivity.class.getName(), intent.getComponent().getClassName());
        Activity add = Screen.open(intent);
        add.findViewById(R.id.picture).performClick();

        Intent next = Screen.next(add);
        assertEquals(RecordTextActivity.class.getName(), next.getComponent().getClassName());
        // The chooser must already be finishing by the time it hands on to the text screen.
        assertTrue(add.isFinishing());
        assertNotNull(Screen.open(next).findViewById(R.id.story_name));
    }
}
