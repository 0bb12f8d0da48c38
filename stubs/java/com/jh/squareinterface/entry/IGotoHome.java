/*
 * Stand-in for the square component's interface (com.jh.squareinterface.entry.IGotoHome): opens a
 * user's square page.
 */
package com.jh.squareinterface.entry;

import android.content.Context;

public interface IGotoHome {

	void startHome(Context context, String userid, String username, String headImg, String sign,
			String appId);
}
