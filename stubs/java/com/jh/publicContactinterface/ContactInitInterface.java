/*
 * Stand-in for the contact component's interface (com.jh.publicContactinterface.
 * ContactInitInterface): starts and stops the message centre.
 */
package com.jh.publicContactinterface;

import android.content.Context;

public interface ContactInitInterface {

	void initInApplicationOnCreate(Context context, Class<?> mainActivity, int iconId);

	void destoryContactHandler(Context context);
}
