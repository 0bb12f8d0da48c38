/*
 * Drives the pay flow through the app's own screens: payer signs a user in and sets a pay password
 * at the server, pictureStories opens the story list, play brings up the price dialog, buy reaches
 * ChargeActivity, and confirm enters the password and waits for a toast or for the screen to
 * finish. Each test then reads the server back through coins and chargedStories, so it checks both
 * what the screen shows and what the server recorded. In the first test the same charge fails
 * before GoldFlows.fund(1) and passes after it. The wrong-password test reads back 100 coins for a
 * funded user.
 */
package com.jh.mvp.pay.activity;

import static com.jh.mvp.more.MoreSteps.clickOpens;
import static com.jh.mvp.more.MoreSteps.dialog;
import static com.jh.mvp.more.MoreSteps.more;
import static com.jh.mvp.more.MoreSteps.open;
import static com.jh.mvp.more.MoreSteps.row;
import static com.jh.mvp.more.MoreSteps.shows;
import static com.jh.mvp.more.MoreSteps.signIn;
import static com.jh.mvp.more.MoreSteps.startMain;
import static com.jh.mvp.more.MoreSteps.string;
import static com.jh.mvp.more.MoreSteps.tap;
import static com.jh.mvp.more.MoreSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.more.MoreSteps;
import com.jh.mvp.my.MyTabs;
import com.jh.mvp.mystory.activity.MyStoryActivity;
import com.jh.mvp.pay.control.PayManager;
import com.jh.mvp.play.activity.AudioPlayActivity;
import com.jh.mvp.play.activity.ImageTextShowActivity;
import com.pelmedor.gold.GoldFlows;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.Billing;

/**
 * Paying for a story from the story lists: the price asked, the charge at the server with the pay
 * password and the coins, and the story opening only once the charge is recorded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ChargeActivityTest {
    /**
     * The paid story these tests buy, named as its row shows it. KITE_ID is its server id, used
     * where the app is asked whether it was bought.
     */
    private static final String KITE = "The Painted Kite";
    private static final String KITE_ID = "s-t4";
    /**
     * Set as each payer's pay password at the server. A confirm with any other value is expected
     * to fail.
     */
    private static final String PASSWORD = "2468";

    @BeforeClass
    public static void server() {
        // Started once for the class; every helper that reads coins or charges talks to this
        // server.
        TestServer.ensureStarted();
    }

    /** A signed-in user with a pay password, and the main screen. */
    private static BBStoryMainActivity payer(String prefix) {
        // signIn returns the new user's id, which Billing needs in order to attach the pay
        // password before the main screen starts.
        String userId = signIn(prefix);
        Billing.setPayPassword(userId, PASSWORD);
        return startMain();
    }

    /** The category "Pictures and text" from the store, its list loaded. */
    private static Activity pictureStories(BBStoryMainActivity main) {
        tap(main, "Pictures and text");
        // The tap only records the started intent; open builds the list screen from it.
        Activity list = open(shadowOf(main).getNextStartedActivity());
        // Waits for the list to load, since play needs the row for KITE.
        TestServer.waitUntil(() -> shows(list, KITE));
        return list;
    }

    /** The play button of the story's row in a list. */
    private static void play(Activity list, String story) {
        row(list, story).findViewById(R.id.start_play).performClick();
        // Lets the app settle after the tap so the price dialog or the next screen is in place
        // before the caller checks.
        TestServer.settle(100);
    }

    /**
     * Presses buy on the latest dialog, the price question, and opens the screen it started from
     * the given screen. The cast fails the test if that screen is not a ChargeActivity.
     */
    private static ChargeActivity buy(Activity from) {
        Dialog ask = dialog();
        ask.findViewById(R.id.btn_buy).performClick();
        return (ChargeActivity) open(shadowOf(from).getNextStartedActivity());
    }

    private static void confirm(ChargeActivity charge, String password) {
        // Clears earlier toasts so the wait below cannot be met by the message from a previous
        // confirm.
        ShadowToast.reset();
        ((EditText) charge.findViewById(R.id.et_story_password)).setText(password);
        charge.findViewById(R.id.btn_story_confirm).performClick();
        // Either outcome ends the wait: a refused charge shows a toast and keeps the screen, and a
        // passed one finishes it.
        TestServer.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null || charge.isFinishing());
    }

    private static long coins(String userId) {
        // Read from the server's user record, not from the app, so it shows what the charge
        // actually took.
        return MoreSteps.serverUser(userId).get("Coin").getAsLong();
    }

    private static int chargedStories(String userId) {
        JsonObject arg = new JsonObject();
        arg.addProperty("CurUserId", userId);
        // Counts the story ids the server has recorded as charged for the user: 0 before any
        // charge, 1 after one.
        return MoreSteps.call("Pelmedor.AMP.MVP.SV.StorySV.svc/GetAllChargedStoryIdList", arg)
                .getAsJsonObject("Data").getAsJsonArray("StoryIdList").size();
    }

    /**
     * Depth-first search for the first WebView under the view, returning null when there is none.
     */
    private static WebView web(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView w = web(((ViewGroup) view).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void aPaidStoryIsRefusedWhileUnpaidAndOpensAfterAChargeTheTestRecords() throws Exception {
        BBStoryMainActivity main = payer("pay");
        String userId = ILoginService.getIntance().getLoginUserId();
        Activity list = pictureStories(main);

        play(list, KITE);
        // The price question comes first, and buying from it is the only way to the charge screen
        // here.
        assertEquals("收听这个故事需要支付0.08元，是否购买？", text(dialog().getWindow().getDecorView(), R.id.tv_price));
        ChargeActivity charge = buy(list);
        assertEquals(KITE, text(charge, R.id.tv_story_name));
        assertEquals("需要80个金币", text(charge, R.id.tv_story_gold));
        // Before any funding the right password still gets the fail toast, the charge screen stays
        // open and the server records no charge.
        confirm(charge, PASSWORD);
        assertEquals(string(R.string.str_buy_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(charge.isFinishing());
        assertEquals(0, chargedStories(userId));
        // Playing again is still refused: the dialog shows and no story screen starts.
        play(list, KITE);
        dialog();
        assertNull(shadowOf(list).getNextStartedActivity());

        // After funding, the same charge screen and password pass: the user's 100 coins less the
        // 80 asked leave 20.
        GoldFlows.fund(1);
        confirm(charge, PASSWORD);
        assertTrue(charge.isFinishing());
        assertEquals(1, chargedStories(userId));
        assertEquals(20, coins(userId));
        // After a passed charge the app goes to MyStoryActivity, where the bought story opens and
        // its text is loaded into a web view.
        Activity mine = open(shadowOf(charge).getNextStartedActivity());
        assertTrue(mine instanceof MyStoryActivity);
        TestServer.waitUntil(() -> shows(mine, KITE));
        tap(mine, KITE);
        Activity story = open(shadowOf(mine).getNextStartedActivity());
        assertTrue(story instanceof ImageTextShowActivity);
        assertTrue(shadowOf(web(story.getWindow().getDecorView())).getLastLoadDataWithBaseURL().data
                .contains("The kite flies over the painted hills."));
    }

    @Test
    public void aUserSigningInAfterAnotherBoughtTheStoryIsAskedToPay() throws Exception {
        BBStoryMainActivity main = payer("first");
        GoldFlows.fund(1);
        Activity list = pictureStories(main);
        play(list, KITE);
        ChargeActivity charge = buy(list);
        confirm(charge, PASSWORD);
        assertTrue(charge.isFinishing());
        // A passed charge leads to MyStoryActivity, checked here by class name only.
        assertEquals(MyStoryActivity.class.getName(),
                shadowOf(charge).getNextStartedActivity().getComponent().getClassName());

        // another account signs in on the same phone and, once the app has its purchases, taps the story in the open list
        signIn("second");
        // Waits until the app no longer treats KITE_ID as bought, which shows the second user's
        // purchases have replaced the first's.
        TestServer.waitUntil(() -> !PayManager.getInstance().hasOperateAuthor(null, KITE_ID));
        play(list, KITE);
        assertEquals("收听这个故事需要支付0.08元，是否购买？", text(dialog().getWindow().getDecorView(), R.id.tv_price));
        // The second user is asked the price, and no story screen opens from the list.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /** The next screen a tap in the main screen's newest stories starts, with no price asked. */
    private static Intent opensUnasked(BBStoryMainActivity main, String story) {
        tap(main, story);
        TestServer.settle(100);
        // Fails the test if a price dialog is showing after the tap.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        Intent next = shadowOf(main).getNextStartedActivity();
        // When the main screen started nothing itself, the start may have gone through the
        // application, so that record is read too. The result is null if neither started a screen.
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void aChapterPastTheFreeOnesAsksForTheWholeSpecialWhoseChargeOpensEveryChapter() throws Exception {
        // The special's chapters are listed on the main screen itself, so no list screen is
        // opened.
        BBStoryMainActivity main = payer("special");
        String userId = ILoginService.getIntance().getLoginUserId();
        GoldFlows.fund(1);
        TestServer.waitUntil(() -> shows(main, "Special, chapter one"));

        // Chapter one opens the player with no price asked.
        assertEquals(AudioPlayActivity.class.getName(),
                opensUnasked(main, "Special, chapter one").getComponent().getClassName());
        tap(main, "Special, chapter three");
        TestServer.settle(100);
        // Chapter three asks the price of the whole special: 100 coins, all of a funded user's
        // 100.
        assertEquals("收听这个专辑需要支付0.1元，是否购买？", text(dialog().getWindow().getDecorView(), R.id.tv_price));
        ChargeActivity charge = buy(main);
        assertEquals("需要100个金币", text(charge, R.id.tv_story_gold));
        confirm(charge, PASSWORD);

        // The charge passes and leaves 0 coins. The next screen is the list of bought specials,
        // named by the typeName extra.
        assertEquals(string(R.string.str_buy_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, coins(userId));
        assertEquals(string(R.string.my_apecial), shadowOf(charge).getNextStartedActivity().getStringExtra("typeName"));
        // Chapter two, never tapped before, now opens unasked because the charge covered the whole
        // special.
        assertEquals(AudioPlayActivity.class.getName(),
                opensUnasked(main, "Special, chapter two").getComponent().getClassName());
    }

    @Test
    public void aWrongOrEmptyPayPasswordTakesNoCoinsAndLeavesTheStoryShut() throws Exception {
        BBStoryMainActivity main = payer("password");
        String userId = ILoginService.getIntance().getLoginUserId();
        GoldFlows.fund(1);
        Activity list = pictureStories(main);
        play(list, KITE);
        ChargeActivity charge = buy(list);

        // An empty password is met with the password prompt, and a wrong one with the fail toast.
        confirm(charge, "");
        assertEquals(string(R.string.str_buy_password_prompt), ShadowToast.getTextOfLatestToast());
        confirm(charge, "1357");
        assertEquals(string(R.string.str_buy_fail), ShadowToast.getTextOfLatestToast());

        // Neither try takes coins or records a charge: the funded 100 coins stay, and the story
        // still asks its price.
        assertFalse(charge.isFinishing());
        assertEquals(100, coins(userId));
        assertEquals(0, chargedStories(userId));
        play(list, KITE);
        dialog();
    }

    @Test
    public void aChargeRecordedAtTheServerOpensAfterSignInAndASignedOutUserIsSentToSignIn() {
        // No one is signed in, so the paid chapter sends the user to LoginActivity instead of the
        // price question.
        BBStoryMainActivity anonymous = startMain();
        TestServer.waitUntil(() -> shows(anonymous, "Special, chapter three"));
        tap(anonymous, "Special, chapter three");
        TestServer.settle(100);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(anonymous).getNextStartedActivity().getComponent().getClassName());

        // The buyer bought the special on another device: the test's own grant.
        Billing.addCharge(MyTabs.userIdOf("buyer"), "category", "c-paid");
        // The charge is granted at the server before sign-in, so the app can learn of it only from
        // the server once the buyer signs in.
        MoreSteps.signInAs("buyer");
        BBStoryMainActivity main = startMain();
        TestServer.waitUntil(() -> shows(main, "Special, chapter three"));
        // The chapter the anonymous user was refused now opens unasked for the buyer.
        assertEquals(ImageTextShowActivity.class.getName(),
                opensUnasked(main, "Special, chapter three").getComponent().getClassName());
    }
}
