/*
 * Pauses playback when the system clock app broadcasts an alarm, and resumes it when the alarm
 * ends, but only if something was playing when the alarm started. A static play-state listener,
 * attached once through setListener, keeps mRunning in step with the player. onReceive copies that
 * flag into mBackup when the alarm starts and checks it when the alarm is done. setListener must
 * be called before alarms arrive, otherwise mRunning stays false and the receiver never pauses
 * anything.
 */
package com.jh.mvp.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jh.mvp.play.player.MediaPlayerService;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.play.player.PlayControllerDTO;

/**
 * 闹钟广播接收器：闹钟响起时暂停播放，闹钟结束后恢复播放
 * 
 */
public class AlarmClock extends BroadcastReceiver {

	/** 暂停播放 */
	public final static String ALARM_ALERT_ACTION = "com.android.deskclock.ALARM_ALERT";

	/** 恢复播放 */
	public final static String ALARM_DONE_ACTION = "com.android.deskclock.ALARM_DONE";

	/** 推延闹钟 */
	public final static String ALARM_SNOOZE_ACTION = "com.android.deskclock.ALARM_SNOOZE";

	/** 闹钟关闭 */
	public final static String ALARM_DISMISS_ACTION = "com.android.deskclock.ALARM_DISMISS";

	/**
	 * Snapshot of mRunning taken when the alarm starts. It is cleared on play error or completion,
	 * so a later done broadcast does not restart playback that has already finished.
	 */
	private static boolean mBackup;
	private static boolean mRunning;
	private static boolean isReg = false;
	/**
	 * The isReg guard means repeated calls add the listener only once.
	 */
	public static void setListener(){
        if(!isReg){
            PlayController.getInstance().addPlayStateListener(mOnPlayListener);
        }
        isReg = true;
    }
	@Override
	public void onReceive(Context context, Intent intent) {
		if (ALARM_ALERT_ACTION.equals(intent.getAction())) {
		    mBackup = mRunning;
		    if (mBackup) {
		        PlayController.getInstance().pause(false);
            }
		}else if(ALARM_DONE_ACTION.equals(intent.getAction())){
		    if (mBackup) {
		        PlayController.getInstance().play(false);
            }
		}else if(ALARM_SNOOZE_ACTION.equals(intent.getAction())){

		}else if(ALARM_DISMISS_ACTION.equals(intent.getAction())){

		}
	}

    private static PlayController.OnPlayStateListener mOnPlayListener = new PlayController.OnPlayStateListener() {
    
        @Override
        public void onPlayStoryChanged(PlayControllerDTO dto) {
            
        }
    
        @Override
        public void onPlayStateChanged(MediaPlayerService.State newState) {
            // Preparing counts as playing, so an alarm that starts during buffering still pauses
            // playback and later resumes it.
            mRunning = (newState == MediaPlayerService.State.Playing || newState == MediaPlayerService.State.Preparing);
        }

        @Override
        public void onPlayError(PlayControllerDTO dto) {
            mBackup = false;
            mRunning = false;
        }
    
        @Override
        public void onPlayCompleted(PlayControllerDTO dto) {
            mBackup = false;
            mRunning = false;
        }
    
        @Override
        public void onProgressChanged(long total, long cur,
                int percent) {
            
        }
    };

}
