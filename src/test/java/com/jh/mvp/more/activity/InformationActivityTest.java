/*
 * Drives the profile screen, reached through the More tab of the main screen, against TestServer.
 * The tests cover editing the fields, the city and date wheels and the camera photo, checking the
 * saved user on the server and on a reopened screen, refusing bad input, the sign-in gate, and a
 * WheelView held in the middle of a turn. The right title button toggles the screen: the first
 * click enters editing and relabels it to commit, and the next click checks and sends the form.
 * Native graphics mode gives real bitmaps, so the uploaded photo can be decoded and measured.
 */
package com.jh.mvp.more.activity;

import static com.jh.mvp.more.MoreSteps.clickOpens;
import static com.jh.mvp.more.MoreSteps.dialog;
import static com.jh.mvp.more.MoreSteps.download;
import static com.jh.mvp.more.MoreSteps.more;
import static com.jh.mvp.more.MoreSteps.network;
import static com.jh.mvp.more.MoreSteps.serverUser;
import static com.jh.mvp.more.MoreSteps.signIn;
import static com.jh.mvp.more.MoreSteps.startMain;
import static com.jh.mvp.more.MoreSteps.string;
import static com.jh.mvp.more.MoreSteps.text;
import static com.jh.mvp.more.MoreSteps.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.common.utils.TimeUtils;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.common.view.wheel.WheelView;
import com.jh.mvp.main.activity.BBStoryMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The profile, opened from "More": shown, edited (fields, city wheel, date wheel, photo) and sent; the sign-in gate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InformationActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    /**
     * Each call goes through a new startMain, so a second call reads the profile again.
     */
    private static InformationActivity openProfile() {
        BBStoryMainActivity main = startMain();
        more(main);
        return (InformationActivity) clickOpens(main, main.findViewById(R.id.goto_information));
    }

    /** The photo the camera hands back. */
    private static void takePhoto(InformationActivity info, int width, int height) {
        // pick_image opens a list whose item 0 starts the camera, as the next lines check.
        info.findViewById(R.id.pick_image).performClick();
        ((AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
        // The camera is not run; the test hands a result straight back to the screen.
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Intent data = new Intent();
        // The bitmap travels in the "data" extra, and its size lets the upload be recognised
        // later.
        data.putExtra("data", Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void aProfileEditReachesTheServerAndShowsAgain() {
        String userId = signIn("profile");
        InformationActivity info = openProfile();
        network(info, true);

        // The first click enters editing.
        info.findViewById(R.id.title_right).performClick();
        assertEquals(string(R.string.commit), text(info, R.id.title_right));
        ((EditText) info.findViewById(R.id.nick)).setText("Little Reader");
        info.findViewById(R.id.sex_female).performClick();
        ((EditText) info.findViewById(R.id.school)).setText("Sunny School");
        ((EditText) info.findViewById(R.id.email)).setText("reader@example.com");
        info.findViewById(R.id.city).performClick();
        Dialog cities = dialog();
        // One row down on each wheel; the city text and id 1202 that this gives are checked on the
        // server below.
        turn((WheelView) cities.findViewById(R.id.province), 1);
        turn((WheelView) cities.findViewById(R.id.city), 1);
        cities.findViewById(R.id.chooselables_ok).performClick();
        assertEquals("天津市河西区", text(info, R.id.city));
        takePhoto(info, 40, 30);
        // The second click sends the form.
        info.findViewById(R.id.title_right).performClick();

        TestServer.waitUntil(() -> string(R.string.more_information_update_successed)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(string(R.string.edit), text(info, R.id.title_right));
        JsonObject user = serverUser(userId);
        assertEquals("Little Reader", user.get("Nickname").getAsString());
        assertEquals(1, user.get("Gender").getAsInt());
        assertEquals("Sunny School", user.get("School").getAsString());
        assertEquals("reader@example.com", user.get("Email").getAsString());
        assertEquals("天津市河西区", user.get("City").getAsString());
        assertEquals("1202", user.get("CityId").getAsString());
        // The photo is fetched by the stored HeaderUrl; a width of 40 shows it is the camera's
        // 40x30 bitmap.
        byte[] photo = download(String.format(UrlHelpers.PUBLIC_IMAGE_ORIGINAL_PATH,
                user.get("HeaderUrl").getAsString()));
        assertEquals(40, BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());

        // A fresh screen shows what was saved.
        InformationActivity again = openProfile();
        assertEquals("Little Reader", text(again, R.id.nick));
        assertEquals(string(R.string.female), text(again, R.id.sex));
        assertEquals("Sunny School", text(again, R.id.school));
        assertEquals("reader@example.com", text(again, R.id.email));
        assertEquals("天津市河西区", text(again, R.id.city));
    }

    @Test
    public void aSignedOutUserIsSentToTheLoginScreenAndSeesTheProfileOnceSignedIn() {
        BBStoryMainActivity main = startMain();
        more(main);
        Activity login = clickOpens(main, main.findViewById(R.id.goto_information));
        assertTrue(login instanceof LoginActivity);

        // The form is the first child of the login content view; its child 1 is the name field and
        // child 2 the button, and a unique name makes a new user on each run.
        LinearLayout form = (LinearLayout) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("gate-" + System.nanoTime());
        ((Button) form.getChildAt(2)).performClick();
        // The login screen closes at once, but the user info arrives later, so the test waits for
        // it.
        assertTrue(login.isFinishing());
        TestServer.waitUntil(() -> BBStoryApplication.getInst().getUserInfo() != null
                && !BBStoryApplication.getInst().getUserInfo().getmAnonyUser());

        InformationActivity info = (InformationActivity) clickOpens(main, main.findViewById(R.id.goto_information));
        assertFalse(info.isFinishing());
        String userId = ILoginService.getIntance().getLoginUserId();
        String shown = text(info, R.id.nick);
        assertFalse(shown.isEmpty());
        // The field may show only the start of the server's nickname, so a prefix is checked.
        assertTrue(serverUser(userId).get("Nickname").getAsString().startsWith(shown));
    }

    @Test
    public void anInvalidEmailOrAnEmptyNickNameIsRefusedAndNothingIsSent() {
        String userId = signIn("refused");
        String nick = serverUser(userId).get("Nickname").getAsString();
        InformationActivity info = openProfile();
        network(info, true);
        info.findViewById(R.id.title_right).performClick();

        ((EditText) info.findViewById(R.id.school)).setText("Hill School");
        ((EditText) info.findViewById(R.id.email)).setText("not an address");
        info.findViewById(R.id.title_right).performClick();
        assertEquals(string(R.string.error_email_address), ShadowToast.getTextOfLatestToast());

        ((EditText) info.findViewById(R.id.email)).setText("");
        ((EditText) info.findViewById(R.id.nick)).setText(" ");
        info.findViewById(R.id.title_right).performClick();
        assertEquals(string(R.string.nick_not_null), ShadowToast.getTextOfLatestToast());

        // After the pause the screen is still editing, the server keeps the old nickname, and the
        // typed school was not saved.
        TestServer.settle(300);
        assertEquals(string(R.string.commit), text(info, R.id.title_right));
        JsonObject user = serverUser(userId);
        assertEquals(nick, user.get("Nickname").getAsString());
        assertFalse(user.has("School") && user.get("School").getAsString().equals("Hill School"));
    }

    @Test
    public void theBirthdayWheelKeepsTheDayWithinTheMonthAndTheServerGetsThatDate() {
        String userId = signIn("birthday");
        InformationActivity info = openProfile();
        network(info, true);
        info.findViewById(R.id.title_right).performClick();
        // A new user's birthday starts at 1970-01-01.
        assertEquals("1970-01-01", text(info, R.id.birthday));

        info.findViewById(R.id.birthday).performClick();
        Dialog picker = dialog();
        // 30 rows down from index 0 reach the 31st.
        turn((WheelView) picker.findViewById(R.id.date), 30);
        // February 1970 has 28 days, so the day wheel comes back from the 31st to index 27, the
        // 28th.
        turn((WheelView) picker.findViewById(R.id.month), 1);
        assertEquals(27, ((WheelView) picker.findViewById(R.id.date)).getCurrentItem());
        picker.findViewById(R.id.chooselables_ok).performClick();
        assertEquals("1970-02-28", text(info, R.id.birthday));
        info.findViewById(R.id.title_right).performClick();

        TestServer.waitUntil(() -> string(R.string.more_information_update_successed)
                .equals(ShadowToast.getTextOfLatestToast()));
        // The server's date is parsed and formatted the same way the screen shows it.
        assertEquals("1970-02-28", TimeUtils.timeToDateString(
                TimeUtils.parseTime(serverUser(userId).get("Birthday").getAsString())));
    }

    @Test
    public void aWheelHeldWhileItTurnsFollowsTheFinger() {
        signIn("wheel");
        InformationActivity info = openProfile();
        info.findViewById(R.id.title_right).performClick();
        info.findViewById(R.id.birthday).performClick();
        WheelView day = (WheelView) dialog().findViewById(R.id.date);
        // A fling down at the first day, then the finger holds the wheel and drags it up slowly.
        long t = SystemClock.uptimeMillis();
        // A quick 100 px drag down and a release at the first day; nothing lies before it, but the
        // release starts a Scroller turn that runs in frames.
        day.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        day.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
        day.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 400, 0));
        // A new touch-down stops that turn so the finger holds the wheel.
        day.dispatchTouchEvent(MotionEvent.obtain(t + 30, t + 30, MotionEvent.ACTION_DOWN, 10, 400, 0));
        // Drags up one pixel at a time and gives the looper 50 ms after each step, time in which
        // any surviving turn frames would run; the loop stops once the day changes or at y 100.
        for (int y = 399; y > 100 && day.getCurrentItem() == 0; y--) {
            day.dispatchTouchEvent(MotionEvent.obtain(t + 30, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 10, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The held wheel followed the finger to the second day.
        assertEquals(1, day.getCurrentItem());
    }
}
