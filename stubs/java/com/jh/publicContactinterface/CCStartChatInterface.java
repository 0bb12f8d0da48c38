/*
 * Stand-in for the contact component's interface (com.jh.publicContactinterface.
 * CCStartChatInterface): opens chats. No contact component is built in, so none is found.
 */
package com.jh.publicContactinterface;

import android.content.Context;

public interface CCStartChatInterface {

	void startGroupChat(Context context, String id, String groupName, boolean isChat);

	void startSingleChat(Context context, String userId, String appId, String userName,
			String uIcon);
}
