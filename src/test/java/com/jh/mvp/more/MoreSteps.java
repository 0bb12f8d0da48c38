package com.jh.mvp.more;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.login.ILoginService;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.TestServer;
import com.jh.mvp.common.view.wheel.WheelView;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.pelmedor.gold.GoldFlows;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The steps that the profile, "More", pay and message tests share: what a user does, and the server as another client sees it. */
public final class MoreSteps {
    private MoreSteps() {
    }

    /** Signs a new account in as the login screen does, and waits for the app to have its user from the server. */
    public static String signIn(String prefix) {
        // The nanoTime suffix gives every call a new account.
        return signInAs(prefix + "-" + System.nanoTime());
    }

    /** Signs the account of that name in as the login screen does, and waits for the app to have its user from the server. */
    public static String signInAs(String account) {
        ILoginService.getIntance().login(RuntimeEnvironment.getApplication(), account);
        // The id is read right after login. The wait lasts until the application's user carries
        // that id, so screens opened next see this user and not a previous one.
        String userId = ILoginService.getIntance().getLoginUserId();
        TestServer.waitUntil(() -> BBStoryApplication.getInst().getUserInfo() != null
                && userId.equals(BBStoryApplication.getInst().getUserInfo().getmID()));
        return userId;
    }

    /**
     * The app's start (InitActivity, then the main screen), the main screen's first loads done; the
     * screens it starts by itself (the daily red paper) are left unread.
     */
    public static BBStoryMainActivity startMain() {
        BBStoryMainActivity main = com.jh.mvp.category.Screen.startMain();
        // The main screen's first loads settle before the screens it started are drained.
        TestServer.settle(400);
        GoldFlows.drainStarted(main);
        return main;
    }

    /** "More" in the bottom bar. */
    public static void more(BBStoryMainActivity main) {
        GoldFlows.bottomItem(main, "more").performClick();
        TestServer.settle(100);
    }

    /** Clicks the view and answers the screen it starts, set up as the system would. */
    public static Activity clickOpens(Activity from, View view) {
        view.performClick();
        // A click that starts nothing fails here rather than building some unrelated screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("nothing started by " + view);
        }
        return open(next);
    }

    public static Activity open(Intent intent) {
        try {
            // This builds the activity class named in the intent, with that intent, and takes it
            // through setup. An unknown class name fails the test.
            Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            TestServer.settle(200);
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The first visible text view whose text is or begins the given one. */
    public static TextView find(View root, String text) {
        // A view that is not VISIBLE hides its whole subtree, even children marked visible.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView) {
            String t = ((TextView) root).getText().toString();
            // The text matches exactly or as a first line. "Bed" does not match "Bedtime", but
            // "Title" matches "Title\nmore".
            if (t.equals(text) || t.startsWith(text + "\n")) {
                return (TextView) root;
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    public static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /** The row of a list that shows the text. */
    public static View row(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        // This climbs to the list's direct child. It ends null when the text is not shown or is in
        // no AdapterView.
        while (v != null && !(v.getParent() instanceof AdapterView)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) {
            throw new AssertionError("no row shows " + text);
        }
        return v;
    }

    /** Taps the text: its clickable view, or its row of a list. */
    public static void tap(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("not shown: " + text);
        }
        // This climbs to the nearest view with a click listener. A list row met on the way gets an
        // item click through its list instead.
        while (!v.hasOnClickListeners()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Turns a wheel by whole items as a finger does (upwards for a later item), and lets it settle. */
    public static void turn(WheelView wheel, int items) {
        // The finger starts at y 400 and moves 1 px per event, up for a positive count, until the
        // wheel reports the target. For example, items 30 from item 0 stops at item 30.
        int target = wheel.getCurrentItem() + items;
        long t = SystemClock.uptimeMillis();
        float y = 400;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        int moves = 0;
        while (wheel.getCurrentItem() != target) {
            y += items > 0 ? -1 : 1;
            t += 50;
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
            // This caps the moves at 20000, so a target the wheel cannot reach fails the test
            // instead of looping forever.
            if (++moves > 20000) {
                throw new AssertionError("the wheel stops at " + wheel.getCurrentItem());
            }
        }
        // The finger is lifted only once the target shows, then the wheel is given 500 ms to
        // settle there.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        TestServer.settle(500);
    }

    /** The device on wifi (true) or on a mobile network (false). */
    public static void network(Context context, boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network info is replaced. Its type, wifi or mobile, is what differs.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /** The dialog in front. */
    public static Dialog dialog() {
        Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // A dismissed latest dialog counts as no dialog.
        if (d == null || !d.isShowing()) {
            throw new AssertionError("no dialog shows");
        }
        return d;
    }

    /** The user's record as the server keeps it (GetUserAndAppInfo, asked as another client). */
    public static JsonObject serverUser(String userId) {
        JsonObject arg = new JsonObject();
        arg.addProperty("UserId", userId);
        return call("Pelmedor.AMP.MVP.SV.UserSV.svc/GetUserAndAppInfo", arg).getAsJsonObject("Data");
    }

    public static JsonObject call(String path, JsonObject arg) {
        JsonObject body = new JsonObject();
        // The server reads the argument from under "arg".
        body.add("arg", arg);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AddressConfig.getInstance().getAddress("MVPAddress")
                    + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            // Any connection, HTTP or parse failure fails the test.
            throw new AssertionError(e);
        }
    }

    public static byte[] download(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
