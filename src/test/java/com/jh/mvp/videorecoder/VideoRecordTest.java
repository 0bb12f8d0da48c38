/*
 * Walks from the start screens to the main screen's video camera, records for three seconds of
 * looper time, and checks what is handed to the preview screen and from there to the record form.
 * The local helpers share the main looper: follow waits for an activity start and builds that
 * screen, idle advances the looper's clock, and text finds a view by its exact text.
 */
package com.jh.mvp.videorecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.ad.InitActivity;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.record.activity.RecordVideoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordTest {

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    @Test
    public void recordingStartedAndStoppedIsHandedOnToTheRecordScreen() throws Exception {
        // the main screen, its "My" tab and the video camera icon
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(InitActivity.class).setup();
        // Each screen that the previous one started is opened in turn until the main screen;
        // screens that finished are destroyed, the others only paused and stopped, as under a back
        // stack.
        while (!(screen.get() instanceof BBStoryMainActivity)) {
            ActivityController<? extends Activity> previous = screen;
            screen = follow(previous.get());
            if (previous.get().isFinishing()) {
                previous.pause().stop().destroy();
            } else {
                previous.pause().stop();
            }
        }
        Activity main = screen.get();
        View my = text(main.getWindow().getDecorView(), "我的");
        ((View) my.getParent().getParent()).performClick();
        idle(500);
        main.findViewById(R.id.video).performClick();
        Activity camera = follow(main).get();
        assertTrue(camera instanceof VideoCamera);

        TextView button = (TextView) text(camera.getWindow().getDecorView(), "录制");
        button.performClick();
        // The same button toggles: its text changes after the first click, and the second click,
        // three seconds later, stops the recording and finishes the camera screen.
        assertEquals("停止", button.getText().toString());
        idle(3000);
        button.performClick();
        assertTrue(camera.isFinishing());
        // peek leaves the intent queued, so follow(camera) below still receives it.
        Intent preview = shadowOf(camera).peekNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), preview.getComponent().getClassName());
        String path = preview.getStringExtra("video_path");
        File recorded = new File(path);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "com.jh.mvp/record"), recorded.getParentFile());
        // The file name must be ITOLD_, eight digits, an underscore, six digits and ".mp4".
        assertTrue(path, recorded.getName().matches("ITOLD_\\d{8}_\\d{6}\\.mp4"));
        // Three seconds of idle time must give a "second" extra of 3; the default of -1 would show
        // that the extra is missing.
        assertEquals(3, preview.getIntExtra("second", -1));
        // (Robolectric's MediaRecorder writes no file: the preview plays what a device would have written)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 50));

        // the preview's "use this video" hands the same recording on to the story form
        Activity play = follow(camera).get();
        play.findViewById(R.id.save).performClick();
        assertTrue(play.isFinishing());
        Intent form = shadowOf(play).peekNextStartedActivity();
        assertEquals(RecordVideoActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(path, form.getStringExtra("videoLocalUrl"));
        assertEquals(3, form.getIntExtra("second", -1));
        Activity record = follow(play).get();
        assertEquals(record.getString(R.string.tag0_publish),
                ((TextView) record.findViewById(R.id.topnav_center_area_txt)).getText().toString());
    }

    private static ActivityController<? extends Activity> follow(Activity from) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        // Waits up to a minute of wall time; each round runs 100 ms of the looper's clock and
        // sleeps 20 ms, which gives work on other threads time to post its results.
        while (shadowOf(from).peekNextStartedActivity() == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no screen opened from " + from);
            }
            idle(100);
            Thread.sleep(20);
        }
        // getNextStartedActivity takes the intent off the queue; the new screen is built with that
        // intent and taken through setup.
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static View text(View v, String text) {
        // Matches the whole text exactly, not a prefix, searching depth first in child order, and
        // answers the first match or null.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = text(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
