package com.jh.mvp.play;

import android.support.v4.content.LocalBroadcastManager;

import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.common.receiver.AlarmClock;
import com.jh.mvp.play.player.MediaPlayerService;
import com.jh.mvp.play.player.PlayController;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app's own Application, started as in a new process: Robolectric creates a new Application
 * for each test but keeps the classes, so the player's process-wide state (the controller, the
 * service's state, the alarm receiver's listener, the local broadcasts) would still belong to the
 * test before. It is put back to what a new process has before BBStoryApplication starts.
 */
public class FreshProcessApplication extends BBStoryApplication {

    @Override
    public void onCreate() {
        // The test before may have left its story playing: the service's progress thread still
        // broadcasts through that test's LocalBroadcastManager, whose receivers now hear nothing.
        LocalBroadcastManager before = ReflectionHelpers.getStaticField(LocalBroadcastManager.class, "mInstance");
        if (before != null) {
            java.util.Map<?, ?> receivers = ReflectionHelpers.getField(before, "mReceivers");
            // Locks the map that LocalBroadcastManager itself locks when sending, because the old
            // service thread may be sending at this moment.
            synchronized (receivers) {
                receivers.clear();
                ReflectionHelpers.<java.util.Map<?, ?>>getField(before, "mActions").clear();
                ReflectionHelpers.<java.util.List<?>>getField(before, "mPendingBroadcasts").clear();
            }
        }
        // With no instance, the next getInstance builds a new one bound to this Application.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(PlayController.class, "sInstance", null);
        // The values a new process starts with.
        ReflectionHelpers.setStaticField(MediaPlayerService.class, "mState", MediaPlayerService.State.Stopped);
        ReflectionHelpers.setStaticField(AlarmClock.class, "isReg", false);
        ReflectionHelpers.setStaticField(AlarmClock.class, "mRunning", false);
        ReflectionHelpers.setStaticField(AlarmClock.class, "mBackup", false);
        // The reset must come before the app's own start, which may read this state.
        super.onCreate();
    }
}
