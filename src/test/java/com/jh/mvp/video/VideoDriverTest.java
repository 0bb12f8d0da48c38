package com.jh.mvp.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jh.mvp.TestServer;
import com.jh.mvp.main.activity.BBStoryMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoDriverTest {

    @Test
    public void drive() throws Exception {
        TestServer.ensureStarted();
        ActivityController<? extends Activity> main = Robolectric.buildActivity(com.jh.mvp.ad.InitActivity.class).setup();
        while (!(main.get() instanceof BBStoryMainActivity)) {
            final Activity a = main.get();
            TestServer.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
            Intent n = shadowOf(a).getNextStartedActivity();
            System.out.println("-> " + n);
            if (a.isFinishing()) main.pause().stop().destroy(); else main.pause().stop();
            main = Robolectric.buildActivity(Class.forName(n.getComponent().getClassName()).asSubclass(Activity.class), n).setup();
        }
        final ActivityController<? extends Activity> mainF = main;
        TestServer.settle(2000);
        TestServer.waitUntil(() -> find(mainF.get().getWindow().getDecorView(), "Video stories") != null);
        clickItem(find(mainF.get().getWindow().getDecorView(), "Video stories"));
        TestServer.waitUntil(() -> shadowOf(mainF.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(mainF.get()).getNextStartedActivity();
        System.out.println("next: " + next);
        Activity cat = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        TestServer.waitUntil(() -> find(cat.getWindow().getDecorView(), "Counting Ducks") != null);
        dump(cat.getWindow().getDecorView(), "");
        clickItem(find(cat.getWindow().getDecorView(), "Counting Ducks"));
        TestServer.waitUntil(() -> shadowOf(cat).peekNextStartedActivity() != null);
        next = shadowOf(cat).getNextStartedActivity();
        System.out.println("next: " + next + " " + (next == null ? "" : next.getExtras()));
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        String story = com.jh.mvp.video.util.Utils.getMediaPath("ducks_1.mp4", null);
        System.out.println("story url " + story);
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(app, android.net.Uri.parse(story)), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(300000, 10));
        for (String ad : new String[] {"19_ad-video-pre", "20_ad-video-post"}) {
            String path = new java.io.File(new java.io.File(app.getCacheDir(), "videoad"), ad).getAbsolutePath();
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(app, android.net.Uri.parse(path)), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(5000, 10));
        }
        ActivityController<? extends Activity> vc = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        VideoActivity va = (VideoActivity) vc.get();
        for (int i = 0; i < 12; i++) {
            TestServer.settle(1000);
            com.jh.mvp.video.widget.VideoView v = ((com.jh.mvp.video.fragment.VideoPlayerFragment) va.getSupportFragmentManager().findFragmentById(com.jh.mvp.R.id.fl_container_video)).getVideoPlayer().getVideoView();
            System.out.println("t=" + i + " uri=" + (v == null ? null : v.getVideoURI()) + " playing=" + (v != null && v.isPlaying()) + " pos=" + (v == null ? -1 : v.getCurrentPosition()) + " dur=" + (v == null ? -1 : v.getDuration()) + " ad=" + va.isAdPlaying() + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        dump(vc.get().getWindow().getDecorView(), "");
        vc.pause().stop().destroy();
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static void clickItem(View v) {
        View row = v;
        ViewParent p = v.getParent();
        while (p != null && !(p instanceof AdapterView)) {
            if (row.hasOnClickListeners()) {
                row.performClick();
                return;
            }
            row = (View) p;
            p = p.getParent();
        }
        if (p == null) {
            while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
            v.performClick();
            return;
        }
        AdapterView<?> list = (AdapterView<?>) p;
        int pos = list.getPositionForView(row);
        System.out.println("click " + list + " pos " + pos + " listener " + list.getOnItemClickListener());
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
    }

    static void dump(View v, String in) {
        if (v.getVisibility() != View.VISIBLE) return;
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println(in + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + t);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), in + "  ");
        }
    }
}
