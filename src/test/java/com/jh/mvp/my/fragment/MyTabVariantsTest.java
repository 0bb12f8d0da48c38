/*
 * Hosts the other "My" tab classes (MyFragment, MyDefaultFragment and MyOneFragment) in the main
 * screen through host. host replaces the content frame under the TAG0_MY tag, as switchContent
 * would, and then waits for rows. Each test signs in a new user and checks the rows the variant
 * builds. It then walks the variant's create-list path through makeList and confirms the result on
 * the server via serverPlayListId and in the rows. appChoosesMyTwoFragment pins that the app
 * itself reaches only MyTwoFragment.
 */
package com.jh.mvp.my.fragment;

import static com.jh.mvp.my.MyTabs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jh.mvp.Constants;
import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.my.util.MyFragmentUtil;
import com.jh.mvp.mystory.activity.MyStoryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The other variants of the "My" tab. The app takes the tab's class from MyFragmentUtil, which
 * answers MyTwoFragment whatever the settings say; the other variants are put into the main screen
 * here the way BBStoryMainActivity.switchContent puts the chosen class there.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTabVariantsTest {

    @BeforeClass
    public static void startServer() {
        TestServer.ensureStarted();
    }

    private static Fragment host(BBStoryMainActivity main, Class<? extends Fragment> variant) {
        FragmentManager fm = main.getSupportFragmentManager();
        final Fragment fragment = Fragment.instantiate(main, variant.getName());
        // commitAllowingStateLoss avoids the exception a plain commit throws once the activity has
        // saved its state; executePendingTransactions then attaches the fragment at once, so
        // getView is not null on the next line.
        fm.beginTransaction().replace(R.id.content_frame, fragment, Constants.TAG0_MY).commitAllowingStateLoss();
        fm.executePendingTransactions();
        // Waits for the list to be filled past two items before any test reads its rows.
        until(() -> list(fragment.getView()).getCount() > 2);
        return fragment;
    }

    /** Types the name into the create dialog that is showing and confirms it. */
    private static void makeList(String name) {
        Dialog create = latestDialog();
        find(create.getWindow().getDecorView(), EditText.class).setText(name);
        tap(create, "确定", "OK");
    }

    @Test
    public void appChoosesMyTwoFragment() {
        assertEquals(MyTwoFragment.class, MyFragmentUtil.getMyFragment());
        // CLASSES and TAGS are parallel arrays, so the class at the TAG0_MY index is the one
        // switchContent would place.
        assertEquals(MyTwoFragment.class, Constants.CLASSES[Arrays.asList(Constants.TAGS).indexOf(Constants.TAG0_MY)]);
    }

    @Test
    public void myFragmentListsAndMakesPlayLists() {
        final String userId = userIdOf(signInNew("v1"));
        BBStoryMainActivity main = startApp();
        final ListView lv = list(host(main, MyFragment.class).getView());
        until(() -> rowNames(lv).size() == 5);
        // Five rows: the four fixed lists and the new-play-list row, which the next tap reaches as
        // the last position.
        assertEquals(Arrays.asList("我讲的故事", "我的收藏", "我的下载", "最近播放", "新建播放列表"), rowNames(lv));

        // Tapping the last row opens the create dialog that makeList fills and confirms.
        lv.performItemClick(null, lv.getCount() - 1, 0);
        makeList("From MyFragment");
        until(() -> serverPlayListId(userId, "From MyFragment") != null && rowNames(lv).contains("From MyFragment"));
    }

    @Test
    public void myDefaultFragmentMakesPlayListsThroughTheSharedDialog() {
        final String userId = userIdOf(signInNew("v2"));
        BBStoryMainActivity main = startApp();
        final ListView lv = list(host(main, MyDefaultFragment.class).getView());
        until(() -> rowNames(lv).size() == 5);

        lv.performItemClick(null, lv.getCount() - 1, 0);
        makeList("From MyDefaultFragment");
        until(() -> serverPlayListId(userId, "From MyDefaultFragment") != null
                && rowNames(lv).contains("From MyDefaultFragment"));
    }

    @Test
    public void myOneFragmentOpensTheItemTapped() {
        signInNew("v3");
        BBStoryMainActivity main = startApp();
        final ListView lv = list(host(main, MyOneFragment.class).getView());
        // MyOneFragment packs two lists into each row, so four items hold the rows checked below.
        until(() -> lv.getCount() == 4);
        layout(lv);
        // getChildAt takes an index among the visible child views, so the adapter position is
        // shifted by getFirstVisiblePosition. Position 1 holds the told-stories and favourites
        // pair, each with a count of "(0)" for a new user.
        View firstRow = lv.getChildAt(1 - lv.getFirstVisiblePosition());
        assertEquals(Arrays.asList("我讲的故事", "(", "0", ")", "我的收藏", "(", "0", ")"), texts(firstRow));

        // The left half opens the told-stories list (myPublish) with its name as typeName; the
        // right half opens favourites (myCollect).
        firstRow.findViewById(R.id.leftll).performClick();
        MyStoryActivity speak = next(main, MyStoryActivity.class);
        assertEquals(MyStoryActivity.MyStoryListType.myPublish.value(), speak.getIntent().getIntExtra("typeId", 0));
        assertEquals("我讲的故事", speak.getIntent().getStringExtra("typeName"));

        firstRow.findViewById(R.id.rightll).performClick();
        MyStoryActivity collect = next(main, MyStoryActivity.class);
        assertEquals(MyStoryActivity.MyStoryListType.myCollect.value(), collect.getIntent().getIntExtra("typeId", 0));

        // The left half at position 3 is the new-list entry, which shows the create dialog rather
        // than a screen.
        lv.getChildAt(3 - lv.getFirstVisiblePosition()).findViewById(R.id.leftll).performClick();
        assertTrue(latestDialog().isShowing());
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("新建列表"));
    }

    private static String signInNew(String prefix) {
        String account = newUser(prefix);
        signIn(account);
        return account;
    }
}
