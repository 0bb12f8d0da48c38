package com.jh.mvp.play;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jh.mvp.ad.InitActivity;
import com.jh.mvp.main.activity.BBStoryMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Test support: goes through the app as a user does, from the launcher's start to the screens a
 * user taps his way to, against the stand-in server.
 */
public final class AppFlow {
    private AppFlow() {
    }

    /** Starts the app as the launcher does and follows it (guide, splash) to the main screen. */
    public static BBStoryMainActivity openMain() {
        Activity a = start(new Intent(RuntimeEnvironment.getApplication(), InitActivity.class));
        // At most six screens are followed. A screen that starts nothing, even after the wait,
        // leaves next null, and start then fails on it.
        for (int i = 0; i < 6 && !(a instanceof BBStoryMainActivity); i++) {
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next == null) {
                // the guide and the splash move on by themselves after a while
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
                next = shadowOf(a).getNextStartedActivity();
            }
            a = start(next);
        }
        // A final copy, so the lambda below can capture it.
        final Activity main = a;
        // The main screen fills its content after it shows, so wait until its first category can
        // be tapped.
        PlayerHost.until(() -> find(main, "Audio stories") != null);
        return (BBStoryMainActivity) main;
    }

    /** The screen that the last tap started, shown. */
    public static Activity next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no screen was started from " + from.getClass().getSimpleName());
        }
        return start(next);
    }

    private static Activity start(Intent intent) {
        try {
            // Only explicit intents work here: the class is taken from the intent's component.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // As Android does, a screen that finishes itself while being created is not shown.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).create();
            // Checked right after onCreate: a screen that calls finish there goes straight to
            // destroy.
            if (c.get().isFinishing()) {
                c.destroy();
            } else {
                c.start().postCreate(null).resume().visible();
            }
            // Runs what is due on the main looper and hands any service intents on, once, without
            // moving the clock.
            PlayerHost.run(0);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the view that shows the text (or the nearest clickable one holding it). */
    public static void tap(Activity a, String text) {
        View v = waitFor(a, text);
        // The view or one of its ancestors must be clickable. The climb does not stop at the
        // window's root.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        PlayerHost.run(0);
    }

    /** Taps the row of a list that shows the text. */
    public static void tapRow(Activity a, String text) {
        View row = waitFor(a, text);
        // Climbs to the list's direct child, the row view the adapter made, because
        // performItemClick needs that view and its position.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        PlayerHost.run(0);
    }

    /** Taps the view with the id. */
    public static void tap(Activity a, int id) {
        // The id must be in the shown layout.
        a.findViewById(id).performClick();
        PlayerHost.run(0);
    }

    /** Opens a story from the main screen: its category, the sub-category if any, the story's row. */
    public static Activity openStory(String... path) {
        return openStoryFrom(openMain(), path);
    }

    /** Opens a story from the main screen shown: its category, the sub-category if any, the story's row. */
    public static Activity openStoryFrom(Activity main, String... path) {
        Activity a = main;
        // Every element but the last is a button that starts a new screen; the last is a list row.
        // ("Audio stories", "Bedtime", story) taps two screens, then the row. The path needs at
        // least one element.
        for (int i = 0; i < path.length - 1; i++) {
            tap(a, path[i]);
            a = next(a);
        }
        tapRow(a, path[path.length - 1]);
        return next(a);
    }

    /** The visible view whose text starts with the text, once it shows. */
    public static View waitFor(Activity a, String text) {
        PlayerHost.until(() -> find(a, text) != null);
        return find(a, text);
    }

    /**
     * The first match in depth-first child order, or null when none shows.
     */
    public static View find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    private static View find(View v, String text) {
        // A view that is not visible hides its whole subtree, whatever its children's own
        // visibility.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A prefix match, so a label with more text after it is also found.
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View r = find(g.getChildAt(i), text);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * The id must name a TextView in the shown layout.
     */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
