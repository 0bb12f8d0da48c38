/*
 * Opens an audio story in the player through AppFlow, taps share and waits for the ShareDialog. It
 * checks the story title and the share text, whose address is built from the "MVPAddress" config
 * entry, the story id and the app id. It then presses the dialog's button and checks that the
 * dialog closed and that the server's ShareCount did not change.
 */
package com.jh.mvp.common.view;

import static com.jh.mvp.ActionsSupport.find;
import static com.jh.mvp.ActionsSupport.findText;
import static com.jh.mvp.ActionsSupport.story;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.play.AppFlow;
import com.jh.mvp.play.FreshProcessApplication;
import com.jh.mvp.play.PlayerHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Sharing a story from the player: the share dialog holds the story's share content; this build has no share channel, so nothing is sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshProcessApplication.class)
public class ShareDialogTest {
    private static final String STORY = "s-a1";
    private static final String DRAGON = "Little Dragon Goes to Sleep";

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    @Test
    public void shareOnThePlayerShowsTheStorysShareContent() {
        PlayerHost.install("dragon_sleep.wav");
        Activity player = AppFlow.openStory("Audio stories", "Bedtime", DRAGON);
        // The share count is read before sharing so it can be compared afterwards.
        int shares = story(STORY).optInt("ShareCount");

        AppFlow.tap(player, R.id.ll_share);
        // The dialog shows asynchronously, so this polls until a ShareDialog is both latest and
        // showing.
        PlayerHost.until(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View panel = dialog.getWindow().getDecorView();
        // The address is built the same way the share text is expected to end.
        String address = AddressConfig.getInstance().getAddress("MVPAddress") + "/Story/GetShared?svid=" + STORY
                + "&appId=" + AppSystem.getInstance().getAppId();
        assertEquals(DRAGON, findText(panel, DRAGON).getText().toString());
        // The share text is matched by its fixed opening and must hold the app name, the story
        // title and the address, in that order.
        assertEquals("我正在用#" + player.getString(R.string.app_name) + "#播放《" + DRAGON + "》,你也试试吧。" + address,
                findText(panel, "我正在用#").getText().toString());

        // The first Button in the panel is pressed, and then pending work is run before the
        // checks.
        find(panel, Button.class).performClick();
        PlayerHost.run(0);
        assertFalse(dialog.isShowing());
        assertEquals(shares, story(STORY).optInt("ShareCount"));
    }
}
