/*
 * Turns media broadcasts into calls on the shared PlayController. An audio-becoming-noisy
 * broadcast pauses playback. A media-button broadcast is mapped by key code to play, pause,
 * toggle, stop, next or previous.
 */
package com.jh.mvp.play.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

/**
 * 耳机、线控等媒体按键的接收者（MediaPlayerService 获得音频焦点时注册），也在耳机拔出时暂停播放
 */
public class MusicIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PlayController controller = PlayController.getInstance();
		if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
			controller.pause(false);
		} else if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// Each press sends a down event and an up event; acting only on ACTION_DOWN keeps one
			// press from toggling twice. A missing key event is ignored.
			if (keyEvent == null || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
				return;
			}
			// Other key codes match no case and are ignored.
			switch (keyEvent.getKeyCode()) {
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				// Any state other than Playing makes the hook and play-pause keys start playback.
				if (controller.getPlayState() == MediaPlayerService.State.Playing) {
					controller.pause(false);
				} else {
					controller.play(false);
				}
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				controller.play(false);
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				controller.pause(false);
				break;
			case KeyEvent.KEYCODE_MEDIA_STOP:
				controller.stop();
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				controller.next(false);
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				controller.previous();
				break;
			}
		}
	}
}
