/*
 * Checks TradesManager's two server queries, month totals and paged trade details, for users who
 * are funded and who withdraw through the shared GoldFlows helpers. Both helpers turn the
 * manager's callback tasks into blocking calls: the callback stores the list in an
 * AtomicReference, and TestServer.waitUntil polls until it is set.
 */
package com.pelmedor.gold.controller;

import static com.pelmedor.gold.GoldFlows.fund;
import static com.pelmedor.gold.GoldFlows.openGoldFromMore;
import static com.pelmedor.gold.GoldFlows.signInNew;
import static com.pelmedor.gold.GoldFlows.withdraw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jh.mvp.TestServer;
import com.jh.util.GsonUtil;
import com.pelmedor.gold.GoldMainActivity;
import com.pelmedor.gold.dto.TradeDetailDTO;
import com.pelmedor.gold.dto.TradeMonthDetailDTO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/** TradesManager's month list and trade details, run on the gold screen for the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class TradesManagerTest {

    /**
     * Starts the shared TestServer before any test of the class.
     */
    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    /**
     * Asks for count months ending at end; the callback may arrive off the test thread, which the
     * AtomicReference hands over safely; a null result cannot be told apart from no answer yet.
     */
    private static List<TradeMonthDetailDTO> months(TradesManager manager, Date end, int count) {
        AtomicReference<List<TradeMonthDetailDTO>> got = new AtomicReference<>();
        manager.execGetMonthTradesTask(manager.new GetMonthTradesTask(end, count, got::set));
        TestServer.waitUntil(() -> got.get() != null);
        return got.get();
    }

    /**
     * Asks for count trades starting at index among those between from and to, blocking the same
     * way as months.
     */
    private static List<TradeDetailDTO> details(TradesManager manager, Date from, Date to, int index, int count) {
        AtomicReference<List<TradeDetailDTO>> got = new AtomicReference<>();
        manager.execGetTradeDetailTask(manager.new GetTradeDetailTask(from, to, index, count, got::set));
        TestServer.waitUntil(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void theMonthListGivesEachMonthsIncomeAndOutgoEndingWithTheAskedMonth() throws Exception {
        signInNew("months");
        // fund(2) shows as 200 income and withdraw 30 as 30 outgo in the totals below.
        fund(2);
        GoldMainActivity gold = openGoldFromMore().get();
        withdraw(gold, 30);

        // Two months ending now: this month and the one before.
        List<TradeMonthDetailDTO> list = months(TradesManager.getInstance(gold), new Date(), 2);

        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        SimpleDateFormat month = new SimpleDateFormat("yyyy-MM", Locale.US);
        // Newest month first; the month before has no trades, yet it is still listed, with zero
        // totals.
        assertEquals("[{\"Month\":\"" + month.format(new Date()) + "\",\"Income\":200,\"Outgo\":30},"
                + "{\"Month\":\"" + month.format(last.getTime()) + "\",\"Income\":0,\"Outgo\":0}]",
                GsonUtil.toJson(list));
    }

    @Test
    public void tradeDetailsArePagedWithinTheAskedTimes() throws Exception {
        signInNew("details");
        // The window opens a minute before the funds and, at the other line, closes a minute
        // after, so both trades fall inside it.
        Date before = new Date(System.currentTimeMillis() - 60000);
        fund(1);
        fund(2);
        GoldMainActivity gold = openGoldFromMore().get();
        TradesManager manager = TradesManager.getInstance(gold);
        Date after = new Date(System.currentTimeMillis() + 60000);

        // A page of ten holds both trades.
        assertEquals(2, details(manager, before, after, 0, 10).size());
        // Index 1 with count 1 gives just one entry, the one whose Gold is 100.
        List<TradeDetailDTO> second = details(manager, before, after, 1, 1);
        assertEquals(1, second.size());
        assertTrue(GsonUtil.toJson(second).contains("\"Gold\":100"));
        // An hour-long window that ends before either fund holds no trades.
        assertEquals(0, details(manager, new Date(before.getTime() - 3600000), before, 0, 10).size());
    }
}
