package com.jh.square.message;

import android.content.Context;

import com.jh.square.cache.MessageSharePreference;
import com.jh.squareinterface.entry.IGetRedPoint;

/**
 * The square's answer to the app's red point (SquareReflction.hasSquareMessage creates it through
 * DependencyManage): true while the new-message flag that MessageSharePreference keeps for the
 * current user is set.
 */
public class RedPointPreference implements IGetRedPoint {

	@Override
	public boolean hasMessage(Context context) {
		// Nothing is kept between calls; each call asks a new MessageSharePreference.
		return new MessageSharePreference(context).hasMessage();
	}
}
