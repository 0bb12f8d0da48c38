/*
 * Broadcast receiver that only writes to standard output: one marker line for the SMS-received
 * action, and for any other non-null action a marker line plus the action name.
 */
package com.jh.mvp.play.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SMSIntentReceiver extends BroadcastReceiver {
	public static final String SMS_ALERT_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	@Override
	public void onReceive(Context context, Intent intent) {
		if (SMS_ALERT_ACTION.equals(intent.getAction())) {
			System.out.println("333333333333333");
			// 短信提示
		}else if (intent.getAction() != null){
			System.out.println("5555555555555");
			System.out.println("intent.getAction():"+intent.getAction());
		}
	}

}
