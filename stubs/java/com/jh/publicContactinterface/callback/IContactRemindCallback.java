/*
 * Stand-in for the contact component's interface (com.jh.publicContactinterface.callback.
 * IContactRemindCallback): told whether the unread badge shows (View.VISIBLE) or not.
 */
package com.jh.publicContactinterface.callback;

public interface IContactRemindCallback {

	void hasNewMessage(int visibleOrGone);
}
