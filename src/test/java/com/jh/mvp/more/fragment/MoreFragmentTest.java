/*
 * Drives the More tab of the main screen against TestServer. The tests cover clearing the cache,
 * also when the screen is destroyed before the result arrives, each row opening its screen, the
 * sign-in gate and zero coins for a signed-out user, and the balance for a funded user. Each test
 * opens the tab with more() and checks the screens that clicks open through clickOpens.
 */
package com.jh.mvp.more.fragment;

import static com.jh.mvp.more.MoreSteps.clickOpens;
import static com.jh.mvp.more.MoreSteps.more;
import static com.jh.mvp.more.MoreSteps.shows;
import static com.jh.mvp.more.MoreSteps.signIn;
import static com.jh.mvp.more.MoreSteps.startMain;
import static com.jh.mvp.more.MoreSteps.string;
import static com.jh.mvp.more.MoreSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.jh.accountmanager.AccountManagerActivity;
import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.category.db.CategoryDBService;
import com.jh.mvp.common.filetransfer.Constants;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.main.activity.MyDiscoverActivity;
import com.jh.mvp.more.activity.AboutActivity;
import com.jh.mvp.more.activity.DisclaimerActivity;
import com.jh.mvp.more.activity.InformationActivity;
import com.jh.mvp.more.activity.IntroduceActivity;
import com.jh.mvp.more.activity.SettingActivity;
import com.pelmedor.gold.GoldFlows;
import com.pelmedor.gold.GoldMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** "More": its rows open their screens, the sign-in gate, the coins, and clearing the cache. */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    private static int files(File dir) {
        // listFiles gives null for a missing folder, which counts as 0.
        File[] list = dir.listFiles();
        return list == null ? 0 : list.length;
    }

    @Test
    public void clearingTheCacheEmptiesTheCacheFolderAndTheStoredLists() {
        // External storage is marked as mounted before anything writes a cache.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String userId = signIn("cache");
        String top = AppSystem.getInstance().getAppId();
        BBStoryMainActivity main = startMain();
        File pictures = new File(Constants.CACHE_THUMB_PIC);
        CategoryDBService categories = new CategoryDBService(main);
        // The cache must hold pictures and stored categories first, or the checks after clearing
        // would pass with nothing cleared.
        TestServer.waitUntil(() -> files(pictures) > 0 && !categories.getCategorys(userId, top, true).isEmpty());

        more(main);
        main.findViewById(R.id.more_clear_cache).performClick();
        // Clearing asks first, and the positive button confirms.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitUntil(() -> string(R.string.cache_clear_success).equals(ShadowToast.getTextOfLatestToast()));

        // The whole cache folder is removed, not just emptied.
        assertFalse(new File(Constants.CACHE_DIR).exists());
        // The stored category list is waited for rather than asserted at once.
        TestServer.waitUntil(() -> categories.getCategorys(userId, top, true).isEmpty());
    }

    @Test
    public void leavingBeforeTheCacheIsClearedStillShowsTheResult() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signIn("cache-leaver");
        com.jh.mvp.category.Screen.newProcess();
        ActivityController<BBStoryMainActivity> screen = Robolectric.buildActivity(BBStoryMainActivity.class).setup();
        TestServer.settle(400);
        GoldFlows.drainStarted(screen.get());
        more(screen.get());
        screen.get().findViewById(R.id.more_clear_cache).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main screen is destroyed right after confirming, before the clearing can report.
        screen.pause().stop().destroy();

        // The success toast still appears after the screen is gone.
        TestServer.waitUntil(() -> string(R.string.cache_clear_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void eachRowOpensItsScreen() {
        signIn("rows");
        BBStoryMainActivity main = startMain();
        more(main);

        assertTrue(clickOpens(main, main.findViewById(R.id.goto_information)) instanceof InformationActivity);
        assertTrue(clickOpens(main, main.findViewById(R.id.goto_account)) instanceof AccountManagerActivity);
        assertTrue(clickOpens(main, main.findViewById(R.id.goto_setting)) instanceof SettingActivity);
        assertTrue(clickOpens(main, main.findViewById(R.id.more_gold)) instanceof GoldMainActivity);
        AboutActivity about = (AboutActivity) clickOpens(main, main.findViewById(R.id.goto_about));
        // The version row starts with this label.
        assertTrue(text(about, R.id.app_version).startsWith("版本："));

        Activity introduce = clickOpens(about, about.findViewById(R.id.goto_intro_funtion));
        assertTrue(introduce instanceof IntroduceActivity);
        assertTrue(shows(introduce, string(R.string.introduce_text)));
        Activity disclaimer = clickOpens(about, about.findViewById(R.id.goto_nocharge));
        assertTrue(disclaimer instanceof DisclaimerActivity);
        // The disclaimer text fills in after the screen opens, so the test waits for it.
        TestServer.waitUntil(() -> text(disclaimer, R.id.disclaimer_text).startsWith("Disclaimer"));

        // Discover is reached from the bottom bar, not from a More row.
        Activity discover = clickOpens(main, GoldFlows.bottomItem(main, "discover"));
        assertTrue(discover instanceof MyDiscoverActivity);
    }

    @Test
    public void aSignedOutUserIsSentToTheLoginScreenFromTheAccountAndOrderRowsAndSeesNoCoins() {
        // There is no signIn here, so the user is signed out.
        BBStoryMainActivity main = startMain();
        more(main);
        assertFalse(ILoginService.getIntance().isUserLogin());

        assertTrue(clickOpens(main, main.findViewById(R.id.goto_account)) instanceof LoginActivity);
        assertTrue(clickOpens(main, main.findViewById(R.id.my_order)) instanceof LoginActivity);
        // A signed-out user is shown 0 coins.
        assertEquals("0", text(main, R.id.coin));
    }

    @Test
    public void theCoinsShownAreTheBalanceTheServerKeeps() throws Exception {
        signIn("coins");
        // Funds the signed-in user on the server before the screen starts; 200 is the balance
        // expected for it.
        GoldFlows.fund(2);
        BBStoryMainActivity main = startMain();
        more(main);

        // The balance loads asynchronously, so the test waits for it.
        TestServer.waitUntil(() -> "200".equals(text(main, R.id.coin)));
        // Showing the coins opens no other screen, such as login.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
