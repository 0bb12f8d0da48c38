package com.jh.mvp.category;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jh.mvp.TestServer;
import com.jh.mvp.ad.InitActivity;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.NetworkHelper;
import com.jh.mvp.main.activity.BBStoryMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** What a user does and sees in the tests: starting screens, finding texts, tapping them. */
public final class Screen {
    /**
     * The asset manager's APK assets from before the first overlay, or null when no overlay is in
     * place.
     */
    private static Object savedApkAssets;

    private Screen() {
    }

    /** A later run of the app (the guide was seen): InitActivity, its 5 s timer, the main screen. */
    public static BBStoryMainActivity startMain() {
        // Done before any activity is built, so the singletons are made for this test's
        // Application.
        newProcess();
        // commit() writes synchronously, so the flag is stored before InitActivity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("app_first_use", false).commit();
        ActivityController<InitActivity> init = Robolectric.buildActivity(InitActivity.class).setup();
        // Its requests (start picture, store background, user) are answered well within the 5 s.
        TestServer.settle(800);
        // Runs the start screen's 5 s timer on the paused main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = next(init.get());
        init.pause().stop().destroy();
        return (BBStoryMainActivity) open(next);
    }

    /**
     * A run of the app is a new process on a device; in one JVM the tests share the app's static
     * state. The singletons that keep the Application and main-thread messages of the test that
     * made them (the picture loader, the network settings) are made anew, as a new process would.
     */
    public static void newProcess() {
        try {
            // Each pair names a class and its static instance field.
            for (Object[] singleton : new Object[][] {{PhotoManager.class, "mPhotoManager"},
                {NetworkHelper.class, "mNetworkHelper"}}) {
                Field field = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // A renamed field fails the test at once, rather than letting state pass between
            // tests.
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that an intent names, as the system does. */
    public static Activity open(Intent intent) {
        try {
            // Only the component's class name is used, so the intent must name an explicit
            // component.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // The intent is handed on, so getIntent() in the new activity carries its extras.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The next started activity, skipping any ShowRedPaperEveryday; null once none is left.
     */
    public static Intent next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // gold's daily red paper opens over the main screen on a user's first start of a day
        while (next != null && next.getComponent() != null
                && next.getComponent().getClassName().endsWith(".ShowRedPaperEveryday")) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** The texts shown in a view tree (visible views only), each list with all its rows. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    /** Waits (running the main looper) until a text starting with the prefix is shown. */
    public static void waitForText(final Activity activity, final String prefix) {
        TestServer.waitUntil(() -> shows(activity, prefix));
    }

    /** Whether a text starting with the prefix is shown (in a list: in any of its rows). */
    public static boolean shows(Activity activity, String prefix) {
        for (String text : texts(activity.getWindow().getDecorView())) {
            if (text.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the text that starts with the prefix: its clickable view, or its row of a list. */
    public static void tap(Activity activity, String prefix) {
        View v = find(activity.getWindow().getDecorView(), prefix);
        if (v == null) {
            throw new AssertionError("not shown: " + prefix + " in " + texts(activity.getWindow().getDecorView()));
        }
        // Climbs from the text to the first ancestor with a click listener. A row whose list has
        // an item listener is item-clicked instead, as a tap on the list would do.
        while (!v.hasOnClickListeners()) {
            if (v.getParent() instanceof AdapterView
                    && ((AdapterView<?>) v.getParent()).getOnItemClickListener() != null) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                // The position counts header views, as the list's own item clicks do.
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (!(v.getParent() instanceof View)) {
                throw new AssertionError("nothing to tap at " + prefix);
            }
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** A finger pulls the list down from its top and lets go. */
    public static void pullDown(View refreshable) {
        // Moves along the middle of the view from y 5 to 405 in 20 px steps, which makes 20 moves.
        // Event times rise with y, so the gesture has a speed.
        float x = refreshable.getWidth() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        refreshable.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int y = 25; y <= 405; y += 20) {
            refreshable.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        refreshable.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 405, 0));
    }

    /**
     * The first visible TextView, depth first, whose text starts with the prefix; a hidden view
     * hides its whole subtree. Unlike collect, it sees only the rows a list has laid out.
     */
    public static View find(View view, String prefix) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) {
                // Newlines are flattened, so a two-line "Bedtime\n(3)" compares as "Bedtime (3)".
                out.add(t.toString().replace('\n', ' '));
            }
        }
        if (view instanceof AbsListView) {
            // Every row of the list, as scrolling would show it.
            AbsListView list = (AbsListView) view;
            Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // getView with no convertView builds each row new.
                collect(adapter.getView(i, null, list), out);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * The app as built with another layoutType in assets/appId.xml: an asset overlay over the app's
     * own, undone by {@link #restoreAssets()}.
     */
    public static void buildWithLayoutType(String layoutType) throws Exception {
        // A relative path, so the tests must run from the module root.
        File source = new File("src/main/assets/appId.xml");
        // Every layoutType element is replaced. A $ or \ in layoutType would be read as part of
        // the replacement pattern.
        String xml = new String(Files.readAllBytes(source.toPath()), StandardCharsets.UTF_8)
                .replaceAll("<layoutType>[^<]*</layoutType>", "<layoutType>" + layoutType + "</layoutType>");
        File zip = File.createTempFile("assets", ".zip");
        zip.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/appId.xml"));
            out.write(xml.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        // Saved only before the first overlay, so restoreAssets goes back to the shipped set
        // however many overlays were added.
        if (savedApkAssets == null) {
            savedApkAssets = AssetManager.class.getMethod("getApkAssets").invoke(assets);
        }
        // The path added last is searched first, so its appId.xml hides the app's own.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, zip.getPath());
    }

    public static void restoreAssets() throws Exception {
        if (savedApkAssets != null) {
            AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
            // Looked up by the saved value's own class, the array that getApkAssets returned; true
            // drops cached lookups.
            AssetManager.class.getMethod("setApkAssets", savedApkAssets.getClass(), boolean.class)
                    .invoke(assets, savedApkAssets, true);
            savedApkAssets = null;
        }
    }
}
