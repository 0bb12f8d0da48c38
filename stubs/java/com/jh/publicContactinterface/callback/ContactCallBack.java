/*
 * Stand-in for the contact component's interface (com.jh.publicContactinterface.callback.
 * ContactCallBack): hands received messages (as JSON) to the message centre.
 */
package com.jh.publicContactinterface.callback;

public interface ContactCallBack {

	void call(long code, String json);
}
