/*
 * Checks the gold screen's account tab, whose ExpandableListView groups the trades by month under
 * income and outgo totals. Both tests open the tab and poll until the list has an adapter, since
 * the trades come from TestServer after the tap. The second test shows the empty view when there
 * are no trades, and that tapping it loads again.
 */
package com.pelmedor.gold.view;

import static com.pelmedor.gold.GoldFlows.fund;
import static com.pelmedor.gold.GoldFlows.openGoldFromMore;
import static com.pelmedor.gold.GoldFlows.signInNew;
import static com.pelmedor.gold.GoldFlows.text;
import static com.pelmedor.gold.GoldFlows.withdraw;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jh.mvp.TestServer;
import com.pelmedor.gold.GoldMainActivity;
import com.pelmedor.gold.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The gold screen's 收支明细 tab: the user's trades by month. */
@RunWith(RobolectricTestRunner.class)
public class GoldAcountViewTest {

    /**
     * Starts the shared TestServer before any test of the class.
     */
    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    @Test
    public void theAccountTabShowsThisMonthsIncomeOutgoAndEachTradeNewestFirst() throws Exception {
        signInNew("trades");
        fund(3);
        GoldMainActivity gold = openGoldFromMore().get();
        // After fund(3) and a 50 withdrawal, this month has one income trade and one outgo trade.
        withdraw(gold, 50);

        gold.findViewById(R.id.gold_main_tab_acount).performClick();
        ExpandableListView list = (ExpandableListView) gold.findViewById(R.id.goldlist);
        // The adapter is set only once the server's trades arrive.
        TestServer.waitUntil(() -> list.getExpandableListAdapter() != null);

        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        View month = adapter.getGroupView(0, true, null, list);
        // The month header is today's date as "yy年MM月".
        assertEquals(new SimpleDateFormat("yy年MM月", Locale.US).format(new Date()), text(month, R.id.tv_parent_date));
        // This month's totals: 300 in and 50 out.
        assertEquals("300", text(month, R.id.tv_parent_out_acount_in));
        assertEquals("50", text(month, R.id.tv_parent_out_acount_out));
        assertEquals(2, adapter.getChildrenCount(0));
        // Child 0 is the later trade, the withdrawal, so the newest trade comes first.
        View withdrawal = adapter.getChildView(0, 0, false, null, list);
        assertEquals("-50", text(withdrawal, R.id.tv_child_acount));
        // An outgo amount is shown in red.
        assertEquals(gold.getResources().getColor(R.color.red),
                ((TextView) withdrawal.findViewById(R.id.tv_child_acount)).getCurrentTextColor());
        // An income amount carries a plus sign.
        assertEquals("+300", text(adapter.getChildView(0, 1, true, null, list), R.id.tv_child_acount));
    }

    @Test
    public void withoutTradesTheTabShowsItsEmptyViewThatLoadsAgainOnATap() throws Exception {
        signInNew("no-trades");
        GoldMainActivity gold = openGoldFromMore().get();

        gold.findViewById(R.id.gold_main_tab_acount).performClick();
        View empty = gold.findViewById(R.id.loadingchongzhiempty);
        // With no trades, the empty view appears once the load returns.
        TestServer.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        fund(1);
        // Funding first and then tapping the empty view reloads, which now finds one month.
        empty.performClick();

        ExpandableListView list = (ExpandableListView) gold.findViewById(R.id.goldlist);
        TestServer.waitUntil(() -> list.getExpandableListAdapter() != null
                && list.getExpandableListAdapter().getGroupCount() == 1);
        // Once there are trades, the empty view is hidden again.
        assertEquals(View.GONE, empty.getVisibility());
    }
}
