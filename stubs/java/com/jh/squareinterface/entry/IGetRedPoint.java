/*
 * Stand-in for the square component's interface (com.jh.squareinterface.entry.IGetRedPoint):
 * whether the square has unread messages.
 */
package com.jh.squareinterface.entry;

import android.content.Context;

public interface IGetRedPoint {

	boolean hasMessage(Context context);
}
