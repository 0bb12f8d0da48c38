/*
 * Builds the app with several layoutType values and checks which category views
 * BBStoryMainActivity then holds, each time requiring every top-level server category to appear.
 * It also checks that the category page's background is the image from the address the server
 * gave, and that the page keeps a ColorDrawable once an empty address is stored. restoreAssets
 * after each test puts the shipped assets back, so a changed layoutType cannot carry over into
 * other tests.
 */
package com.jh.mvp.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.category.util.CategoryStyleManage;
import com.jh.mvp.main.activity.BBStoryMainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * The store's look: the category style that the app's layoutType (assets/appId.xml) picks, and
 * the background that CategoryStyleManage puts behind the category pages.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryStyleTest {

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    @After
    public void shippedAssets() throws Exception {
        // @After runs even when a test fails, so the assets are restored in every case.
        Screen.restoreAssets();
    }

    /** The main screen of the app built with this layoutType, once its categories are shown. */
    private static BBStoryMainActivity mainWithLayoutType(String layoutType) throws Exception {
        // This must run before startMain so that the new activity reads the changed layoutType.
        Screen.buildWithLayoutType(layoutType);
        BBStoryMainActivity main = Screen.startMain();
        // Waiting for a category name makes sure the lists are filled before anything is asserted.
        Screen.waitForText(main, "Video stories");
        return main;
    }

    private static void showsEveryServerCategory(View view) {
        List<String> shown = Screen.texts(view);
        for (String name : ServerSide.categories("").keySet()) {
            boolean found = false;
            for (String text : shown) {
                // Only the name prefix is required here, not the "name(" form used in StartTest.
                found |= text.startsWith(name);
            }
            assertTrue(name + " in " + shown, found);
        }
    }

    @Test
    public void shippedLayoutTypeShowsStyleOne() throws Exception {
        // With the value the test names as shipped, only list_category exists, not the style-three
        // or style-six lists.
        BBStoryMainActivity main = mainWithLayoutType("4");
        assertNotNull(main.findViewById(R.id.list_category));
        assertNull(main.findViewById(R.id.list_category_three));
        assertNull(main.findViewById(R.id.list_category_six));
        showsEveryServerCategory(main.findViewById(R.id.list_category));
    }

    @Test
    public void layoutTypeOneShowsStyleSix() throws Exception {
        BBStoryMainActivity main = mainWithLayoutType("1");
        assertNotNull(main.findViewById(R.id.list_category_six));
        assertNull(main.findViewById(R.id.list_category));
        showsEveryServerCategory(main.findViewById(R.id.list_category_six));
        // Style six also shows the recommended stories.
        Screen.waitForText(main, "The Moon Rabbit");
    }

    @Test
    public void layoutTypeThreeShowsStyleThree() throws Exception {
        BBStoryMainActivity main = mainWithLayoutType("3");
        assertNotNull(main.findViewById(R.id.list_category_three));
        assertNull(main.findViewById(R.id.list_category));
        showsEveryServerCategory(main.findViewById(R.id.list_category_three));
    }

    @Test
    public void layoutTypeTwoShowsStyleFiveWithAPageForEachCategory() throws Exception {
        BBStoryMainActivity main = mainWithLayoutType("2");
        View pages = main.findViewById(R.id.csfl_slideview);
        assertNotNull(pages);
        // In style five the store's search view is absent.
        assertNull(main.findViewById(R.id.story_store_search));
        showsEveryServerCategory(pages);
        // A category with children gets a page of its second level (style seven).
        Screen.tap(main, "Audio stories");
        Screen.waitForText(main, "Bedtime");
        assertNotNull(main.findViewById(R.id.list_category));
    }

    @Test
    public void backgroundIsTheStoredAddressWhenItIsAWebAddress() throws Exception {
        BBStoryMainActivity main = Screen.startMain();
        Screen.waitForText(main, "Audio stories");
        // The address the server gave at the start (an http:// address) is loaded behind the page.
        String address = ServerSide.backgroundAddress();
        assertTrue(address, address.startsWith("http://"));
        // The image is fetched directly so its width can be compared with the bitmap set on the
        // page.
        final Bitmap served = fetch(address);
        Activity second = openAudioStories(main);
        final View page = pageOf(second);
        // The image arrives asynchronously, hence the wait; a matching width shows the page got
        // the served image.
        TestServer.waitUntil(() -> page.getBackground() instanceof BitmapDrawable
                && ((BitmapDrawable) page.getBackground()).getBitmap().getWidth() == served.getWidth());

        // With no address stored the page keeps its own colour.
        CategoryStyleManage.getInstance().putAppLayoutStyle("");
        Activity again = openAudioStories(main);
        // 300 ms give any pending load a chance to replace the colour before the assert.
        TestServer.settle(300);
        assertTrue(pageOf(again).getBackground() instanceof ColorDrawable);
    }

    private static Activity openAudioStories(Activity main) {
        Screen.tap(main, "Audio stories");
        // Screen.next returns the intent the tap started, and Screen.open builds that second
        // activity.
        Activity second = Screen.open(Screen.next(main));
        Screen.waitForText(second, "Bedtime");
        return second;
    }

    /** The root of the category page (the list's parent). */
    private static View pageOf(Activity activity) {
        // The background is checked on the list's parent, the root of the category page.
        return (View) activity.findViewById(R.id.list_category).getParent();
    }

    private static Bitmap fetch(String url) throws Exception {
        // try-with-resources closes the stream once the bitmap is decoded.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
