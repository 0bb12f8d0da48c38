package com.pelmedor.gold;

import android.content.Context;

import com.jinhe.goldappInterface.interfaces.IstartRedPaperView;
import com.pelmedor.gold.redpaper.ShowRedPaperEveryday;

/**
 * The gold module's IstartRedPaperView, which the app finds through ImplerControl ("gold",
 * "IstartRedPaperView") when its main screen starts: it opens the daily red paper (or, when it
 * was shown today, looks for an ad lottery).
 */
public class StartRedPaperViewImpl implements IstartRedPaperView {

	@Override
	public void startRedPaperView(Context context, String userId) {
		ShowRedPaperEveryday.startView(context, userId);
	}
}
