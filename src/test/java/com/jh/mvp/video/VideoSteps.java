package com.jh.mvp.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.ad.InitActivity;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.video.fragment.VideoPlayerFragment;
import com.jh.mvp.video.util.Utils;
import com.jh.mvp.video.widget.VideoView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/** The user's way to a video story and what the tests need of the devices (media player). */
final class VideoSteps {
    /** The seed's pre-roll, post-roll and pause ads (the server's ad service, product types 19/20/21). */
    static final String PRE_AD = "19_ad-video-pre";
    static final String POST_AD = "20_ad-video-post";
    static final String PAUSE_AD = "21_ad-video-pause";
    /**
     * The duration the shadow player reports for each ad.
     */
    static final int AD_MS = 3000;
    /**
     * Each episode is 300000 ms long, and tests seek relative to that end.
     */
    static final int STORY_MS = 5 * 60 * 1000;

    private VideoSteps() {
    }

    /** Runs the app from its start (InitActivity, the guide on the first run) to the main screen. */
    static ActivityController<? extends Activity> startApp() throws Exception {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(InitActivity.class).setup();
        // Follows each screen the previous one starts until the main screen is reached. Screens
        // that finished are destroyed; the others are only stopped, as they would stay in the back
        // stack.
        while (!(c.get() instanceof BBStoryMainActivity)) {
            ActivityController<? extends Activity> previous = c;
            c = follow(c.get());
            if (previous.get().isFinishing()) {
                previous.pause().stop().destroy();
            } else {
                previous.pause().stop();
            }
        }
        return c;
    }

    /** Opens the screen that the given one starts next, with the intent it built. */
    static ActivityController<? extends Activity> follow(Activity from) throws Exception {
        // peek leaves the intent in place, while get removes it, so a later follow() on the same
        // activity waits for the next start.
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
    }

    /** Main screen -> the "Video stories" category: its story list. */
    static ActivityController<? extends Activity> openVideoCategory(Activity main) throws Exception {
        until(() -> find(main, "Video stories") != null);
        click(find(main, "Video stories"));
        return follow(main);
    }

    /** The named story clicked in the category's list: its VideoActivity. */
    static ActivityController<VideoActivity> openVideoStory(Activity category, String story) throws Exception {
        until(() -> find(category, story) != null);
        // the media a player of this device can play: the story and the ads before and after it
        addMedia(Utils.getMediaPath("ducks_1.mp4", null), STORY_MS);
        addMedia(Utils.getMediaPath("ducks_2.mp4", null), STORY_MS);
        addMedia(adPath(PRE_AD), AD_MS);
        addMedia(adPath(POST_AD), AD_MS);
        click(find(category, story));
        @SuppressWarnings("unchecked")
        ActivityController<VideoActivity> video = (ActivityController<VideoActivity>) follow(category);
        return video;
    }

    /** Where the video ad of that type and id is kept once downloaded. */
    static String adPath(String name) {
        return new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), "videoad"), name)
                .getAbsolutePath();
    }

    /** Where the app streams the story file of that name from. */
    static String streamUrl(String mediaUrl) {
        return Utils.getMediaPath(mediaUrl, null);
    }

    static void addMedia(String path, int durationMs) {
        Context app = RuntimeEnvironment.getApplication();
        // The 50 is the shadow player's preparation delay in ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(durationMs, 50));
        // The metadata retriever reports the same duration, keyed by the path string.
        ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs));
    }

    static VideoPlayerFragment player(VideoActivity activity) {
        return (VideoPlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container_video);
    }

    static VideoView videoView(VideoActivity activity) {
        return player(activity).getVideoPlayer().getVideoView();
    }

    static String playing(VideoActivity activity) {
        VideoView v = videoView(activity);
        // Null both with no view and while paused. The URI string is what tests compare with
        // adPath() or streamUrl().
        return v != null && v.isPlaying() ? v.getVideoURI().toString() : null;
    }

    /**
     * Runs the main looper until the condition holds, its clock going on five times as fast as real
     * time (splash screens, the media) while the server's answers come in.
     */
    static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time. At 100 ms of looper time per 20 ms sleep, that allows
        // up to about 300 s on the looper clock.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives background threads, such as network answers, time to deliver.
            Thread.sleep(20);
        }
    }

    /** Lets the media play on for that long (the main looper's clock). */
    static void play(long ms) {
        // Only the looper clock moves, so answers still in flight are not waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The play / pause button of the video's controls. */
    static View playPauseButton(VideoActivity activity) {
        ViewGroup controller = (ViewGroup) activity.findViewById(R.id.media_controller);
        // Relies on the controller's layout: its first child's second child is the button.
        return ((ViewGroup) controller.getChildAt(0)).getChildAt(1);
    }

    /** A tap on the video (shows its controls). */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same instant and point, 10 px into the view, make a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    static View find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    static View find(View v, String text) {
        // Hidden subtrees are skipped, so text inside a GONE or INVISIBLE view never matches.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A prefix match. The first hit in depth-first order wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** A click where a user would touch that view: its clickable parent, or its row in a list. */
    static void click(View v) {
        View row = v;
        ViewParent p = v.getParent();
        // The nearest ancestor with a click listener gets the click, checked from the view itself
        // upward. The child directly under an AdapterView is treated as its row instead.
        while (p != null && !(p instanceof AdapterView)) {
            if (row.hasOnClickListeners()) {
                row.performClick();
                return;
            }
            row = (View) p;
            p = p.getParent();
        }
        // The view must lie under a clickable view or a list. Otherwise list is null here.
        AdapterView<?> list = (AdapterView<?>) p;
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }
}
