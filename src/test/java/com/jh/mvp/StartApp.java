/*
 * Runs the app from InitActivity through the activities each screen starts, for start.runs rounds
 * (2 by default) and at most six screens per round. A screen that has not finished itself gets six
 * seconds of main-looper time and server replies. Then show() prints its visible text, gathered by
 * collect(), and saves a PNG of its decor view. The server is started first so that the app's
 * requests reach it.
 */
package com.jh.mvp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jh.mvp.ad.InitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): runs the app as the launcher does, against the stand-in server, and follows
 * it from screen to screen; prints each screen's activity and visible text, and writes a PNG of
 * each into target/. Not part of the tests: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestServer.ensureStarted();
        // Later runs start again from InitActivity in the same test, so they see what earlier runs
        // stored.
        int runs = Integer.getInteger("start.runs", 2);
        for (int run = 1; run <= runs; run++) {
            System.out.println("=== run " + run + " ===");
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(InitActivity.class).setup();
            // The six-step bound stops a cycle of screens from looping forever.
            for (int step = 0; step < 6; step++) {
                Activity activity = controller.get();
                // A screen that called finish() during setup is destroyed without being shown.
                if (activity.isFinishing()) {
                    // As Android does, a screen that finished itself is destroyed.
                    controller.pause().stop().destroy();
                } else {
                    TestServer.settle(6000);
                    show(activity, run + "-" + step);
                }
                // getNextStartedActivity takes the started intent off the queue; no intent, or one
                // without a component, ends the run.
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null || next.getComponent() == null) {
                    break;
                }
                // A screen still running is paused and stopped, as when another activity covers
                // it; a finished one that is not yet destroyed is destroyed.
                if (!activity.isFinishing()) {
                    controller.pause().stop();
                } else if (!activity.isDestroyed()) {
                    controller.pause().stop().destroy();
                }
                // The class named in the intent is built with that same intent, so its extras
                // reach the next screen.
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                controller = Robolectric.buildActivity(cls, next).setup();
            }
        }
    }

    static void show(Activity activity, String name) throws Exception {
        System.out.println("--- showing: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println(text);
        // A view that was never laid out has zero size, and createBitmap needs positive
        // dimensions, so such a view is printed but not drawn.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The target directory must already exist; names look like start-1-0-InitActivity.png
            // (run, step, simple class name).
            File out = new File("target", "start-" + name + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("screen: " + out.getPath());
        }
    }

    private static void collect(View view, StringBuilder text) {
        // A view that is not VISIBLE skips its whole subtree; only the view's own flag is checked
        // at each level.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            // Text views with null or empty text add no line.
            if (t != null && t.length() > 0) {
                text.append("  [").append(view.getClass().getSimpleName()).append("] ").append(t).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }
}
