package com.jh.mvp.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.main.activity.BBStoryMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * CategoryBaseFragment's loading: the stored categories are shown at once, the server is asked only
 * when the cache is stale (at each app start, or when the user pulls the list down), and a second
 * level goes stale with the top level.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryCacheTest {

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    private static String title(String name, int count) {
        return name + "(" + count + ")";
    }

    @Test
    public void storedCategoriesStayUntilTheListIsPulledDown() {
        BBStoryMainActivity main = Screen.startMain();
        int before = ServerSide.categories("").get("Pictures and text");
        Screen.waitForText(main, title("Pictures and text", before));

        ServerSide.publish("Cache story " + System.nanoTime(), "c-text");

        // Back on the main screen without a new start: the stored list, no request.
        BBStoryMainActivity again = (BBStoryMainActivity) Screen.open(
                new Intent(main, BBStoryMainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        TestServer.settle(500);
        assertTrue(Screen.shows(again, title("Pictures and text", before)));

        // Offline, a pull keeps the list and says so.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        Screen.pullDown(again.findViewById(R.id.list_category));
        TestServer.settle(300);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.errcode_network_unavailable),
                ShadowToast.getTextOfLatestToast());
        assertTrue(Screen.shows(again, title("Pictures and text", before)));

        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        Screen.pullDown(again.findViewById(R.id.list_category));
        Screen.waitForText(again, title("Pictures and text", before + 1));
    }

    @Test
    public void secondLevelGoesStaleWithTheTopLevel() {
        BBStoryMainActivity main = Screen.startMain();
        Screen.waitForText(main, "Audio stories");
        int before = ServerSide.categories("c-audio").get("Bedtime");
        int topBefore = ServerSide.categories("").get("Audio stories");
        Screen.tap(main, "Audio stories");
        Intent second = Screen.next(main);
        Screen.waitForText(Screen.open(second), title("Bedtime", before));

        ServerSide.publish("Bedtime cache story " + System.nanoTime(), "c-audio-bed");

        // Opened again: the stored second level.
        Activity again = Screen.open(second);
        TestServer.settle(500);
        assertTrue(Screen.shows(again, title("Bedtime", before)));

        // Once the top level is refreshed, the second level is asked for again.
        Screen.pullDown(main.findViewById(R.id.list_category));
        Screen.waitForText(main, title("Audio stories", topBefore + 1));
        Screen.waitForText(Screen.open(second), title("Bedtime", before + 1));
    }
}
