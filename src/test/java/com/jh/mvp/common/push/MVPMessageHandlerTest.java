/*
 * Checks how the app handles pushed messages. A message is handed to
 * DefaultMessageHandler.dispatch as the message centre would deliver it, and Robolectric's shadow
 * NotificationManager shows what MVPMessageHandler posted. Tapping sends the notification's
 * PendingIntent and inspects the screens, toast or dialog that follow. Users sign in through
 * MoreSteps, and the push and sound switches are set as default shared preferences before a push.
 */
package com.jh.mvp.common.push;

import static com.jh.mvp.more.MoreSteps.dialog;
import static com.jh.mvp.more.MoreSteps.open;
import static com.jh.mvp.more.MoreSteps.signIn;
import static com.jh.mvp.more.MoreSteps.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.common.messagecenter.DefaultMessageHandler;
import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.play.activity.ImageTextShowActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/** The message centre: a message pushed to the app is notified by MVPMessageHandler, and its tap is turned into its action by MVPMessageReceiver. */
@RunWith(RobolectricTestRunner.class)
public class MVPMessageHandlerTest {

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    /** What the message centre delivers: one message for the app, its content the JSON of MVPMessageDto. */
    private static void push(String appId, int type, String storyId, String storyName, int gold) {
        // The JSON is built by joining strings, with no escaping, so ids and names passed in must
        // not contain quotes or backslashes. PushTime uses the "/Date(milliseconds)/" form.
        String content = "{\"AppId\":\"" + appId + "\",\"Id\":\"" + storyId + "\",\"MessageType\":" + type
                + ",\"Gold\":" + gold + ",\"PushTime\":\"/Date(" + System.currentTimeMillis() + ")/\",\"StoryName\":\""
                + storyName + "\"}";
        DefaultMessageHandler.dispatch(new MessagePacket(Collections.singletonList(
                new JHMessage("m" + System.nanoTime(), appId, content))));
        // Gives the handler time to process the packet before the caller looks at notifications.
        TestServer.settle(300);
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static Notification waitForNotification() {
        TestServer.waitUntil(() -> !notifications().isEmpty());
        // The newest notification is taken from the end of the list.
        return notifications().get(notifications().size() - 1);
    }

    /**
     * The user taps the notification; answers the screen that starts. The app registers its
     * receiver at its start and again at the sign-in, with the same filter: Android keeps one
     * registration for an equal filter, Robolectric delivers to both, so the second start is dropped.
     */
    private static Activity tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        TestServer.settle(200);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // Only an equal second start is dropped, so a different screen queued after the first
        // stays for the caller.
        if (next != null && again != null && again.filterEquals(next)) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // Returns null when the tap starts no screen, as happens for a reward.
        return next == null ? null : open(next);
    }

    @Test
    public void aPushedNewStoryIsNotifiedAndItsTapOpensTheStory() throws Exception {
        signIn("message");
        startMain();

        // Type 1 carries a story id and no gold; the reward test uses type 2 with an empty id and
        // 20 gold.
        push(AppSystem.getInstance().getAppId(), 1, "s-t1", "Garden Pictures", 0);

        Notification n = waitForNotification();
        assertEquals("Pictures and text", shadowOf(n).getContentTitle());
        assertEquals("Garden Pictures", shadowOf(n).getContentText());
        // The pushed story is already in the local story database by the time the notification
        // shows.
        assertNotNull(new StoryDBService(RuntimeEnvironment.getApplication()).queryStory("s-t1"));
        Activity message = tap(n);
        assertTrue(message instanceof MVPMessageActivity);
        // The message screen finishes itself once it has started the story page.
        assertTrue(message.isFinishing());
        Intent story = shadowOf(message).getNextStartedActivity();
        assertEquals(ImageTextShowActivity.class.getName(), story.getComponent().getClassName());
        assertEquals("s-t1", story.getStringExtra("storyID"));
    }

    @Test
    public void aRewardIsNotifiedAndItsTapShowsTheReward() throws Exception {
        signIn("reward");

        push(AppSystem.getInstance().getAppId(), 2, "", "My Song", 20);

        Notification n = waitForNotification();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.reward_gold_title),
                shadowOf(n).getContentTitle());
        // The expected text is built from the pushed story name and the 20 gold.
        assertEquals("上传My Song成功，奖励20个金币", shadowOf(n).getContentText());
        // Tapping a reward starts no screen; it shows a toast made from the name and gold instead.
        assertEquals(null, tap(n));
        assertEquals("My Song获得20个金币", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nothingIsNotifiedForAnotherAppOrWhilePushMessagesAreSwitchedOff() {
        signIn("quiet");

        // This message carries another app's id, so it is ignored whatever the switches say.
        push("another-app", 1, "s-t1", "Garden Pictures", 0);
        // With the push switch off, both message types for this app are dropped too.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("switcher_push_msg", false).commit();
        push(AppSystem.getInstance().getAppId(), 1, "s-t2", "A Short Poem", 0);
        push(AppSystem.getInstance().getAppId(), 2, "", "My Song", 20);

        // The extra wait keeps a late notification from slipping past the check.
        TestServer.settle(500);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void theSoundSwitchSilencesTheNotificationAndTheVibrationStays() {
        signIn("sound");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("switcher_newmes_tones", false).commit();

        push(AppSystem.getInstance().getAppId(), 1, "s-t2", "A Short Poem", 0);

        Notification n = waitForNotification();
        // Masking the defaults bits shows that the sound bit is cleared while the vibrate bit is
        // still set.
        assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
        assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & Notification.DEFAULT_VIBRATE);
    }

    @Test
    public void aPushedPaidStoryAsksToBuyAndDecliningClosesTheMessageScreen() throws Exception {
        signIn("paid-message");
        startMain();
        // This story has to be bought, so the tap asks to buy it instead of opening it.
        push(AppSystem.getInstance().getAppId(), 1, "s-t4", "The Painted Kite", 0);

        Activity message = tap(waitForNotification());
        TestServer.settle(100);
        // MoreSteps.dialog gives the dialog now showing, which is the buy prompt, and it is
        // declined.
        dialog().findViewById(R.id.btn_buy_cancel).performClick();

        assertTrue(message.isFinishing());
        // Declining starts no story screen, closes the message screen and leaves the user signed
        // in.
        assertEquals(null, shadowOf(message).getNextStartedActivity());
        assertTrue(ILoginService.getIntance().isUserLogin());
    }
}
