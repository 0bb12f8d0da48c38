/*
 * Robolectric tests of the gallery picker used for a post. The first test opens the picker from
 * the feed's picture button, checks two of three pictures, sends, and passes the picker's result
 * back to the feed, whose button then shows the count. The second opens the picker directly with
 * one picture allowed, selects through the full-size preview, and shows that a second selection is
 * refused and that sending from the preview finishes the picker. The main looper is idled after
 * preview taps so the picker's selection is up to date before it is read.
 */
package com.jh.square.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.jh.mvp.TestServer;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.square.R;
import com.jh.square.SquareScreens;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Picking pictures of the phone's gallery for a post. */
@RunWith(RobolectricTestRunner.class)
public class SelectPicShowImageActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    @Before
    public void newProcess() {
        SquareScreens.newProcess();
    }

    @Test
    public void checkedPicturesJoinThePost() throws Exception {
        // Three small 64 by 48 pictures, one for each grid cell.
        String[] photos = SquareScreens.gallery(64, 48, 64, 48, 64, 48);
        BBStoryMainActivity main = SquareScreens.startMain(SquareScreens.uniqueName("picker")).get();
        NoticeActivity feed = SquareScreens.openSquare(main);
        feed.findViewById(R.id.squ_publish_picture).performClick();
        Intent asked = shadowOf(feed).getNextStartedActivity();
        // Runs the very intent the feed asked for, so the picker gets the feed's own settings.
        SelectPicShowImageActivity picker = (SelectPicShowImageActivity) SquareScreens.open(asked);
        GridView grid = (GridView) picker.findViewById(R.id.child_grid);
        assertEquals(3, grid.getAdapter().getCount());

        grid.getChildAt(0).findViewById(R.id.child_checkbox).performClick();
        grid.getChildAt(2).findViewById(R.id.child_checkbox).performClick();
        TextView send = (TextView) picker.findViewById(R.id.menu_btn_send);
        // The label counts the two checked pictures against the limit of 9 the picker gets from
        // the feed.
        assertEquals(picker.getString(R.string.square_str_ok) + "(2/9)", send.getText().toString());
        send.performClick();

        assertTrue(picker.isFinishing());
        ArrayList<String> paths = shadowOf(picker).getResultIntent().getStringArrayListExtra("path");
        // The result lists the checked paths in grid order, positions 0 and 2.
        assertEquals(Arrays.asList(photos[0], photos[2]), paths);
        // The picker's result is handed back to the feed as if the system had returned it.
        shadowOf(feed).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(feed.getString(R.string.square_str_picture) + "(2)",
                ((TextView) feed.findViewById(R.id.squ_publish_picture)).getText().toString());
    }

    @Test
    public void previewSelectsForThePickerUpToItsLimit() throws Exception {
        String[] photos = SquareScreens.gallery(64, 48, 64, 48);
        // Picture paths go under "data" and the limit under "MAX_SELECT"; a limit of 1 makes the
        // second check below fail.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SelectPicShowImageActivity.class)
                .putStringArrayListExtra("data", new ArrayList<String>(Arrays.asList(photos)))
                .putExtra("folderName", "album").putExtra("MAX_SELECT", 1);
        SelectPicShowImageActivity picker = (SelectPicShowImageActivity) SquareScreens.open(intent);
        GridView grid = (GridView) picker.findViewById(R.id.child_grid);

        // Tapping the image rather than its checkbox opens the preview at that picture, position
        // 1.
        grid.getChildAt(1).findViewById(R.id.child_image).performClick();
        PublishImgShowActivity preview = SquareScreens.follow(picker);
        preview.findViewById(R.id.squ_img_check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getSelectItems holds grid positions, so [1] is the second picture.
        assertEquals(Arrays.asList(1), picker.getSelectItems());

        ((android.support.v4.view.ViewPager) preview.findViewById(R.id.squ_img_pager)).setCurrentItem(0);
        // With one already selected and a limit of 1, checking position 0 leaves the selection as
        // it was and shows a toast.
        preview.findViewById(R.id.squ_img_check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1), picker.getSelectItems());
        assertEquals(preview.getString(R.string.square_str_max_num_nine),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // Sending from the preview finishes the picker with only the selected path as its result.
        preview.findViewById(R.id.menu_btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isFinishing());
        assertEquals(Arrays.asList(photos[1]), shadowOf(picker).getResultIntent().getStringArrayListExtra("path"));
    }
}
