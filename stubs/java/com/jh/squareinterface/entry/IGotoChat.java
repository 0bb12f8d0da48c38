/*
 * Stand-in for the square component's interface (com.jh.squareinterface.entry.IGotoChat): opens a
 * chat with a user.
 */
package com.jh.squareinterface.entry;

import android.content.Context;

public interface IGotoChat {

	void chat(Context context, String userId, String appId, String userName, String uIcon);
}
