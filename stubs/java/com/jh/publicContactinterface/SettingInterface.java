/*
 * Stand-in for the contact component's interface (com.jh.publicContactinterface.SettingInterface):
 * per-user notification settings of the message centre.
 */
package com.jh.publicContactinterface;

public interface SettingInterface {

	void setIsNotifySound(String userId, boolean enable);

	void setIsNotifyVibrate(String userId, boolean enable);

	void setIsNotifyShow(String userId, boolean enable);

	void setHomePaper(String name);

	boolean hasNewMessage(String userId);
}
