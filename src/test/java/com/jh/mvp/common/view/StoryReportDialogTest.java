/*
 * Covers reporting a story from its picture and text page. Each test signs in a fresh user and
 * opens ImageTextShowActivity for s-t1 as a story list would. It taps the report image to get
 * StoryReportDialog, picks a reason, and then confirms or cancels the AlertDialog that follows.
 * The story's ReportCount on the server is compared before and after.
 */
package com.jh.mvp.common.view;

import static com.jh.mvp.ActionsSupport.signIn;
import static com.jh.mvp.ActionsSupport.story;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.play.activity.ImageTextShowActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** Reporting a story from its page: a reason is picked, then confirmed. */
@RunWith(RobolectricTestRunner.class)
public class StoryReportDialogTest {
    private static final String STORY = "s-t1";

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    /** The picture and text story, as a story list opens it. */
    private static ImageTextShowActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageTextShowActivity.class);
        intent.putExtra("storyID", STORY);
        intent.putExtra("comFrom", 0);
        ImageTextShowActivity activity = Robolectric.buildActivity(ImageTextShowActivity.class, intent).setup().get();
        // The report button only shows once the page has loaded, so this also waits for the story.
        TestServer.waitUntil(() -> activity.findViewById(R.id.report_imageview).isShown());
        return activity;
    }

    /** Opens the reasons and picks one; returns the confirmation that follows. */
    private static AlertDialog pickReason(ImageTextShowActivity activity, int reasonButton) {
        activity.findViewById(R.id.report_imageview).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof StoryReportDialog);
        // Picking a reason closes the sheet and opens a confirmation alert, which both assertions
        // below check.
        sheet.findViewById(reasonButton).performClick();
        assertFalse(sheet.isShowing());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        return confirm;
    }

    @Test
    public void confirmedReportReachesTheServer() throws Exception {
        signIn("reporter-" + UUID.randomUUID());
        ImageTextShowActivity activity = open();
        int reports = story(STORY).optInt("ReportCount");

        // In this sheet, the button with the operate edit id is one of the reasons.
        pickReason(activity, R.id.story_operate_edit).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the server count to rise by exactly one, then for the success toast.
        TestServer.waitUntil(() -> story(STORY).optInt("ReportCount") == reports + 1);
        TestServer.waitUntil(() -> activity.getString(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cancelledReportSendsNothing() throws Exception {
        signIn("reporter-" + UUID.randomUUID());
        ImageTextShowActivity activity = open();
        int reports = story(STORY).optInt("ReportCount");

        // The alert is cancelled, then the sheet is opened again and closed with its own cancel
        // button, so no report is sent either way.
        pickReason(activity, R.id.story_operate_delete).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        activity.findViewById(R.id.report_imageview).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.story_operate_cancle).performClick();
        // The wait leaves time for any request to arrive, so the unchanged count below means
        // something.
        TestServer.settle(500);

        assertFalse(sheet.isShowing());
        // After both cancels the report button is still visible, no success toast showed and the
        // server count is unchanged.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.report_imageview).getVisibility());
        assertFalse(activity.getString(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(reports, story(STORY).optInt("ReportCount"));
    }
}
