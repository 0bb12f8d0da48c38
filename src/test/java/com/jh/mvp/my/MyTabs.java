package com.jh.mvp.my;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.login.LoginActivity;
import com.jh.menu.JHMenuItem;
import com.jh.mvp.Constants;
import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.ad.InitActivity;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.my.entity.ExtPlayList;
import com.jh.mvp.mystory.activity.MyStoryActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * What the tests of the "My" tab do as a user: sign in through the sign-in screen, start the app
 * from its launcher screen, tap the bottom item "me", tap rows, and read what the screens show.
 * Looks at the stand-in server as a second client would, to check what reached it.
 */
public final class MyTabs {
    private MyTabs() {
    }

    /** A user name not used before in this JVM. */
    public static String newUser(String prefix) {
        // Keeps 8 hex digits of a random UUID, for example "rows-1a2b3c4d". About four billion
        // values make a clash unlikely, though not impossible.
        return prefix + "-" + UUID.randomUUID().toString().substring(0, 8);
    }

    /** The user id that the sign-in stand-in gives the account name. */
    public static String userIdOf(String account) {
        // A name-based UUID, so the same account always gives the same id. Tests can therefore
        // work out the id and set up the server before signing in.
        return UUID.nameUUIDFromBytes(("jh-login:" + account).getBytes()).toString();
    }

    /** Types the name into the sign-in screen and submits it. */
    public static void signIn(String account) {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        submitLogin(c.get(), account);
    }

    public static void submitLogin(Activity login, String account) {
        // The first child under the content frame. Its first EditText is taken as the name field
        // and its first Button as submit, so the order of views matters.
        ViewGroup root = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        find(root, EditText.class).setText(account);
        find(root, Button.class).performClick();
        // Runs the work the click posted before the caller goes on.
        idle();
    }

    /** Runs the launcher screen and follows the screens it opens until the main screen shows. */
    public static BBStoryMainActivity startApp() {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(InitActivity.class).setup();
        // Follows at most 6 screens from the launcher screen; a longer chain fails.
        for (int i = 0; i < 6; i++) {
            final Activity a = c.get();
            if (a instanceof BBStoryMainActivity) {
                return (BBStoryMainActivity) a;
            }
            // A one-slot array lets the lambda hand the intent out. A red paper intent is taken
            // and dropped, and the wait goes on for the next one.
            final Intent[] next = new Intent[1];
            // gold's daily red paper opens over the main screen on a user's first start of a day
            until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null
                    && !next[0].getComponent().getClassName().endsWith(".ShowRedPaperEveryday"));
            // The old screen is torn down before the next is built, so only one screen of the
            // chain is running at a time.
            c.pause().stop().destroy();
            try {
                // The next screen is built with the intent itself, so its extras reach it.
                c = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName())
                        .asSubclass(Activity.class), next[0]).setup();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("the main screen did not show");
    }

    /** Starts the app (signed in as the account, if one is given) and taps the row of the "My" tab. */
    public static MyStoryActivity openRow(String account, String row) {
        if (account != null) {
            signIn(account);
        }
        BBStoryMainActivity main = startApp();
        ListView tab = list(openMyTab(main).getView());
        tab.performItemClick(null, position(tab, row), 0);
        return next(main, MyStoryActivity.class);
    }

    /** The list that the screen shows, once it holds at least that many stories. */
    public static ListView shown(MyStoryActivity screen, final int stories) {
        final ListView lv = list(screen.findViewById(R.id.mystory_content));
        // getCount includes header rows, so they are subtracted and only story rows are counted.
        until(() -> lv.getCount() - lv.getHeaderViewsCount() >= stories);
        // Lays the list out so its rows exist as child views for storyPosition and texts.
        layout(lv);
        return lv;
    }

    /** The story menu's "add to": picks the play list in the dialog and confirms. */
    public static void addTo(ListView stories, String story, String playList) {
        longPress(stories, storyPosition(stories, story));
        latestDialog().findViewById(R.id.story_operate_add).performClick();
        Dialog move = latestDialog();
        ListView lists = (ListView) move.findViewById(R.id.story_move_listview);
        // getChildAt takes an index among the visible rows, so the list position is shifted by the
        // first visible position. The tap lands on the row's description view, not on the row
        // itself.
        lists.getChildAt(storyPosition(lists, playList) - lists.getFirstVisiblePosition())
                .findViewById(R.id.story_move_item_des).performClick();
        move.findViewById(R.id.story_move_ok).performClick();
        idle();
    }

    /** Takes the device off the network or puts it back, as the screens see it. */
    public static void network(boolean on, Context... contexts) {
        for (Context c : contexts) {
            // Both the context and its application context get the same state, since a screen may
            // ask either one for the ConnectivityManager.
            for (Context each : new Context[] {c, c.getApplicationContext()}) {
                ConnectivityManager cm = (ConnectivityManager) each.getSystemService(Context.CONNECTIVITY_SERVICE);
                // On means a connected wifi network. Off means no active network at all.
                shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
            }
        }
    }

    /** Taps the bottom item "me" and waits until its list holds the user's lists. */
    public static Fragment openMyTab(BBStoryMainActivity main) {
        ViewGroup bottom = main.findViewById(R.id.ll);
        for (int i = 0; i < bottom.getChildCount(); i++) {
            Object item = bottom.getChildAt(i).getTag();
            // There is no break, so every bottom item with the id "me" is tapped.
            if (item instanceof JHMenuItem && "me".equals(((JHMenuItem) item).getId())) {
                bottom.getChildAt(i).performClick();
            }
        }
        final Fragment my = main.getSupportFragmentManager().findFragmentByTag(Constants.TAG0_MY);
        // More than 4 rows is taken as the point where the user's lists have arrived.
        until(() -> my.getView() != null && list(my.getView()).getCount() > 4);
        return my;
    }

    public static ListView list(View root) {
        return (ListView) root.findViewById(android.R.id.list);
    }

    /** The names the rows of a list of play lists show, the header row left out. */
    public static List<String> rowNames(ListView lv) {
        List<String> names = new ArrayList<String>();
        // Starts after the header rows. Every other row must hold an ExtPlayList, or the cast
        // fails.
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount(); i++) {
            names.add(((ExtPlayList) lv.getItemAtPosition(i)).getName());
        }
        return names;
    }

    /** The list position (header row counted) of the row that shows the name. */
    public static int position(ListView lv, String name) {
        List<String> names = rowNames(lv);
        int at = names.indexOf(name);
        if (at < 0) {
            throw new AssertionError(name + " is not in " + names);
        }
        // Turns an index among the names back into a list position. With one header row, the name
        // at index 2 is at position 3.
        return at + lv.getHeaderViewsCount();
    }

    /** The list position (header row counted) of the row that shows the story name. */
    public static int storyPosition(ListView lv, String name) {
        layout(lv);
        // Only rows laid out as child views are searched, so a row outside the 1080x3000 area is
        // not found.
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (texts(lv.getChildAt(i)).contains(name)) {
                return lv.getFirstVisiblePosition() + i;
            }
        }
        throw new AssertionError(name + " is not shown: " + texts(lv));
    }

    /** Long-presses the row at the list position, as a finger held on it does. */
    public static void longPress(ListView lv, int position) {
        // Calls the listener directly, with a null view and id 0. A listener that reads its view
        // argument gets null.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, 0);
        idle();
    }

    /** The texts that the visible text views under the view show. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // An invisible or gone view is skipped together with everything under it.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Lays the list out on a screen-sized area, so that its rows exist as views. */
    public static void layout(View v) {
        // Exactly 1080 by 3000 pixels, whatever the list asks for.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 3000);
    }

    /** Starts the screen that the activity asked for last, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Takes the oldest started intent not yet taken, and it has to be for cls.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !cls.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the button of the dialog that shows one of the texts. */
    public static void tap(Dialog dialog, String... texts) {
        // Searches the whole decor view depth-first and taps the first visible button whose text
        // equals any of the texts. Passing several texts lets one call match either of two labels.
        if (!tapText(dialog.getWindow().getDecorView(), texts)) {
            throw new AssertionError("no button " + java.util.Arrays.toString(texts));
        }
        idle();
    }

    private static boolean tapText(View v, String... texts) {
        if (v instanceof Button && v.getVisibility() == View.VISIBLE) {
            for (String t : texts) {
                if (t.contentEquals(((Button) v).getText())) {
                    v.performClick();
                    return true;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tapText(((ViewGroup) v).getChildAt(i), texts)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static <T extends View> T find(View v, Class<T> cls) {
        // Depth-first, with the view itself tried first. Answers null when nothing matches.
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Runs what the main thread has to do now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main thread run, its clock going on faster than real time, while the requests in
     * the background finish, until the condition holds.
     */
    public static void until(Callable<Boolean> condition) {
        // The 60 s limit is wall-clock time.
        long end = System.currentTimeMillis() + 60000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                // Each turn moves the main looper's clock 100 ms while only about 10 ms really
                // pass. Background threads get real time to finish meanwhile.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            // A timeout passes through unchanged, and any other exception from the condition
            // becomes an AssertionError.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets background requests and main-thread work run for a while (for checks that nothing came). */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // On interrupt the flag is set again and settling stops early.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Asks the stand-in server, as the user with that id, the MVP service path with the JSON body;
     * answers the body of its reply.
     */
    public static String server(String userId, String path, String body) {
        try {
            // ensureStarted answers the port that the server listens on.
            URL url = new URL("http://127.0.0.1:" + TestServer.ensureStarted() + "/MVPAddress/" + path);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The user id travels as Base64 of a small JSON object in the ApplicationContext
            // header, not in the body.
            String ctx = "{\"UserId\":\"" + userId + "\"}";
            c.setRequestProperty("ApplicationContext",
                    Base64.getEncoder().encodeToString(ctx.getBytes(StandardCharsets.UTF_8)));
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // HttpURLConnection throws IOException here on an error status, so a refused request
            // fails the test.
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The id that the server gave the user's play list of that name, or null. */
    public static String serverPlayListId(String userId, String name) {
        // The reply holds a "Data" array of objects carrying "Name" and "Id".
        com.google.gson.JsonArray lists = com.google.gson.JsonParser.parseString(serverPlayLists(userId))
                .getAsJsonObject().getAsJsonArray("Data");
        for (com.google.gson.JsonElement e : lists) {
            // The first list with that name wins.
            if (name.equals(e.getAsJsonObject().get("Name").getAsString())) {
                return e.getAsJsonObject().get("Id").getAsString();
            }
        }
        return null;
    }

    /** The stories of the user's play list, as the server answers GetStories. */
    public static String serverPlayListStories(String userId, String playlistId) {
        return server(userId, "Pelmedor.AMP.MVP.SV.PlaylistSV.svc/GetStories",
                "{\"appId\":\"x\",\"playlistId\":\"" + playlistId + "\"}");
    }

    /** The play lists that the server keeps for the user, as GetExtPlaylists answers. */
    public static String serverPlayLists(String userId) {
        return server(userId, "Pelmedor.AMP.MVP.SV.PlaylistSV.svc/GetExtPlaylists", "{\"appId\":\"x\"}");
    }
}
