/*
 * Turns a pushed message (a code plus a text) into a status-bar notification. Gold messages, whose
 * first ";" segment holds a ":" value, get text built from string resources and open
 * GoldMainActivity. Other messages are matched by code to a stored earn-method entry, which is
 * fetched in the background and saved first when it is not stored yet. Every posted notification
 * id is kept in ids so cancelNotification can remove them all later.
 */
package com.pelmedor.gold.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.pelmedor.gold.GoldMainActivity;
import com.pelmedor.gold.R;
import com.pelmedor.gold.controller.IGetEarnItemsCallBack;
import com.pelmedor.gold.controller.NotifyManager;
import com.pelmedor.gold.db.GoldEarnMethodDBHelper;
import com.pelmedor.gold.dto.GoldTuple;
import com.pelmedor.gold.dto.GoldTupleDTO;
import com.pelmedor.gold.task.GetEarnItemsTask;

import java.util.ArrayList;
import java.util.List;

public class DefaultGoldMesHandler implements IGoldMessage {
	private final String MARKBIT = ":";
	public static final String TF = "TF"; // 转账
	public static final String WDP = "WDP"; // 提现
	public static final String WDR = "WDR"; // 提现

	/**
	 * Ids of every notification this handler has posted, in order; cancelNotification cancels and
	 * empties it.
	 */
	private ArrayList<Integer> ids = new ArrayList<Integer>();
	/**
	 * Created on the first background fetch and reused after that, so later fetches share one
	 * executor with a limit of 10.
	 */
	private ConcurrenceExcutor excutor;

	public void handleMessage(String code, String content) {
		if (TextUtils.isEmpty(content)) {
			return;
		}
		Context context = AppSystem.getInstance().getContext();
		// The code must not be null; it is trimmed before being compared with TF, WDP and WDR.
		String codeNow = code.trim();
		String result = "";
		// For example, content "a:50;b:Tom" splits into "a:50" and "b:Tom"; only the first segment
		// decides which branch runs.
		String[] split = content.split(";");
		boolean isclick = true;
		if (split != null && split.length > 0) {
			String[] spContent = split[0].split(MARKBIT);
			// resutl里面金币数
			if (spContent.length > 1) {
				// From "a:50" this gives goldCount "50".
				String goldCount = spContent[1];
				if (codeNow.equals(TF)) {
					String sender = "";
					// The sender is the value after ":" in the second segment, "Tom" in the
					// example; if that segment or value is missing, the exception is caught and
					// the sender stays "".
					try {
						sender = split[1].split(MARKBIT)[1];
					} catch (Exception e) {
						e.printStackTrace();
					}
					result = context.getString(R.string.you_get_a_couple_of)
							+ sender
							+ context.getString(R.string.de_zhuan_zhang)
							+ goldCount
							+ context.getString(R.string.ge_jin_bi);
				} else if (codeNow.equals(WDP))
					result = context.getString(R.string.yours) + goldCount
							+ context.getString(R.string.get_money_success_check_please);
				else if (codeNow.equals(WDR)) {
					result = context
							.getString(R.string.your_applcation_fail_please_contact);
					// A failed withdrawal turns isclick off, so the opened activity also receives
					// the gold amount as the "cashgold" extra.
					isclick = false;
				}
				NotificationManager notif = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = new Notification(R.drawable.icon,
						result, System.currentTimeMillis());
				Intent intent = new Intent(context, GoldMainActivity.class);
				intent.putExtra("imessage", true);
				if (!isclick)
					intent.putExtra("cashgold", goldCount);
				// The current time in milliseconds, cast to int, serves as both the notification
				// id and the PendingIntent request code.
				int id = (int) System.currentTimeMillis();
				// A distinct request code keeps each PendingIntent separate, so
				// FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification.
				PendingIntent pedningIntent = PendingIntent.getActivity(
						context, id, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(context, AppSystem
						.getInstance().getAPPName(), result, pedningIntent);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				long[] pattern = { 0, 100, 200 };
				notification.vibrate = pattern;
				notif.notify(id, notification);
				ids.add(id);
			} else {
				// With no ":" value, the code names an earn-method entry; the stored entry is used
				// directly if there is one.
				GoldTupleDTO dto = GoldEarnMethodDBHelper.getInstance()
						.getWebAppByAppCode(codeNow);
				if (dto != null) {
					sendNotifyFromApp(dto, context, content);
				} else {
					GetEarnItemsTask task = new GetEarnItemsTask(AppSystem.getInstance().getContext());
					final String appCode = codeNow;
					task.setCallBack(new IGetEarnItemsCallBack() {
						@Override
						public void initItemsData(GoldTuple dto) {
							// The fetched items are saved to the database first, and every item
							// whose first field matches the code, ignoring case, gets a
							// notification.
							List<GoldTupleDTO> datas = dto.getData();
							GoldEarnMethodDBHelper.getInstance().insertItems(datas);
							for(GoldTupleDTO data : datas){
								if(appCode.equalsIgnoreCase(data.getM_Item1())){
									sendNotifyFromApp(data, context, content);
								}
							}
						}
						
						@Override
						public void getItemsFail() {
						}
					});
					if (excutor == null) {
						excutor = new ConcurrenceExcutor(10);
					}
					// The task is queued only when the executor does not already hold it.
					if (!excutor.hasTask(task)) {
						excutor.addTask(task);
					}
				}
			}
		}
	}

	/**
	 * Builds the notification for an earn-method entry, with the raw message text as its body and
	 * the entry's second field as its title; it replaces any earlier notification for the same
	 * entry code.
	 */
	private void sendNotifyFromApp(GoldTupleDTO dto, Context context, String result) {
		NotificationManager notif = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon,
				result, System.currentTimeMillis());
		String url = dto.getM_Item4();
		String name = dto.getM_Item2();
		Intent intent = new Intent();
		// With no URL, the second field is used as an activity class name; otherwise a web page is
		// opened with the app id appended as a query parameter.
		if (TextUtils.isEmpty(url)) {
			intent.setClassName(context, name);
		} else {
			intent.setClassName(context, "com.pelmedor.gold.BaseWebContentActivity");
			intent.putExtra("url", url + "?appId="
					+ AppSystem.getInstance().getAppId());
			intent.putExtra("name", name);
			intent.putExtra("code", dto.getM_Item1());
			intent.putExtra("notify", true);
		}
		int id = (int) System.currentTimeMillis();
		PendingIntent pedningIntent = PendingIntent.getActivity(
				context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, dto.getM_Item2(), result,
				pedningIntent);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		long[] pattern = { 0, 100, 200 };
		notification.vibrate = pattern;
		// 取消之前的
		int lastId = NotifyManager.getNotifyId(dto.getM_Item1());
		if (lastId != -1) {
			notif.cancel(lastId);
		}

		// 显示新的
		NotifyManager.setNotifyIds(dto.getM_Item1(), id);
		notif.notify(id, notification);
		ids.add(id);
	}

	/**
	 * Cancels everything in ids, including notifications the user has already dismissed, and
	 * clears the list.
	 */
	public void cancelNotification() {
		NotificationManager notif = (NotificationManager) AppSystem
				.getInstance().getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		if (ids != null) {
			for (int id : ids)
				notif.cancel(id);
			ids.clear();
		}
	}

}
