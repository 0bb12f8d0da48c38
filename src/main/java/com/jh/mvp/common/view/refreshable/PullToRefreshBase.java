/*
 * The wrapper stacks a header row, the subclass's view and a footer row. Negative top and bottom
 * padding equal to the row heights keeps the rows out of sight, and a pull is shown by scrolling
 * the wrapper itself: a negative scrollY reveals the header and a positive one the footer.
 * onInterceptTouchEvent records the down point and takes the gesture once a move passes the touch
 * slop in an allowed direction at a ready edge; onTouchEvent then passes moves to pullEvent and,
 * on release, starts a refresh or springs back. Every state change goes through setState and every
 * animated scroll through smoothScrollTo, which keeps only one SmoothScrollRunnable live.
 */
package com.jh.mvp.common.view.refreshable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A vertical wrapper that puts a loading row above and below a refreshable view of type T. When
 * the view is scrolled to its start (or end) and the user keeps pulling, the row comes into sight;
 * pulled far enough and released, the wrapper enters the refreshing state and tells its refresh
 * listener, which calls onRefreshComplete once the new data is in. setRefreshing shows the
 * refreshing row without telling the listener, for loads the caller starts itself.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements IPullToRefresh<T> {

	/** Pull distance is divided by this, so the rows follow the finger at half speed. */
	private static final float FRICTION = 2.0f;
	/**
	 * Length of each animated scroll, whether to a row or back to 0.
	 */
	private static final int SMOOTH_SCROLL_DURATION_MS = 200;

	public static enum Mode {
		/** No pulling at all. */
		DISABLED,
		/** Pull down at the start of the view to refresh. */
		PULL_DOWN_TO_REFRESH,
		/** Pull up at the end of the view to load more. */
		PULL_UP_TO_REFRESH,
		/** Both directions. */
		BOTH;

		boolean canPullDown() {
			return this == PULL_DOWN_TO_REFRESH || this == BOTH;
		}

		boolean canPullUp() {
			return this == PULL_UP_TO_REFRESH || this == BOTH;
		}
	}

	public static enum State {
		/** Nothing shown, nothing pulled. */
		RESET,
		/** Pulled, but not far enough yet. */
		PULL_TO_REFRESH,
		/** Pulled far enough; releasing refreshes. */
		RELEASE_TO_REFRESH,
		/** Refreshing after a pull. */
		REFRESHING,
		/** Refreshing because setRefreshing was called. */
		MANUAL_REFRESHING
	}

	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Receives direction-specific calls; setting either kind of listener clears the other, so only
	 * one kind is kept.
	 */
	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnPullEventListener<V extends View> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	private T mRefreshableView;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;

	private Mode mMode = Mode.PULL_DOWN_TO_REFRESH;
	/**
	 * The direction of the current or last pull; it decides which row gets scrolled to and which
	 * OnRefreshListener2 method runs, and updateUIForMode sets it so it is non-null after init.
	 */
	private Mode mCurrentMode;
	private State mState = State.RESET;

	/**
	 * When true, a drag only starts if it is more vertical than horizontal, so sideways swipes
	 * stay with the child.
	 */
	private boolean mFilterTouchEvents = true;
	private boolean mOverScrollEnabled = true;
	/**
	 * When true, every touch is consumed while refreshing, so the child cannot scroll.
	 */
	private boolean mDisableScrollingWhileRefreshing = true;
	/**
	 * Read only by setRefreshing, to decide whether the row is scrolled into sight.
	 */
	private boolean mShowViewWhileRefreshing = true;

	private int mTouchSlop;
	/**
	 * The initial values anchor the pull distance in pullEvent; the last values anchor the slop
	 * test and track the finger.
	 */
	private float mInitialMotionX, mInitialMotionY;
	private float mLastMotionX, mLastMotionY;
	/**
	 * True from the move that passes the slop until up or cancel; meanwhile onInterceptTouchEvent
	 * claims every event except a down.
	 */
	private boolean mIsBeingDragged;

	private Interpolator mScrollAnimationInterpolator = new DecelerateInterpolator();
	private SmoothScrollRunnable mCurrentSmoothScrollRunnable;

	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private OnPullEventListener<T> mOnPullEventListener;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Makes the view that this wrapper refreshes; attrs are those given to the wrapper.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * Whether the refreshable view shows its first content at the top, so a pull down starts.
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * Whether the refreshable view shows its last content at the bottom, so a pull up starts.
	 */
	protected abstract boolean isReadyForPullEnd();

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// Called from the constructor, before the subclass's own field initialisers run, so
		// implementations must not depend on subclass fields.
		mRefreshableView = createRefreshableView(context, attrs);
		mHeaderLayout = new LoadingLayout(context, "下拉刷新", "松开刷新");
		mFooterLayout = new LoadingLayout(context, "上拉加载更多", "松开加载更多");

		addView(mHeaderLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// A height of 0 with weight 1 lets the view take whatever space the rows leave; with the
		// rows padded away, it fills the wrapper.
		addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Needs both rows to exist, because it changes their visibility and measures them.
		updateUIForMode();
	}

	@Override
	public final T getRefreshableView() {
		return mRefreshableView;
	}

	@Override
	public final boolean getFilterTouchEvents() {
		return mFilterTouchEvents;
	}

	@Override
	public final void setFilterTouchEvents(boolean filterTouchEvents) {
		mFilterTouchEvents = filterTouchEvents;
	}

	@Override
	public final Mode getCurrentMode() {
		return mCurrentMode;
	}

	@Override
	public final Mode getMode() {
		return mMode;
	}

	@Override
	public final void setMode(Mode mode) {
		// Setting the same mode again does nothing.
		if (mode != mMode) {
			mMode = mode;
			updateUIForMode();
		}
	}

	@Override
	public final boolean isPullToRefreshEnabled() {
		return mMode != Mode.DISABLED;
	}

	@Override
	public final boolean isPullToRefreshOverScrollEnabled() {
		return mOverScrollEnabled;
	}

	@Override
	public final void setPullToRefreshOverScrollEnabled(boolean enabled) {
		mOverScrollEnabled = enabled;
		mRefreshableView.setOverScrollMode(enabled ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER);
	}

	@Override
	public final boolean isRefreshing() {
		return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
	}

	@Override
	public final State getState() {
		return mState;
	}

	@Override
	public final boolean isDisableScrollingWhileRefreshing() {
		return mDisableScrollingWhileRefreshing;
	}

	@Override
	public final void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing) {
		mDisableScrollingWhileRefreshing = disableScrollingWhileRefreshing;
	}

	@Override
	public final boolean getShowViewWhileRefreshing() {
		return mShowViewWhileRefreshing;
	}

	@Override
	public final void setShowViewWhileRefreshing(boolean showView) {
		mShowViewWhileRefreshing = showView;
	}

	@Override
	public final void setScrollAnimationInterpolator(Interpolator interpolator) {
		mScrollAnimationInterpolator = interpolator;
	}

	@Override
	public final void setOnPullEventListener(OnPullEventListener<T> listener) {
		mOnPullEventListener = listener;
	}

	@Override
	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		// Clearing the other kind means callRefreshListener has exactly one listener to call.
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	@Override
	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setSubHeaderText(label);
		mFooterLayout.setSubHeaderText(label);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		setLoadingDrawable(drawable, Mode.BOTH);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable, Mode mode) {
		for (LoadingLayout layout : getLayouts(mode)) {
			layout.setLoadingDrawable(drawable);
		}
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		setPullLabel(pullLabel, Mode.BOTH);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel, Mode mode) {
		for (LoadingLayout layout : getLayouts(mode)) {
			// The field is written directly, then refreshLabel shows it at once if the current
			// state uses it.
			layout.mPullLabel = pullLabel;
			layout.refreshLabel(mState);
		}
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		setReleaseLabel(releaseLabel, Mode.BOTH);
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel, Mode mode) {
		for (LoadingLayout layout : getLayouts(mode)) {
			layout.mReleaseLabel = releaseLabel;
			layout.refreshLabel(mState);
		}
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		setRefreshingLabel(refreshingLabel, Mode.BOTH);
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel, Mode mode) {
		for (LoadingLayout layout : getLayouts(mode)) {
			layout.mRefreshingLabel = refreshingLabel;
			layout.refreshLabel(mState);
		}
	}

	/**
	 * DISABLED gives an empty array, so the setters' loops change nothing.
	 */
	private LoadingLayout[] getLayouts(Mode mode) {
		if (mode == Mode.PULL_DOWN_TO_REFRESH) {
			return new LoadingLayout[] { mHeaderLayout };
		} else if (mode == Mode.PULL_UP_TO_REFRESH) {
			return new LoadingLayout[] { mFooterLayout };
		} else if (mode == Mode.BOTH) {
			return new LoadingLayout[] { mHeaderLayout, mFooterLayout };
		}
		return new LoadingLayout[0];
	}

	@Override
	public final void setRefreshing() {
		setRefreshing(true);
	}

	/**
	 * Shows the refreshing row (the top one unless only pulling up is allowed) without telling
	 * the refresh listener. With doScroll the row is scrolled into sight.
	 */
	@Override
	public final void setRefreshing(boolean doScroll) {
		// Ignored while already refreshing or while disabled; BOTH picks the header, and only
		// PULL_UP_TO_REFRESH picks the footer.
		if (!isRefreshing() && isPullToRefreshEnabled()) {
			mCurrentMode = mMode.canPullDown() ? Mode.PULL_DOWN_TO_REFRESH : Mode.PULL_UP_TO_REFRESH;
			setState(State.MANUAL_REFRESHING);
			if (doScroll && mShowViewWhileRefreshing) {
				// The scroll is negative for the header and positive for the footer; a row not yet
				// laid out has height 0, and then no scroll runs.
				smoothScrollTo(mCurrentMode == Mode.PULL_DOWN_TO_REFRESH ? -mHeaderLayout.getHeight()
						: mFooterLayout.getHeight());
			}
		}
	}

	@Override
	public final void onRefreshComplete() {
		if (isRefreshing()) {
			// Only acts while refreshing; the state is reset first so both labels change back
			// before the rows slide away.
			setState(State.RESET);
			smoothScrollTo(0);
		}
	}

	private void setState(State state) {
		mState = state;
		mHeaderLayout.refreshLabel(state);
		mFooterLayout.refreshLabel(state);
		if (mOnPullEventListener != null) {
			mOnPullEventListener.onPullEvent(this, mState, mCurrentMode);
		}
	}

	/**
	 * With an OnRefreshListener2 and a current mode in neither pull direction, nothing is called.
	 */
	private void callRefreshListener() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mCurrentMode == Mode.PULL_DOWN_TO_REFRESH) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else if (mCurrentMode == Mode.PULL_UP_TO_REFRESH) {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	private void updateUIForMode() {
		mHeaderLayout.setVisibility(mMode.canPullDown() ? View.VISIBLE : View.GONE);
		mFooterLayout.setVisibility(mMode.canPullUp() ? View.VISIBLE : View.GONE);
		// DISABLED, BOTH and PULL_DOWN_TO_REFRESH all start as a pull down; only
		// PULL_UP_TO_REFRESH starts as a pull up.
		mCurrentMode = mMode != Mode.PULL_UP_TO_REFRESH ? Mode.PULL_DOWN_TO_REFRESH : Mode.PULL_UP_TO_REFRESH;
		refreshLoadingViewsSize();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Posted, so the rows are measured again after this size callback returns, using the new
		// width.
		post(new Runnable() {
			@Override
			public void run() {
				refreshLoadingViewsSize();
			}
		});
	}

	/**
	 * Keeps both loading rows just outside the wrapper, by padding it with their negative
	 * heights.
	 */
	private void refreshLoadingViewsSize() {
		// A row whose direction is not allowed counts as 0, so no padding is taken off for it.
		int top = mMode.canPullDown() ? measureHeight(mHeaderLayout) : 0;
		int bottom = mMode.canPullUp() ? measureHeight(mFooterLayout) : 0;
		// For example, with a 60 px header and footer in BOTH mode, the padding is -60 at top and
		// bottom, which places each row just past its edge.
		setPadding(getPaddingLeft(), -top, getPaddingRight(), -bottom);
	}

	private int measureHeight(View view) {
		int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 0), MeasureSpec.UNSPECIFIED);
		// A height of UNSPECIFIED lets the row report its natural height.
		view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	/**
	 * True when any allowed edge is reached; the move direction then picks which edge applies.
	 */
	private boolean isReadyForPull() {
		if (mMode.canPullDown() && isReadyForPullStart()) {
			return true;
		}
		return mMode.canPullUp() && isReadyForPullEnd();
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled()) {
			return false;
		}
		final int action = event.getAction();
		// Up and cancel always end a drag and leave the event to the child.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE: {
			// Claiming moves during a refresh keeps the child from scrolling when that option is
			// on.
			if (isRefreshing() && mDisableScrollingWhileRefreshing) {
				return true;
			}
			if (isReadyForPull()) {
				final float y = event.getY(), x = event.getX();
				// mLastMotionY only changes on down and when a drag starts, so the difference
				// builds up from the down point.
				final float diff = y - mLastMotionY;
				final float absDiff = Math.abs(diff);
				final float oppositeDiff = Math.abs(x - mLastMotionX);
				// With a slop of 16, a move of 20 down and 5 across starts a drag; 20 down and 30
				// across does not while filtering is on.
				if (absDiff > mTouchSlop && (!mFilterTouchEvents || absDiff > oppositeDiff)) {
					// A positive difference means the finger moved down; the edge is checked again
					// because isReadyForPull may have passed for the other edge only.
					if (mMode.canPullDown() && diff >= 1f && isReadyForPullStart()) {
						mLastMotionY = y;
						mLastMotionX = x;
						mIsBeingDragged = true;
						mCurrentMode = Mode.PULL_DOWN_TO_REFRESH;
					} else if (mMode.canPullUp() && diff <= -1f && isReadyForPullEnd()) {
						mLastMotionY = y;
						mLastMotionX = x;
						mIsBeingDragged = true;
						mCurrentMode = Mode.PULL_UP_TO_REFRESH;
					}
				}
			}
			break;
		}
		case MotionEvent.ACTION_DOWN: {
			if (isReadyForPull()) {
				mLastMotionY = mInitialMotionY = event.getY();
				mLastMotionX = mInitialMotionX = event.getX();
				mIsBeingDragged = false;
			}
			break;
		}
		}
		// Returning true takes the gesture from the child, which Android then sends a cancel.
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled()) {
			return false;
		}
		if (isRefreshing() && mDisableScrollingWhileRefreshing) {
			return true;
		}
		// A down that touches a screen edge is left alone.
		if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE: {
			if (mIsBeingDragged) {
				mLastMotionY = event.getY();
				mLastMotionX = event.getX();
				pullEvent();
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_DOWN: {
			if (isReadyForPull()) {
				mLastMotionY = mInitialMotionY = event.getY();
				mLastMotionX = mInitialMotionX = event.getX();
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// Released past the row height: the row is held fully in sight, then the listener
				// is told.
				if (mState == State.RELEASE_TO_REFRESH) {
					setState(State.REFRESHING);
					smoothScrollTo(mCurrentMode == Mode.PULL_DOWN_TO_REFRESH ? -mHeaderLayout.getHeight()
							: mFooterLayout.getHeight());
					callRefreshListener();
					return true;
				}
				// A drag during a refresh, when scrolling is allowed, springs back without leaving
				// the refreshing state.
				if (isRefreshing()) {
					smoothScrollTo(0);
					return true;
				}
				setState(State.RESET);
				smoothScrollTo(0);
				return true;
			}
			break;
		}
		}
		return false;
	}

	/**
	 * Follows the finger and switches between "pull" and "release" once the row is fully shown.
	 */
	private void pullEvent() {
		final int newScrollValue;
		final int itemDimension;
		if (mCurrentMode == Mode.PULL_UP_TO_REFRESH) {
			// A pull up counts only while the finger is above the start point, halved by FRICTION;
			// from 500 to 380 this scrolls to 120 / 2 = 60. A pull down gives negative values:
			// from 300 to 440, min(-140, 0) / 2 = -70.
			newScrollValue = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
			itemDimension = mFooterLayout.getHeight();
		} else {
			newScrollValue = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
			itemDimension = mHeaderLayout.getHeight();
		}
		scrollTo(0, newScrollValue);
		// Skipped while refreshing, so a drag then only moves the rows.
		if (newScrollValue != 0 && !isRefreshing()) {
			// With a 60 px header, -50 gives PULL_TO_REFRESH and -70 gives RELEASE_TO_REFRESH;
			// going back under 60 returns to PULL_TO_REFRESH, and RESET must pass through
			// PULL_TO_REFRESH before release.
			if (mState != State.PULL_TO_REFRESH && itemDimension >= Math.abs(newScrollValue)) {
				setState(State.PULL_TO_REFRESH);
			} else if (mState == State.PULL_TO_REFRESH && itemDimension < Math.abs(newScrollValue)) {
				setState(State.RELEASE_TO_REFRESH);
			}
		}
	}

	private void smoothScrollTo(int newScrollValue) {
		// The running animation is stopped first so two never fight; already being at the target
		// starts none.
		if (mCurrentSmoothScrollRunnable != null) {
			mCurrentSmoothScrollRunnable.stop();
		}
		if (getScrollY() != newScrollValue) {
			mCurrentSmoothScrollRunnable = new SmoothScrollRunnable(getScrollY(), newScrollValue);
			post(mCurrentSmoothScrollRunnable);
		}
	}

	private final class SmoothScrollRunnable implements Runnable {
		private final int mScrollToY;
		private final int mScrollFromY;
		private boolean mContinueRunning = true;
		/**
		 * -1 means not started; the first run stamps the time, so timing begins at the first frame
		 * rather than at post.
		 */
		private long mStartTime = -1;

		SmoothScrollRunnable(int fromY, int toY) {
			mScrollFromY = fromY;
			mScrollToY = toY;
		}

		@Override
		public void run() {
			if (mStartTime == -1) {
				mStartTime = SystemClock.uptimeMillis();
			}
			// Maps elapsed time onto 0..1000; after 100 ms that is 500, and the default
			// DecelerateInterpolator gives 0.75, so a scroll from 0 to -60 moves to -45.
			long normalizedTime = (1000 * (SystemClock.uptimeMillis() - mStartTime)) / SMOOTH_SCROLL_DURATION_MS;
			normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
			final int deltaY = Math.round((mScrollFromY - mScrollToY)
					* mScrollAnimationInterpolator.getInterpolation(normalizedTime / 1000f));
			scrollTo(0, mScrollFromY - deltaY);
			// Repeats every frame until the target is reached; stop clears the flag so a run
			// already in progress does not post again.
			if (mContinueRunning && mScrollToY != mScrollFromY - deltaY) {
				SDK16.postOnAnimation(PullToRefreshBase.this, this);
			}
		}

		void stop() {
			mContinueRunning = false;
			// removeCallbacks drops a pending run; the flag covers a run that is executing.
			removeCallbacks(this);
		}
	}

	/**
	 * The row shown while pulling: a spinner or the loading drawable, the label of the state and
	 * an optional second line.
	 */
	private static final class LoadingLayout extends LinearLayout {
		private final ProgressBar mProgress;
		private final ImageView mImage;
		private final TextView mHeaderText;
		private final TextView mSubHeaderText;
		/**
		 * Package-private so the outer label setters can write them and then call refreshLabel.
		 */
		CharSequence mPullLabel;
		CharSequence mReleaseLabel;
		CharSequence mRefreshingLabel = "正在加载...";

		LoadingLayout(Context context, CharSequence pullLabel, CharSequence releaseLabel) {
			super(context);
			mPullLabel = pullLabel;
			mReleaseLabel = releaseLabel;
			setOrientation(LinearLayout.HORIZONTAL);
			setGravity(Gravity.CENTER);
			int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
			setPadding(padding, padding, padding, padding);

			mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			mProgress.setVisibility(View.GONE);
			addView(mProgress);
			mImage = new ImageView(context);
			mImage.setVisibility(View.GONE);
			addView(mImage);

			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setGravity(Gravity.CENTER_HORIZONTAL);
			texts.setPadding(padding, 0, 0, 0);
			mHeaderText = new TextView(context);
			mSubHeaderText = new TextView(context);
			mSubHeaderText.setVisibility(View.GONE);
			texts.addView(mHeaderText);
			texts.addView(mSubHeaderText);
			addView(texts);
			refreshLabel(State.RESET);
		}

		void refreshLabel(State state) {
			// Refreshing shows the spinner and the refreshing label, RELEASE_TO_REFRESH shows the
			// release label, and any other state shows the pull label.
			boolean refreshing = state == State.REFRESHING || state == State.MANUAL_REFRESHING;
			mHeaderText.setText(refreshing ? mRefreshingLabel
					: state == State.RELEASE_TO_REFRESH ? mReleaseLabel : mPullLabel);
			mProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
			// The image shows only when a drawable is set and the row is not refreshing.
			mImage.setVisibility(!refreshing && mImage.getDrawable() != null ? View.VISIBLE : View.GONE);
		}

		void setSubHeaderText(CharSequence label) {
			mSubHeaderText.setText(label);
			mSubHeaderText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
		}

		void setLoadingDrawable(Drawable drawable) {
			mImage.setImageDrawable(drawable);
			// While the spinner is visible the new image stays hidden until the next refreshLabel.
			mImage.setVisibility(drawable != null && mProgress.getVisibility() != View.VISIBLE ? View.VISIBLE
					: View.GONE);
		}
	}
}
