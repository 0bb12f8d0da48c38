/*
 * Pushes messages through DefaultMessageHandler.dispatch and reads the app's notifications from
 * the shadowed NotificationManager. Tapping is simulated by building the target activity from the
 * intent saved in a notification's contentIntent. The tests check each notification's title and
 * text, the page or gold screen its tap opens, the login shown instead when signed out, and that a
 * code the server does not know gives no notification.
 */
package com.pelmedor.gold.message;

import static com.pelmedor.gold.GoldFlows.appTaskInFront;
import static com.pelmedor.gold.GoldFlows.drainStarted;
import static com.pelmedor.gold.GoldFlows.get;
import static com.pelmedor.gold.GoldFlows.signInNew;
import static com.pelmedor.gold.GoldFlows.startMain;
import static com.pelmedor.gold.GoldFlows.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.jh.common.login.LoginActivity;
import com.jh.common.messagecenter.DefaultMessageHandler;
import com.jh.mvp.TestServer;
import com.pelmedor.gold.BaseWebContentActivity;
import com.pelmedor.gold.GoldMainActivity;
import com.pelmedor.gold.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Billing;

/** Gold messages pushed to the running app through the message centre: the notification each gives and the screen its tap opens. */
@RunWith(RobolectricTestRunner.class)
public class DefaultGoldMesHandlerTest {

    /**
     * Starts the shared TestServer before any test of the class.
     */
    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    /**
     * Every notification the app has posted, read through Robolectric's shadow.
     */
    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** The intent that tapping the notification starts. */
    private static Intent tap(Notification notification) {
        // Building an activity from this intent stands in for the user's tap.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** The page that a message about a way to earn gold opens, as the tap starts it. */
    private static BaseWebContentActivity messagePage() {
        DefaultMessageHandler.dispatch("listen", "Listen today for double gold");
        // The notification is posted after the server answers, so the helper polls until there is
        // exactly one.
        TestServer.waitUntil(() -> notifications().size() == 1);
        return Robolectric.buildActivity(BaseWebContentActivity.class, tap(notifications().get(0))).setup().get();
    }

    @Test
    public void aMessageAboutAWayToEarnGoldOpensThatWaysPage() throws Exception {
        signInNew("message");
        drainStarted(startMain());

        BaseWebContentActivity page = messagePage();

        Notification notification = notifications().get(0);
        // Title from the server for the "listen" code; the text is the message as sent.
        assertEquals("Listen to a story", shadowOf(notification).getContentTitle());
        assertEquals("Listen today for double gold", shadowOf(notification).getContentText());
        WebView web = (WebView) page.findViewById(R.id.gold_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page loads the local server's earn/listen address with a non-empty appId parameter.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/GoldAddress/earn/listen\\?appId=.+"));
        // Fetching the URL shows the page really describes that way to earn.
        assertTrue(get(url).contains("Listen to any story to the end."));
    }

    @Test
    public void backOnAMessagesFirstPageOpensTheGoldScreen() {
        signInNew("message-back");
        drainStarted(startMain());
        appTaskInFront();
        BaseWebContentActivity page = messagePage();

        // iv_retu is the page's return button.
        page.findViewById(R.id.iv_retu).performClick();

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(GoldMainActivity.class.getName(), next.getComponent().getClassName());
        // Back starts the gold screen and closes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutSignInAMessagesPageOpensTheLoginInstead() {
        // No sign-in here, so the user is signed out.
        drainStarted(startMain());

        BaseWebContentActivity page = messagePage();

        assertEquals(LoginActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The page asks for login instead and loads no URL.
        assertEquals(null, shadowOf((WebView) page.findViewById(R.id.gold_webview)).getLastLoadedUrl());
    }

    @Test
    public void aTransferAndARefusedWithdrawalEachSaySoAndOpenTheGoldScreenWithTheirOwnText() {
        String userId = signInNew("message-cash");
        drainStarted(startMain());

        // A transfer of 30 from Tester.
        DefaultMessageHandler.dispatch("TF", "Gold:30;Sender:Tester");
        // Credits the 30 on the billing side, so the gold screen opened below shows a balance of
        // 30.
        Billing.addCoins(userId, 30);
        // the second message comes later (the notification ids come from the clock)
        TestServer.settle(50);
        DefaultMessageHandler.dispatch("WDR", "Gold:80");

        List<Notification> all = notifications();
        assertEquals(2, all.size());
        // the notification ids come from the clock, so the order of the two is not fixed
        Notification refusal = all.get(0);
        Notification transfer = all.get(1);
        // The refusal is told apart by its text, and the two are swapped if the first is the
        // transfer.
        if (!"您的提现申请未通过，请联系客服".equals(String.valueOf(shadowOf(refusal).getContentText()))) {
            refusal = all.get(1);
            transfer = all.get(0);
        }
        // The transfer text is built from the message's Gold and Sender values.
        assertEquals("您收到了Tester的转账30个金币", shadowOf(transfer).getContentText());
        assertEquals("您的提现申请未通过，请联系客服", shadowOf(refusal).getContentText());

        Intent transferred = tap(transfer);
        // Both taps mark the gold screen's start as coming from a message.
        assertTrue(transferred.getBooleanExtra("imessage", false));
        GoldMainActivity gold = Robolectric.buildActivity(GoldMainActivity.class, transferred).setup().get();
        waitText(gold.findViewById(R.id.gold_main_content), R.id.tv_user_golds, "30");
        // Opening from the transfer shows no refusal toast.
        assertNotEquals("您的提现申请未通过，请联系客服", ShadowToast.getTextOfLatestToast());

        Intent refused = tap(refusal);
        assertTrue(refused.getBooleanExtra("imessage", false));
        Robolectric.buildActivity(GoldMainActivity.class, refused).setup();
        // Opening from the refusal shows its text as a toast.
        assertEquals("您的提现申请未通过，请联系客服", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMessageForACodeTheServerDoesNotKnowGivesNoNotification() {
        signInNew("message-unknown");
        drainStarted(startMain());

        // Calls the gold handler directly with a code the server does not know.
        new DefaultGoldMesHandler().handleMessage("nosuchway", "Nothing");
        // No notification means nothing to wait for, so a fixed pause gives any reply time to
        // arrive.
        TestServer.settle(1000);

        assertTrue(notifications().isEmpty());
    }
}
