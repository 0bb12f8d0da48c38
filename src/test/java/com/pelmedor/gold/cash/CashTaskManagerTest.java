/*
 * Robolectric tests that walk one new user through withdrawal on the gold screen, with every step
 * answered by TestServer. openGoldWith300 must run first in each test: it sets the gold and myGold
 * fields that every other helper reads. The first 提现 tap only asks for certification, which
 * certify completes through the page it opens. The next tap leads to BundBankAccountActivity,
 * where bind adds an account, and a tap after a successful bind leads to AcountSelectActivityNew,
 * where apply submits an amount. Each step waits on a toast, a started activity or a text before
 * the next one relies on the server's state.
 */
package com.pelmedor.gold.cash;

import static com.pelmedor.gold.GoldFlows.fund;
import static com.pelmedor.gold.GoldFlows.openGoldFromMore;
import static com.pelmedor.gold.GoldFlows.signInNew;
import static com.pelmedor.gold.GoldFlows.submitCertification;
import static com.pelmedor.gold.GoldFlows.text;
import static com.pelmedor.gold.GoldFlows.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.jh.mvp.TestServer;
import com.pelmedor.gold.GoldMainActivity;
import com.pelmedor.gold.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Withdrawal from the gold screen: certification, binding, listing and deleting accounts, applying. */
@RunWith(RobolectricTestRunner.class)
public class CashTaskManagerTest {
    /**
     * Gold screen opened from "More"; null until openGoldWith300 has run.
     */
    private GoldMainActivity gold;
    /**
     * First child of gold_main_content, which holds the balance, the freeze line and the 提现 button
     * that the helpers look up.
     */
    private View myGold;

    /**
     * Starts the shared TestServer before any test of the class, since every flow below talks to
     * it.
     */
    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    /** A new user with 300 gold on the gold screen opened from "More". */
    private void openGoldWith300() throws Exception {
        // A fresh user per test keeps certification, bound accounts and trades from leaking
        // between tests.
        signInNew("cash");
        fund(3);
        gold = openGoldFromMore().get();
        // Balance texts and the 提现 button are found inside this child, not on the activity, so
        // later lookups go through myGold.
        myGold = ((ViewGroup) gold.findViewById(R.id.gold_main_content)).getChildAt(0);
        // Blocks until the server's balance is shown; the wait expects 300 after fund(3), and
        // later taps rely on that loaded state.
        waitText(myGold, R.id.tv_user_golds, "300");
    }

    /** Taps 提现 and waits for the screen it starts. */
    private Intent tapWithdraw() {
        // Helper for a user who is already certified; for a user who is not, the tap shows a
        // dialog instead, which is certify's case.
        myGold.findViewById(R.id.bt_tixian).performClick();
        // The screen starts only after the server answers, so this polls; getNextStartedActivity
        // then removes it from the queue, so the next call sees only the next start.
        TestServer.waitUntil(() -> shadowOf(gold).peekNextStartedActivity() != null);
        return shadowOf(gold).getNextStartedActivity();
    }

    /** The certification the first 提现 asks for: its dialog, then the page it opens, filled in. */
    private void certify() throws Exception {
        myGold.findViewById(R.id.bt_tixian).performClick();
        // Waits until the latest dialog is no longer the progress dialog, that is, until the
        // server's reply has replaced it with the certification prompt.
        TestServer.waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Nothing is started yet: an uncertified user's first tap only asks, rather than opening
        // binding.
        assertNull(shadowOf(gold).peekNextStartedActivity());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the browser start that the positive button posts has happened
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(gold).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // submitCertification posts a name and ID number to the page the intent points at; the
        // response must report success, or later taps would keep asking.
        assertTrue(submitCertification(browser.getDataString(), "Tester", "110101199001011234").contains("Certified."));
    }

    /**
     * Returns the binding screen so the caller can check isFinishing: true after a bound account,
     * false after a refusal.
     */
    private BundBankAccountActivity bind(Intent intent, String number) {
        BundBankAccountActivity bind = Robolectric.buildActivity(BundBankAccountActivity.class, intent).setup().get();
        ((EditText) bind.findViewById(R.id.bund_bank_name)).setText("ICBC");
        ((EditText) bind.findViewById(R.id.bund_acnt_number)).setText(number);
        ((EditText) bind.findViewById(R.id.bund_acnt_name)).setText("Tester");
        bind.findViewById(R.id.bund_submit).performClick();
        // The toast is the only sign the server answered, whether the bind worked or not.
        TestServer.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return bind;
    }

    /** Certified, one account bound: the selection screen that the next 提现 opens. */
    private AcountSelectActivityNew withdrawalScreen(String number) throws Exception {
        // Certification must come first, or the next tap would show the dialog instead of starting
        // binding.
        certify();
        Intent bindIntent = tapWithdraw();
        assertEquals(BundBankAccountActivity.class.getName(), bindIntent.getComponent().getClassName());
        // A successful bind finishes the binding screen.
        assertTrue(bind(bindIntent, number).isFinishing());
        // With an account bound, the same button now leads to the selection screen instead.
        Intent select = tapWithdraw();
        assertEquals(AcountSelectActivityNew.class.getName(), select.getComponent().getClassName());
        return Robolectric.buildActivity(AcountSelectActivityNew.class, select).setup().get();
    }

    /**
     * Enters the amount and submits; returns once a toast has appeared.
     */
    private void apply(AcountSelectActivityNew select, String gold) {
        // Clears the toast left by bind, so the wait below ends only on this submission's own
        // toast.
        ShadowToast.reset();
        ((EditText) select.findViewById(R.id.acount_select_gold)).setText(gold);
        select.findViewById(R.id.acount_select_submit).performClick();
        TestServer.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    private static String number() {
        // Makes a number that differs between runs so accounts on the shared server do not
        // collide: with nanoTime 123456789012, the remainder 56789012 plus 100000000 gives
        // 156789012, and the number is "62220000156789012".
        return "62220000" + (System.nanoTime() % 100000000L + 100000000L);
    }

    @Test
    public void aCertifiedUserBindsAnAccountAndAppliesForAWithdrawal() throws Exception {
        openGoldWith300();
        String number = number();

        AcountSelectActivityNew select = withdrawalScreen(number);
        ListView list = (ListView) select.findViewById(R.id.acount_select_list);
        assertEquals(1, list.getAdapter().getCount());
        // A row shows the bank and the number's last four digits; for 62220000156789012 that is
        // "ICBC尾号9012".
        assertEquals("ICBC尾号" + number.substring(number.length() - 4), list.getAdapter().getItem(0));
        apply(select, "120");

        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        // An accepted application closes the selection screen.
        assertTrue(select.isFinishing());
        gold.findViewById(R.id.gold_main_refresh).performClick();
        // After a refresh, the 120 applied for shows as frozen while the balance line still reads
        // 300.
        waitText(myGold, R.id.tv_cash_freeze, "提现冻结:120 金币");
        assertEquals("300", text(myGold, R.id.tv_user_golds));
    }

    @Test
    public void aWithdrawalPastTheBalanceIsRefusedAndFreezesNothing() throws Exception {
        openGoldWith300();
        AcountSelectActivityNew select = withdrawalScreen(number());

        // 301 is one more than the 300 held.
        apply(select, "301");

        assertEquals("not enough gold", ShadowToast.getTextOfLatestToast());
        // A refused application leaves the screen open for another try.
        assertFalse(select.isFinishing());
        gold.findViewById(R.id.gold_main_refresh).performClick();
        // Nothing changes to wait for here, so a fixed pause gives the refresh time to land before
        // the checks.
        TestServer.settle(600);
        // With nothing frozen, the freeze line stays hidden.
        assertEquals(View.GONE, myGold.findViewById(R.id.tv_cash_freeze).getVisibility());
        assertEquals("300", text(myGold, R.id.tv_user_golds));
    }

    @Test
    public void afterDeletingTheOnlyAccountAnApplicationIsRefusedAndWithdrawAsksToBindAgain() throws Exception {
        openGoldWith300();
        AcountSelectActivityNew select = withdrawalScreen(number());
        ListView list = (ListView) select.findViewById(R.id.acount_select_list);

        // Calls the row's long-click listener directly with a null view and row 0, which brings up
        // the delete confirmation.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the looper so the confirmation's click takes effect, then waits for the server's
        // deletion to empty the list.
        shadowOf(Looper.getMainLooper()).idle();
        TestServer.waitUntil(() -> list.getAdapter().getCount() == 0);
        apply(select, "10");

        // The screen still offers the submit button, but the server refuses the account that no
        // longer exists.
        assertEquals("no such account", ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());
        // With no account left, 提现 goes back to binding.
        Intent next = tapWithdraw();
        assertEquals(BundBankAccountActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anAccountNumberOfFewerThanFourDigitsIsNotBound() throws Exception {
        openGoldWith300();
        certify();
        Intent bindIntent = tapWithdraw();

        // "123" has three digits, fewer than the last four that a row shows.
        BundBankAccountActivity bind = bind(bindIntent, "123");

        assertEquals("绑定失败", ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());
        // Nothing was bound, so the next 提现 still leads to binding.
        assertEquals(BundBankAccountActivity.class.getName(), tapWithdraw().getComponent().getClassName());
    }
}
