/*
 * Stand-in for the gold component's interface
 * (com.jinhe.goldappInterface.interfaces.IstartRedPaperView): opens the daily red paper screen.
 */
package com.jinhe.goldappInterface.interfaces;

import android.content.Context;

public interface IstartRedPaperView {

	void startRedPaperView(Context context, String userId);
}
