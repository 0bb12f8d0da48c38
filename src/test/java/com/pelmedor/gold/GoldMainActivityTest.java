/*
 * Checks the gold screen opened from "More". It covers the my-gold tab's balance, today's income
 * and latest-income marquee, the ranking tab, the format for large balances, the signed-out state
 * and recharge. Balances are set with fund, and the tests show each yuan adds 100 gold. The static
 * paid flag in Billing is set back to false in a finally block, so a failing test cannot leave
 * billing paid for the next one.
 */
package com.pelmedor.gold;

import static com.pelmedor.gold.GoldFlows.fund;
import static com.pelmedor.gold.GoldFlows.openGoldFromMore;
import static com.pelmedor.gold.GoldFlows.signInNew;
import static com.pelmedor.gold.GoldFlows.text;
import static com.pelmedor.gold.GoldFlows.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jh.common.login.LoginActivity;
import com.jh.mvp.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.Billing;

/** The gold screen opened from "More": balance, today's income and the summary, the ranking, recharge. */
@RunWith(RobolectricTestRunner.class)
public class GoldMainActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    /** The tab views in the order GoldMainActivity adds them: my gold, ranking, account. */
    static View tab(GoldMainActivity gold, int index) {
        // Tabs are children of gold_main_content by position: 0 is my gold, 1 the ranking.
        return ((ViewGroup) gold.findViewById(R.id.gold_main_content)).getChildAt(index);
    }

    @Test
    public void openedFromMoreShowsTheUsersBalanceTodayIncomeAndLatestIncomes() throws Exception {
        String userId = signInNew("gold-main");
        // 3 yuan becomes 300 gold, which is also today's income because the account is new.
        fund(3);

        GoldMainActivity gold = openGoldFromMore().get();

        View myGold = tab(gold, 0);
        // The balance loads in the background, so the test waits for the text; on timeout the
        // message shows what was displayed.
        waitText(myGold, R.id.tv_user_golds, "300");
        assertEquals("300", text(myGold, R.id.tv_todayincome));
        // The marquee lists each income as the user id, a space and "+300".
        assertTrue(text(myGold, R.id.tv_marquee).contains(userId + " +300"));
        assertEquals(View.GONE, myGold.findViewById(R.id.tv_cash_freeze).getVisibility());
    }

    @Test
    public void theRankingTabShowsTheUsersRankAndTheTotals() throws Exception {
        signInNew("gold-rank");
        fund(1);
        GoldMainActivity gold = openGoldFromMore().get();

        gold.findViewById(R.id.gold_main_tab_rank).performClick();

        View rank = tab(gold, 1);
        assertEquals(View.VISIBLE, rank.getVisibility());
        waitText(rank, R.id.tv_user_golds, "100");
        // The rank follows the label after one or more spaces, as in "我的排名 17"; the actual text is
        // the failure message.
        assertTrue(text(rank, R.id.tv_user_grade), text(rank, R.id.tv_user_grade).matches("我的排名 +\\d+"));
        assertTrue(text(rank, R.id.tv_usernum).startsWith("累计用户数"));
    }

    @Test
    public void aBalanceFromOneHundredThousandOnIsShownInTenThousands() throws Exception {
        signInNew("gold-rich");
        fund(1234);

        GoldMainActivity gold = openGoldFromMore().get();

        // 1234 yuan gives 123400 gold; from 100000 on, the balance shows whole ten-thousands and
        // "万+", so 123400 is shown as "12万+".
        waitText(tab(gold, 0), R.id.tv_user_golds, "12万+");
    }

    @Test
    public void withoutSignInTheScreenAsksForItAndRechargeOpensTheLogin() {
        // No user is signed in here, since signInNew is not called.
        GoldMainActivity gold = openGoldFromMore().get();

        View myGold = tab(gold, 0);
        assertEquals("请登录", text(myGold, R.id.tv_user_name));
        waitText(myGold, R.id.tv_user_golds, "0");
        assertTrue(text(myGold, R.id.tv_marquee).contains("注册账号并登录"));
        myGold.findViewById(R.id.bt_chongzhi).performClick();
        // Signed out, the recharge button starts the login screen with a plain start, not one that
        // waits for a result.
        Intent next = shadowOf(gold).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void rechargeIsRefusedWhileBillingAnswersUnpaidAndRefreshesTheBalanceOncePaid() throws Exception {
        signInNew("gold-recharge");
        GoldMainActivity gold = openGoldFromMore().get();
        View myGold = tab(gold, 0);
        myGold.findViewById(R.id.bt_chongzhi).performClick();
        // Signed in, recharge is started for a result, which the gold screen uses below to
        // refresh.
        ShadowActivity.IntentForResult request = shadowOf(gold).getNextStartedActivityForResult();
        RechargeActivityNew recharge = Robolectric.buildActivity(RechargeActivityNew.class, request.intent)
                .setup().get();

        ((EditText) recharge.findViewById(R.id.recharge_money)).setText("5");
        // Billing starts out unpaid, so this submit is refused.
        recharge.findViewById(R.id.recharge_submit).performClick();
        // The refusal comes back in the background, so the test waits for a toast before reading
        // it.
        TestServer.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("recharge is not available here: nothing was paid", ShadowToast.getTextOfLatestToast());
        // A refused recharge keeps its screen open so it can be tried again.
        assertFalse(recharge.isFinishing());

        Billing.setPaid(true);
        try {
            recharge.findViewById(R.id.recharge_submit).performClick();
            // With billing paid, the recharge screen finishes itself once the charge succeeds.
            TestServer.waitUntil(recharge::isFinishing);
        } finally {
            Billing.setPaid(false);
        }
        // The result is handed to the gold screen by hand, as Robolectric does not deliver it.
        shadowOf(gold).receiveResult(request.intent, shadowOf(recharge).getResultCode(),
                shadowOf(recharge).getResultIntent());
        // 5 yuan becomes 500 gold.
        waitText(myGold, R.id.tv_user_golds, "500");
    }
}
