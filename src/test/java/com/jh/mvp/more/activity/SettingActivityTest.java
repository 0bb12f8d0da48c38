/*
 * Drives the settings screen opened from the "More" tab through the MoreSteps steps. Each switch
 * is read as on when its inner off button is hidden, and is turned over by clicking whichever
 * button it shows. One test flips the push switch, leaves the screen, reopens it, and checks both
 * the screen and the default shared preferences. The other test signs in on a mobile network and
 * sends a camera photo from the information screen. After the dialog's negative answer, the
 * server's HeaderUrl stays empty; once the wifi-only switch is flipped, the same send reaches the
 * server.
 */
package com.jh.mvp.more.activity;

import static com.jh.mvp.more.MoreSteps.clickOpens;
import static com.jh.mvp.more.MoreSteps.dialog;
import static com.jh.mvp.more.MoreSteps.more;
import static com.jh.mvp.more.MoreSteps.network;
import static com.jh.mvp.more.MoreSteps.serverUser;
import static com.jh.mvp.more.MoreSteps.signIn;
import static com.jh.mvp.more.MoreSteps.startMain;
import static com.jh.mvp.more.MoreSteps.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;

import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.main.activity.BBStoryMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The settings opened from "More": a switch is kept, and the wifi-only upload switch decides what a photo on a mobile network does. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Every test reaches the server through MoreSteps, so TestServer must be running before the
     * first test of the class.
     */
    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    /** Whether the switch shows "on": its "off" button is hidden. */
    private static boolean on(Activity settings, int switchId) {
        // The switches share the inner ids switcher_on and switcher_off, so the lookup first
        // narrows to the switch's own view.
        View button = settings.findViewById(switchId).findViewById(R.id.switcher_off);
        return button.getVisibility() != View.VISIBLE;
    }

    /** Taps the button that the switch shows, which turns it over. */
    private static void flip(Activity settings, int switchId) {
        View view = settings.findViewById(switchId);
        // The button clicked follows the state just read: switcher_on while on, switcher_off
        // otherwise.
        view.findViewById(on(settings, switchId) ? R.id.switcher_on : R.id.switcher_off).performClick();
    }

    @Test
    public void aSwitchTurnedOffIsKeptWhenTheSettingsOpenAgain() {
        BBStoryMainActivity main = startMain();
        more(main);
        Activity settings = clickOpens(main, main.findViewById(R.id.goto_setting));
        // These are the defaults a first open is expected to show: push messages on and continuing
        // to listen off.
        assertEquals(true, on(settings, R.id.switcher_push_msg));
        assertFalse(on(settings, R.id.switcher_continue_listen_story));

        flip(settings, R.id.switcher_push_msg);
        assertFalse(on(settings, R.id.switcher_push_msg));
        // The title's left button leaves the screen, so the open below builds a new activity and a
        // kept value can only come from storage.
        settings.findViewById(R.id.title_left).performClick();

        Activity again = clickOpens(main, main.findViewById(R.id.goto_setting));
        assertFalse(on(again, R.id.switcher_push_msg));
        assertEquals(true, on(again, R.id.switcher_upload_wifi));
        // The default of true passed here makes the check fail if the key was never written, so it
        // proves false was stored under switcher_push_msg.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("switcher_push_msg", true));
    }

    @Test
    public void onAMobileNetworkANewPhotoWaitsWhileUploadsAreForWifiOnlyAndGoesOnceTheSwitchIsOff() {
        String userId = signIn("mobile");
        BBStoryMainActivity main = startMain();
        // The mobile network is set before the information screen opens, so the send below sees a
        // non-wifi connection.
        network(main, false);
        more(main);
        InformationActivity info = (InformationActivity) clickOpens(main, main.findViewById(R.id.goto_information));
        sendPhoto(info);
        AlertDialog ask = (AlertDialog) dialog();
        // The negative button of the asking dialog is clicked; the test then expects the toast
        // that points to the setting.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestServer.settle(500);
        assertEquals(string(R.string.download_pic_setting_toast), ShadowToast.getTextOfLatestToast());
        // The server still has an empty HeaderUrl for the user, so the photo did not go up.
        assertEquals("", serverUser(userId).get("HeaderUrl").getAsString());

        Activity settings = clickOpens(main, main.findViewById(R.id.goto_setting));
        // The wifi-only switch is on by default, as the first test checks, so this flip turns it
        // off.
        flip(settings, R.id.switcher_upload_wifi);
        InformationActivity again = (InformationActivity) clickOpens(main, main.findViewById(R.id.goto_information));
        sendPhoto(again);
        // The upload answers in the background, so the test polls until the success toast shows
        // rather than settling for a fixed time.
        TestServer.waitUntil(() -> string(R.string.more_information_update_successed)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(serverUser(userId).get("HeaderUrl").getAsString().isEmpty());
    }

    /** Edit, a photo from the camera, send. */
    private static void sendPhoto(InformationActivity info) {
        info.findViewById(R.id.title_right).performClick();
        info.findViewById(R.id.pick_image).performClick();
        ((AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        Intent data = new Intent();
        // A 20 by 20 bitmap under the "data" extra is handed back with RESULT_OK as the camera's
        // answer, so no camera runs.
        data.putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, data);
        // The second title_right click sends the edit that the first click opened.
        info.findViewById(R.id.title_right).performClick();
    }
}
