package com.pelmedor.gold;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jh.common.login.ILoginService;
import com.jh.menu.JHMenuItem;
import com.jh.mvp.TestServer;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.pelmedor.gold.cash.AccountDTO;
import com.pelmedor.gold.cash.AddAccountDTO;
import com.pelmedor.gold.cash.ApplyWithdrawDTO;
import com.pelmedor.gold.cash.CashTaskManager;
import com.pelmedor.gold.service.GoldService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Billing;

/** The steps the gold tests share: signing in, opening the gold screen as a user does, and the server side. */
public final class GoldFlows {
    /**
     * Shared by all calls, so two names made in the same nanosecond still differ.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    private GoldFlows() {
    }

    /** Signs a new account in through the sign-in stand-in, as LoginActivity does; answers its user id. */
    public static String signInNew(String prefix) {
        // E.g. prefix "web" gives "web-123456789-1".
        String name = prefix + "-" + System.nanoTime() + "-" + SEQ.incrementAndGet();
        ILoginService.getIntance().login(RuntimeEnvironment.getApplication(), name);
        return ILoginService.getIntance().getLoginUserId();
    }

    /** The app's main screen, as the launcher path ends; the screens it starts by itself are left unread. */
    public static BBStoryMainActivity startMain() {
        // setup() runs create, start and resume.
        return Robolectric.buildActivity(BBStoryMainActivity.class).setup().get();
    }

    /** Drops what the activity started so far (the main screen starts the daily red paper by itself). */
    public static void drainStarted(Activity activity) {
        // Each call removes one started intent, so after this the next one read is the one a
        // test's own tap starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** "More" in the bottom bar, then the gold entry: the gold screen as it is started, loaded. */
    public static ActivityController<GoldMainActivity> openGoldFromMore() {
        BBStoryMainActivity main = startMain();
        drainStarted(main);
        bottomItem(main, "more").performClick();
        // Lets the "more" page show before its gold entry is looked up.
        TestServer.settle(100);
        main.findViewById(com.jh.mvp.R.id.more_gold).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<GoldMainActivity> gold = Robolectric.buildActivity(GoldMainActivity.class, intent).setup();
        // Gives the gold screen time to load before it is handed back.
        TestServer.settle(300);
        return gold;
    }

    /**
     * The bottom bar child whose tag is a JHMenuItem with this id; fails when there is none.
     */
    public static View bottomItem(Activity main, String id) {
        ViewGroup bar = (ViewGroup) main.findViewById(com.jh.mvp.R.id.ll);
        for (int i = 0; i < bar.getChildCount(); i++) {
            Object tag = bar.getChildAt(i).getTag();
            if (tag instanceof JHMenuItem && ((JHMenuItem) tag).getId().equals(id)) {
                return bar.getChildAt(i);
            }
        }
        throw new AssertionError("no bottom item " + id);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits (running the main looper) until the view shows the text; fails with what it shows. */
    public static void waitText(final View parent, final int id, final String expected) {
        try {
            TestServer.waitUntil(() -> expected.equals(text(parent, id)));
        } catch (AssertionError e) {
            throw new AssertionError("expected \"" + expected + "\" but shows \"" + text(parent, id) + "\"");
        }
    }

    /** Recharges the signed-in user through the gold service with billing set to paid for this call only. */
    public static void fund(int yuan) throws Exception {
        // Paid only for this call. The finally resets it even when the call or the check throws,
        // so later calls see billing unpaid.
        Billing.setPaid(true);
        try {
            String answer = new GoldService().chargeNoPay(ILoginService.getIntance().getLoginUserId(), yuan);
            // Success is "Code":0 in the answer; anything else fails carrying the answer.
            if (!answer.contains("\"Code\":0")) {
                throw new AssertionError(answer);
            }
        } finally {
            Billing.setPaid(false);
        }
    }

    /** The device reports the app's task in front (on a device it always does). */
    public static void appTaskInFront() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, BBStoryMainActivity.class);
        task.topActivity = task.baseActivity;
        task.numActivities = 2;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** Binds an account and applies for a withdrawal of that gold through the app's withdrawal tasks. */
    public static void withdraw(Activity screen, long gold) {
        CashTaskManager manager = CashTaskManager.getInstance(screen);
        AddAccountDTO account = new AddAccountDTO();
        account.setBank("ICBC");
        // Nine digits from 100000000 to 199999999 for a non-negative nanoTime. E.g. 5123456789 %
        // 100000000 = 23456789, plus 100000000 gives "62220000123456789".
        account.setAcntNumber("62220000" + (System.nanoTime() % 100000000L + 100000000L));
        account.setAcntName("Tester");
        // One-element arrays let the callbacks hand their values out of the lambdas.
        final AccountDTO[] bound = new AccountDTO[1];
        manager.execBundAccountTask(manager.new BundBankAccountTask(account, (code, data) -> bound[0] = data));
        // The bound account's id is needed for the withdrawal, so wait until it is back.
        TestServer.waitUntil(() -> bound[0] != null);
        ApplyWithdrawDTO apply = new ApplyWithdrawDTO();
        apply.setAccountId(bound[0].getM_Item1());
        apply.setGold(gold);
        // Starts at -1, so only a result code of 0 ends the wait; any other code keeps it waiting
        // until it gives up.
        final int[] result = {-1};
        manager.execSubmitApplyTask(manager.new ApplyWithDrawTask(apply, (code, msg) -> result[0] = code));
        TestServer.waitUntil(() -> result[0] == 0);
    }

    public static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return read(in);
        }
    }

    /** What the user does in the browser on the certification page the app opens: fills its form in. */
    public static String submitCertification(String pageUrl, String realName, String idNumber) throws Exception {
        String page = get(pageUrl);
        // Takes the first form action and the first userId field on the page; both must be
        // present.
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
        Matcher user = Pattern.compile("name=\"userId\" value=\"([^\"]+)\"").matcher(page);
        if (!action.find() || !user.find()) {
            throw new AssertionError("no form on " + page);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(action.group(1)).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // Values go in unencoded, so they must hold no '&', '=' or other characters that need
            // encoding.
            out.write(("userId=" + user.group(1) + "&realName=" + realName + "&idNumber=" + idNumber)
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return read(in);
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Reads the whole body and decodes it as UTF-8.
        in.transferTo(b);
        return b.toString("UTF-8");
    }
}
