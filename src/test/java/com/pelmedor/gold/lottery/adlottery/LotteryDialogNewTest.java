/*
 * Drives the ad lottery that the main screen offers and the LotteryDialogNew activity it opens.
 * Before each test, AdLottery is set so the lottery lot-1 runs with the ad ad-lot-1; after each
 * test it is cleared. One test reaches the dialog through a real second start of the main screen,
 * and the others build it directly through showLotteryDialog via dialogFor. The tests check where
 * joining leads (the ad quiz page, or the login when signed out) and that closing it stops the
 * offer for that user.
 */
package com.pelmedor.gold.lottery.adlottery;

import static com.pelmedor.gold.GoldFlows.appTaskInFront;
import static com.pelmedor.gold.GoldFlows.drainStarted;
import static com.pelmedor.gold.GoldFlows.get;
import static com.pelmedor.gold.GoldFlows.signInNew;
import static com.pelmedor.gold.GoldFlows.startMain;
import static com.pelmedor.gold.GoldFlows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.TestServer;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.util.GsonUtil;
import com.jinhe.goldappInterface.bean.GoldLotteryDTO;
import com.pelmedor.gold.BaseWebContentActivity;
import com.pelmedor.gold.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.AdLottery;

/** The ad lottery offered when the main screen starts again on a day whose red paper was shown. */
@RunWith(RobolectricTestRunner.class)
public class LotteryDialogNewTest {

    /**
     * Starts the shared TestServer before any test of the class.
     */
    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    /**
     * Runs before each test, so every test sees lot-1 tied to ad-lot-1.
     */
    @Before
    public void adRuns() {
        // Ads are a stand-in that runs none: the test starts the ad quiz of the seed's lottery.
        AdLottery.run("lot-1", "ad-lot-1");
        appTaskInFront();
    }

    /**
     * Clears the ad for lot-1 so no later test sees it running.
     */
    @After
    public void adEnds() {
        AdLottery.run("lot-1", null);
    }

    /** The dialog as LotteryDialogNew.showLotteryDialog starts it for the seed's lottery. */
    private static LotteryDialogNew dialogFor(BBStoryMainActivity main) {
        // The DTO's item 1 and item 4 and the ad's BizId all name lot-1, so the dialog and the
        // server agree on one lottery.
        GoldLotteryDTO data = new GoldLotteryDTO();
        data.setM_Item1("lot-1");
        data.setM_Item2("Weekly draw");
        data.setM_Item4("lot-1");
        ADLotteryDTO ad = GsonUtil.parseMessage("{\"BizId\":\"lot-1\",\"ADId\":\"ad-lot-1\"}", ADLotteryDTO.class);
        LotteryDialogNew.showLotteryDialog(main, data, "lottery_week.png", ad);
        // showLotteryDialog only starts the activity from main, so the helper builds it from the
        // intent that start queued.
        return Robolectric.buildActivity(LotteryDialogNew.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theLotteryIsOfferedOnTheNextStartAndJoiningOpensItsQuiz() throws Exception {
        signInNew("lottery");
        // Drains what the first start opens, so this day's red paper has been shown before the
        // start below.
        drainStarted(startMain());

        BBStoryMainActivity main = startMain();
        // The offer comes after the server's reply, so the test polls for it.
        TestServer.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent offer = shadowOf(main).getNextStartedActivity();
        assertEquals(LotteryDialogNew.class.getName(), offer.getComponent().getClassName());
        LotteryDialogNew dialog = Robolectric.buildActivity(LotteryDialogNew.class, offer).setup().get();
        // "Weekly draw" is the name the server gives its lottery.
        assertEquals("Weekly draw", text(dialog.getWindow().getDecorView(), R.id.adlottery_name));

        dialog.findViewById(R.id.lottery_join_tv).performClick();

        Intent quiz = shadowOf(dialog).getNextStartedActivity();
        assertEquals(BaseWebContentActivity.class.getName(), quiz.getComponent().getClassName());
        String url = quiz.getStringExtra("url");
        // The quiz page's URL must carry the catechism path and the ad's id.
        assertTrue(url, url.contains("/Advertisement/catechism/index?") && url.contains("ADId=ad-lot-1"));
        // Fetching the URL from the server shows that the page really holds the quiz.
        assertTrue(get(url).contains("Which story app gives gold for listening?"));
        // Joining closes the dialog.
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void aLotteryClosedWithItsReturnButtonIsNotOfferedToThatUserAgain() {
        signInNew("closed");
        BBStoryMainActivity main = startMain();
        drainStarted(main);
        LotteryDialogNew dialog = dialogFor(main);

        dialog.findViewById(R.id.lottery_return_iv).performClick();

        assertTrue(dialog.isFinishing());
        AtomicReference<GoldLotteryDTO> offered = new AtomicReference<>();
        // Runs the lottery lookup directly on a one-thread executor to see whether the server
        // still offers anything to this user.
        GetADLotteryTask task = new GetADLotteryTask(main);
        task.setCallback(offered::set);
        new ConcurrenceExcutor(1).executeTaskIfNotExist(task);
        // A lottery that is not offered gives no callback to wait on, so a fixed pause stands in
        // for the wait.
        TestServer.settle(1500);
        // Still null after the pause: nothing was offered after the return button.
        assertNull(offered.get());
    }

    @Test
    public void joiningWithoutSignInOpensTheLogin() {
        // No sign-in here, so the user is signed out.
        BBStoryMainActivity main = startMain();
        drainStarted(main);
        LotteryDialogNew dialog = dialogFor(main);

        dialog.findViewById(R.id.lottery_join_tv).performClick();

        assertEquals(LoginActivity.class.getName(),
                shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        // The dialog stays open behind the login.
        assertFalse(dialog.isFinishing());
    }
}
