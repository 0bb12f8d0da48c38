/*
 * Opens a picture-and-text story through the app's own screens with AppFlow and checks what
 * ImageTextShowActivity shows. It checks the title, a picture fetched into an ImageView, and HTML
 * text in a WebView whose images the server serves as PNG. It also checks that the server's play
 * count for the story goes up by one, and that taps on the page toggle the control bar.
 */
package com.jh.mvp.play.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.play.AppFlow;
import com.jh.mvp.play.Backend;
import com.jh.mvp.play.FreshProcessApplication;
import com.jh.mvp.play.PlayerHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A picture-and-text story opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshProcessApplication.class)
public class ImageTextShowActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    @Test
    public void pictureStoryShowsItsPicturesAndText() {
        // Read before the story is opened, so the check is on the increase, whatever earlier runs
        // left behind.
        int read = Backend.playCount("s-t1");
        Activity story = AppFlow.openStory("Pictures and text", "Garden Pictures");

        assertEquals(ImageTextShowActivity.class, story.getClass());
        assertEquals("Garden Pictures", AppFlow.text(story, R.id.topnav_center_area_txt));
        // its picture, fetched from the server, and its text with the pictures in it
        ImageView picture = (ImageView) story.findViewById(R.id.content_viewpager);
        // The picture arrives asynchronously, hence the wait; a BitmapDrawable marks that an image
        // was loaded into the view.
        PlayerHost.until(() -> picture.getDrawable() instanceof BitmapDrawable);
        WebView text = (WebView) story.findViewById(R.id.wv_imagetext_lyric);
        // Robolectric's shadow records the last loadDataWithBaseURL call, and its data field is
        // the HTML the WebView was given.
        String html = shadowOf(text).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Our garden in spring.") && html.contains("And in summer."));
        List<String> pictures = new ArrayList<>();
        // Collects every img src in order; exactly two are expected, and each address must answer
        // with image/png.
        Matcher src = Pattern.compile("<img src=\"([^\"]+)\"").matcher(html);
        while (src.find()) {
            pictures.add(src.group(1));
        }
        assertEquals(2, pictures.size());
        for (String address : pictures) {
            assertEquals(address, "image/png", Backend.contentType(address));
        }
        // the server counts it as read
        PlayerHost.until(() -> Backend.playCount("s-t1") == read + 1);

        // a tap on the page hides the buttons below it, a second one shows them again
        View page = story.findViewById(R.id.tapAwareRL);
        View buttons = story.findViewById(R.id.controlView);
        // The toggle is checked both ways, so a tap that only hides or only shows the buttons
        // fails the test.
        tap(page);
        assertEquals(View.GONE, buttons.getVisibility());
        tap(page);
        assertEquals(View.VISIBLE, buttons.getVisibility());
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, make a tap rather than a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 300, 0));
        PlayerHost.run(0);
    }
}
