package com.jh.mvp.common.view.refreshable;

import android.view.View;

/**
 * Keeps the internal empty-view setter apart from the pass-through setEmptyView that callers use.
 */
public interface EmptyViewMethodAccessor {
	
	/**
	 * Calls PullToRefreshBase's setEmptyView method
	 * 
	 * @param newEmptyView - Empty View to set
	 */
	public void setEmptyViewInternal(View newEmptyView);

	/**
	 * This is a passthrough method, so any view set using it can be used by the
	 * user later on.
	 * <p/>
	 * 
	 * @param newEmptyView - Empty View to set
	 */
	public void setEmptyView(View newEmptyView);

}
