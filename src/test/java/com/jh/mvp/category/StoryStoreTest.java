/*
 * Walks the story store from the main screen against the test server and checks what it shows
 * against what the server returns through ServerSide. Each test starts the app anew with
 * Screen.startMain and waits for a category name. It then taps texts and follows the intents the
 * screens start, opening each with Screen.open. Expected category names and counts are read from
 * the server. Story titles, passwords and category ids such as c-video are written into the tests.
 */
package com.jh.mvp.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.category.activity.BigPhotoActivity;
import com.jh.mvp.category.activity.SecondCategoryActivity;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.play.activity.AudioPlayActivity;
import com.jh.mvp.story.activity.CategoryStoryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The story store from the main screen: the categories, the carousel, a second level, a category's
 * stories and their pictures, the locked category.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryStoreTest {

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    @Test
    public void storeListsServerCategoriesAndOpensTheStoriesOfOne() throws Exception {
        BBStoryMainActivity main = Screen.startMain();
        Screen.waitForText(main, "Video stories");

        List<String> shown = Screen.texts(main.getWindow().getDecorView());
        Map<String, Integer> held = ServerSide.categories("");
        // An empty answer would let the loop below pass without checking anything.
        assertFalse(held.isEmpty());
        for (Map.Entry<String, Integer> c : held.entrySet()) {
            // The count goes on the name's line, or below it when the name is long for its cell.
            String title = c.getKey() + "(" + c.getValue() + ")";
            // Screen.texts turns line breaks into spaces, so a count wrapped as "Video
            // stories\n(2)" is read as "Video stories (2)", which is the second form accepted.
            assertTrue(title + " in " + shown,
                    shown.contains(title) || shown.contains(c.getKey() + " (" + c.getValue() + ")"));
        }

        Screen.tap(main, "Video stories");
        Intent intent = Screen.next(main);
        assertEquals(CategoryStoryActivity.class.getName(), intent.getComponent().getClassName());
        // The tapped cell passes its category id to the story list.
        assertEquals("c-video", intent.getStringExtra("categoryId"));
        Activity stories = Screen.open(intent);
        Screen.waitForText(stories, "Counting Ducks");
        List<String> listed = Screen.texts(stories.getWindow().getDecorView());
        assertTrue(listed.contains("Video stories"));
        assertTrue(listed.contains("Counting Ducks, part two"));
        // A story from another category must be absent, so the list is filtered by category.
        assertFalse(listed.contains("The Moon Rabbit"));

        // On wifi, the story's picture opens large.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The large picture is opened only on wifi, so the active network is replaced with a
        // connected wifi one before the tap.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        View row = rowOf(stories, "Counting Ducks, part two");
        row.findViewById(R.id.picture).performClick();
        Intent big = Screen.next(stories);
        assertEquals(BigPhotoActivity.class.getName(), big.getComponent().getClassName());
        Activity photo = Screen.open(big);
        final ImageView picture = (ImageView) photo.findViewById(R.id.photo);
        // The expected picture is fetched straight from the file service through the same address
        // helper.
        final Bitmap served = served(big.getStringExtra("key_url"));
        // Waits until the view holds a bitmap as wide as the served one. Any other drawable, or
        // none yet, keeps the wait going.
        TestServer.waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == served.getWidth());
    }

    @Test
    public void carouselShowsTheRecommendedStoriesAndPlaysOne() {
        BBStoryMainActivity main = Screen.startMain();
        List<String> recommended = ServerSide.recommended();
        final ViewPager carousel = (ViewPager) main.findViewById(R.id.carousel_viewpager);
        // The carousel fills asynchronously, so titles are read only once it has one page per
        // recommended story.
        TestServer.waitUntil(() -> carousel.getAdapter().getCount() == recommended.size());
        TextView title = (TextView) main.findViewById(R.id.carousel_recommend_title);
        Set<String> titles = new HashSet<String>();
        int rabbit = -1;
        for (int i = 0; i < recommended.size(); i++) {
            // Jumping without animation makes each page current in turn, and the shared title view
            // is read after each jump.
            carousel.setCurrentItem(i, false);
            titles.add(title.getText().toString());
            if (title.getText().toString().equals("The Moon Rabbit")) {
                rabbit = i;
            }
        }
        // Compared as sets, so page order and repeated titles are not checked.
        assertEquals(new HashSet<String>(recommended), titles);

        // The Moon Rabbit is an audio story: its picture opens the player.
        carousel.setCurrentItem(rabbit, false);
        // Only pages the ViewPager has built are its children. Each photo is tagged with its page
        // index, and the one tagged with the rabbit's index is clicked.
        for (int i = 0; i < carousel.getChildCount(); i++) {
            View photo = carousel.getChildAt(i).findViewById(R.id.view_photo);
            if (Integer.valueOf(rabbit).equals(photo.getTag())) {
                photo.performClick();
            }
        }
        Intent play = Screen.next(main);
        assertEquals(AudioPlayActivity.class.getName(), play.getComponent().getClassName());
    }

    @Test
    public void categoryWithChildrenOpensItsSecondLevel() {
        BBStoryMainActivity main = Screen.startMain();
        Screen.waitForText(main, "Audio stories");

        // Audio stories has child categories, so tapping it starts the second-level screen instead
        // of a story list.
        Screen.tap(main, "Audio stories");
        Intent intent = Screen.next(main);
        assertEquals(SecondCategoryActivity.class.getName(), intent.getComponent().getClassName());
        Activity second = Screen.open(intent);
        Screen.waitForText(second, "Bedtime");
        List<String> shown = Screen.texts(second.getWindow().getDecorView());
        assertTrue(shown.contains("Audio stories"));
        // Each child of c-audio must appear as name(count), with no space.
        for (Map.Entry<String, Integer> c : ServerSide.categories("c-audio").entrySet()) {
            assertTrue(c.getKey() + " in " + shown, shown.contains(c.getKey() + "(" + c.getValue() + ")"));
        }

        Screen.tap(second, "Bedtime");
        Intent storiesIntent = Screen.next(second);
        assertEquals("c-audio-bed", storiesIntent.getStringExtra("categoryId"));
        // The story list of a child category also receives its parent's id.
        assertEquals("c-audio", storiesIntent.getStringExtra("parentCategoryId"));
        Activity stories = Screen.open(storiesIntent);
        Screen.waitForText(stories, "The Moon Rabbit");
        assertTrue(Screen.shows(stories, "Little Dragon Goes to Sleep"));
        assertFalse(Screen.shows(stories, "The Clever Fox"));
    }

    @Test
    public void lockedCategoryOpensOnlyWithItsPassword() {
        BBStoryMainActivity main = Screen.startMain();
        Screen.waitForText(main, "Secret corner");
        ImageView lock = lockOf(main, "Secret corner");
        // A locked category shows its lock mark enabled. After the right password the mark becomes
        // disabled, which the test treats as unlocked.
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertTrue(lock.isEnabled());

        Screen.tap(main, "Secret corner");
        // A wrong password closes the dialog with an error toast, starts nothing and leaves the
        // lock enabled.
        enterPassword("0000");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.input_error_password),
                ShadowToast.getTextOfLatestToast());
        assertNull(Screen.next(main));
        assertTrue(lockOf(main, "Secret corner").isEnabled());

        Screen.tap(main, "Secret corner");
        enterPassword("1234");
        Intent intent = Screen.next(main);
        assertEquals(CategoryStoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("c-secret", intent.getStringExtra("categoryId"));
        Activity stories = Screen.open(intent);
        Screen.waitForText(stories, "The Hidden Treasure");

        // Open now: shown unlocked, and opened again without a password.
        assertFalse(lockOf(main, "Secret corner").isEnabled());
        // Keeps the last password dialog. After the next tap the latest dialog must still be this
        // object, so no new password was asked before the list opened.
        Dialog asked = ShadowDialog.getLatestDialog();
        Screen.tap(main, "Secret corner");
        assertEquals(asked, ShadowDialog.getLatestDialog());
        assertEquals("c-secret", Screen.next(main).getStringExtra("categoryId"));
    }

    /** The picture as the server's file service hands it out. */
    private static Bitmap served(String url) throws Exception {
        // Reads and decodes the file on the test thread, only so its width can be compared.
        try (InputStream in = new URL(UrlHelpers.getOriginalFileUrl(url, FileServicerType.mvpPic)).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Precondition: a tap has just shown the password dialog. On OK the dialog must close, whether
     * the password was right or wrong.
     */
    private static void enterPassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_dialog_password)).setText(password);
        dialog.findViewById(R.id.dialog_btn_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    /** The lock mark beside a category of the first style's rows (left or right cell). */
    private static ImageView lockOf(Activity main, String name) {
        // Rows are built fresh with getView, so they reflect the adapter's current data. Rows
        // without a left cell are skipped. Fails if no row holds the name.
        android.widget.ListView list = ((com.jh.mvp.common.view.refreshable.RefreshableListView) main
                .findViewById(R.id.list_category)).getRefreshableView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.category_item_left) == null) {
                continue;
            }
            if (Screen.find(row.findViewById(R.id.category_item_left), name) != null) {
                return (ImageView) row.findViewById(R.id.lock_unlock_status_left);
            }
            if (Screen.find(row.findViewById(R.id.category_item_right), name) != null) {
                return (ImageView) row.findViewById(R.id.lock_unlock_status_right);
            }
        }
        throw new AssertionError("no category " + name);
    }

    private static View rowOf(Activity activity, String title) {
        View text = Screen.find(activity.getWindow().getDecorView(), title);
        // Climbs from the title's text view to the ancestor whose parent is the list, which is the
        // row. The title must be visible for Screen.find to return it.
        for (View v = text; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof android.widget.AdapterView) {
                return v;
            }
        }
        throw new AssertionError("no row for " + title);
    }
}
