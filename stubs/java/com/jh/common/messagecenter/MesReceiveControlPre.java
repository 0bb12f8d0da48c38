// Stand-in for the maker's message-centre component:
// com.jh.common.messagecenter.MesReceiveControlPre (the message-receiving settings, kept in
// SharedPreferences).
package com.jh.common.messagecenter;

import android.content.Context;
import android.content.SharedPreferences;

public class MesReceiveControlPre {

	private static final String PREFS = "jh_message_receive_control";
	private static final String KEY_FEEDBACK_ENABLE = "feedback_message_enable";

	private static MesReceiveControlPre instance;

	private final SharedPreferences prefs;

	private MesReceiveControlPre(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized MesReceiveControlPre getInstance(Context context) {
		if (instance == null) {
			instance = new MesReceiveControlPre(context);
		}
		return instance;
	}

	public void setFeedbackMessageEnable(boolean enable) {
		prefs.edit().putBoolean(KEY_FEEDBACK_ENABLE, enable).commit();
	}
}
