package com.jh.mvp.common.view.refreshable;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Interpolator;

import com.jh.mvp.common.view.refreshable.PullToRefreshBase.Mode;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase.OnPullEventListener;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase.OnRefreshListener;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase.OnRefreshListener2;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase.State;

/**
 * Contract for a pull-to-refresh wrapper around a refreshable view of type T. The same T types the
 * pull and refresh listeners, so their callbacks get the wrapper typed for that view. getMode is
 * the set of modes allowed; getCurrentMode is the direction being pulled right now.
 */
public interface IPullToRefresh<T extends View> {

	/**
	 * @return Whether or not the Filtering can be done through Touch Events.
	 */
	public boolean getFilterTouchEvents();

	/**
	 * @return the mode the View is currently pulling in
	 */
	public Mode getCurrentMode();

	/**
	 * @return the mode that this View is currently in
	 */
	public Mode getMode();

	/**
	 * @return the View which is currently handling the Refresh.
	 */
	public T getRefreshableView();

	/**
	 * @return Whether Pull-to-Refresh is enabled.
	 */
	public boolean isPullToRefreshEnabled();

	/**
	 * @return Whether Over Scrolling is enabled.
	 */
	public boolean isPullToRefreshOverScrollEnabled();

	/**
	 * @return true if the View is currently the <em>Refreshing</em> state
	 */
	public boolean isRefreshing();

	/**
	 * Call this when your Refresh has finished to reset the UI.
	 */
	public void onRefreshComplete(); 

	/**
	 * By calling setFilterTouchEvents(boolean) you can enable or disable the filtering of Touch
	 * Events.
	 * 
	 * @param filterTouchEvents
	 *            - true if you want to enable the functionality otherwise false.
	 */
	public void setFilterTouchEvents(boolean filterTouchEvents);

	/**
	 * Set's the Last Updated Text.
	 * 
	 * @param label
	 *            - Label to display
	 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * Set the drawable used in the loading layout.
	 * 
	 * @param drawable
	 *            - Drawable to display
	 */
	public void setLoadingDrawable(Drawable drawable);

	/**
	 * Set the drawable used in the loading layout for the specified mode.
	 * 
	 * @param drawable - Drawable to display
	 * @param mode - Mode to display the drawable for
	 */
	public void setLoadingDrawable(Drawable drawable, Mode mode);

	/**
	 * Sets which modes the View can display.
	 * 
	 * @param mode
	 *            - New Mode for this View
	 */
	public void setMode(Mode mode);

	/**
	 * Set OnPullEventListener. The listener will be called when the current PullToRefreshListener
	 * changes it's state.
	 * 
	 * @param listener
	 *            - Listener that will receive events.
	 */
	public void setOnPullEventListener(OnPullEventListener<T> listener);

	/**
	 * Sets the Listener to be called when the user want's to Refresh.
	 * 
	 * @param refreshListener
	 *            - Listener to call when we're Pull-to-Refreshing!
	 */
	public void setOnRefreshListener(OnRefreshListener<T> refreshListener);

	/**
	 * Sets the Listener to be called when the user want's to Refresh.
	 * 
	 * @param refreshListener
	 *            - Listener to call when we're Pull-to-Refreshing!
	 */
	public void setOnRefreshListener(OnRefreshListener2<T> refreshListener);

	/**
	 * A mutator to enable/disable Overscroll for the the current View
	 * 
	 * @param enabled
	 *            Whether it should be possible for the View to overscroll.
	 */
	public void setPullToRefreshOverScrollEnabled(boolean enabled);

	/**
	 * Set the text to display when Pull-to-Refresh is in the 'Pull Label' state.
	 * 
	 * @param pullLabel
	 *            - String to display
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * Set the label to display when the specified Mode is in the 'Pull Label' state.
	 * 
	 * @param pullLabel
	 *            - String to display
	 * @param mode
	 *            - Mode to set for
	 */
	public void setPullLabel(CharSequence pullLabel, Mode mode);

	/**
	 * Sets the View to the Refreshing state.
	 * 
	 * This can be used to programmatically refresh the View
	 */
	public void setRefreshing();

	/**
	 * Set the text to display when the user has released their Finger and Pull-to-Refresh is in
	 * the 'Release Label' state.
	 * 
	 * @param releaseLabel - String to display
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * Set the label to display when the specified Mode is in the 'Release Label' state.
	 * 
	 * @param releaseLabel - String to display
	 * @param mode - Mode to set for
	 */
	public void setReleaseLabel(CharSequence releaseLabel, Mode mode);

	/**
	 * Set the text to display when the user has pushed and is Refreshing.
	 * 
	 * @param refreshingLabel  - String to display
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * Set the label to display when the specified Mode is Refreshing.
	 * 
	 * @param refreshingLabel - String to display
	 * @param mode - Mode to set for
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel, Mode mode);

	/**
	 * An mutator to enable/disable whether the 'refreshing' animation should be disabled when the
	 * user touches the Pull-to-Refresh View while the refresh is taking place.
	 * 
	 * @param disableScrollingWhileRefreshing
	 *            - true if you want to disable the 'bounce' animation.
	 */
	public void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing);
	
	/**
	 * Whether the View should be shown while Refreshing.
	 * 
	 * @param showView - true if the View should be shown
	 */
	public void setShowViewWhileRefreshing(boolean showView);

	/**
	 * @return boolean - Whether scrolling is disabled while refreshing
	 */
	public boolean isDisableScrollingWhileRefreshing();

	/**
	 * Current state of the pull gesture, as a PullToRefreshBase.State.
	 */
	public State getState();

	/**
	 * Reads back the value given to setShowViewWhileRefreshing.
	 */
	public boolean getShowViewWhileRefreshing();
	
	/**
	 * Sets the Interpolator used to animate from one scroll position to another.
	 * 
	 * @param interpolator - Interpolator to use
	 */
	public void setScrollAnimationInterpolator(Interpolator interpolator);

	/**
	 * Variant of setRefreshing(). doScroll chooses whether entering the refreshing state also
	 * scrolls.
	 */
	public void setRefreshing(boolean doScroll);

}
