// Stand-in for the maker's message-centre component:
// com.jh.common.messagecenter.notification.NotifyManager (posts a message's notification; a tap
// sends the given intent as a broadcast).
package com.jh.common.messagecenter.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.jh.common.app.application.AppSystem;

public class NotifyManager {

	private static final String CHANNEL_ID = "jh_messages";

	private static NotifyManager instance;

	private boolean hasSound = true;
	private boolean hasVibrate = true;

	private NotifyManager() {
	}

	public static synchronized NotifyManager getManager() {
		if (instance == null) {
			instance = new NotifyManager();
		}
		return instance;
	}

	public void setHasSound(boolean hasSound) {
		this.hasSound = hasSound;
	}

	public void setHasVibrate(boolean hasVibrate) {
		this.hasVibrate = hasVibrate;
	}

	@SuppressWarnings("deprecation")
	public void notifyMessageToBroadcastReceiver(String tickerText, int icon, String title,
			String content, Intent intent, int notifyId, int requestCode, RemoteViews views) {
		Context context = AppSystem.getInstance().getContext().getApplicationContext();
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "消息",
					NotificationManager.IMPORTANCE_DEFAULT);
			manager.createNotificationChannel(channel);
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		int defaults = 0;
		if (hasSound) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (hasVibrate) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		PendingIntent pending = PendingIntent.getBroadcast(context, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(icon).setTicker(tickerText).setContentTitle(title)
				.setContentText(content).setContentIntent(pending).setAutoCancel(true)
				.setDefaults(defaults);
		if (views != null) {
			builder.setContent(views);
		}
		manager.notify(notifyId, builder.build());
	}
}
