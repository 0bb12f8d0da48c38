/*
 * Lays out its children, which must be TextViews, side by side in one row, sized so that
 * HRIZON_MENU_COUNT of them fill the width. A horizontal drag scrolls the row, with scrollTo
 * clamping every offset to 0..mMaxScorllX. On a down event, onInterceptTouchEvent records the
 * start x and whether an animation is running. onTouchEvent feeds a VelocityTracker, scrolls by
 * the finger's movement, and on release either flings one view width through the Scroller or, for
 * a tap, highlights the touched child. The tapped child's index, id and text are stored for the
 * getters.
 */
package com.jh.mvp.record.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

import com.jh.mvp.R;

//支持左右滑动
public class HrizontalMenu extends ViewGroup {
    private static final String TAG = "HrizontalMenu";
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    private VelocityTracker mVelocityTracker;
    private static final int SNAP_VELOCITY = 300;
    /**
     * Start x of the gesture, written only on ACTION_DOWN in onInterceptTouchEvent; it is used for
     * the touch-slop test.
     */
    private float mLastMotionX;
    /**
     * Last x seen by onTouchEvent; each move scrolls by the difference from it and then replaces
     * it.
     */
    private float mLastionMotionX;
    /**
     * Items per view width, read from styleable index 0 and defaulting to 4; it divides the width
     * in onMeasure, so it must not be 0.
     */
    private int HRIZON_MENU_COUNT = 4;
    private Scroller mScroller;
    private int mViewWidth;
    /**
     * Right-most allowed scrollX, recomputed on each layout.
     */
    private int mMaxScorllX;
    private int mTouchState;
    private int mTouchSlop;
    private int mMaximumVelocity;
    private static final int INVALID_POINTER = -1;
    private int mActivePointerId = INVALID_POINTER;
    private int mSelectIndex;
    private String mSelectId;
    private String mSelectText;

    public HrizontalMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedAttr = context.obtainStyledAttributes(attrs, R.styleable.HrizontalMenu);
        HRIZON_MENU_COUNT = typedAttr.getInt(0, 4);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mScroller = new Scroller(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed left to right, starting at the left padding and at top 0; GONE
        // children take no space.
        int mLeft = getPaddingLeft();
        for (int index = 0; index < getChildCount(); index++) {
            View childView = getChildAt(index);
            if (childView.getVisibility() != View.GONE) {
                int childWidth = childView.getMeasuredWidth();
                childView.layout(mLeft, 0, mLeft + childWidth,
                        childView.getMeasuredHeight());
                mLeft += childWidth;
            }
        }

        // For example, a width of 400, no padding and six 100px children give 600 - 400 = 200. It
        // is negative when the children are narrower than the view.
        mMaxScorllX = mLeft - mViewWidth + getPaddingRight();
        Log.d(TAG, "mMaxScorllX" + mMaxScorllX);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // For example, a width of 400, left padding 10 and a count of 4 give (400 - 20) / 4 = 95px
        // per child. The left padding is subtracted twice and the right padding is ignored.
        int childWidth = (mViewWidth - getPaddingLeft() * 2) / HRIZON_MENU_COUNT;
        int childCount = getChildCount();
        if (childCount % HRIZON_MENU_COUNT == 0) {
            childCount = childCount / HRIZON_MENU_COUNT;
        } else {
            childCount = childCount / HRIZON_MENU_COUNT + 1;
        }
        for (int index = 0, count = getChildCount(); index < count; index++) {
            getChildAt(index).measure(childWidth, heightMeasureSpec);
            getChildAt(index).setMinimumWidth(childWidth);
        }
    }

    /**
     * Every scroll path goes through this method: scrollBy during drags and computeScroll during
     * flings. The x < 0 case is tested first, then the upper bound.
     */
    public void scrollTo(int x, int y) {
        if (x < 0) {
            super.scrollTo(0, y);

            return;
        } else if (x > mMaxScorllX) {

            super.scrollTo(mMaxScorllX, y);
            return;
        } else {
            super.scrollTo(x, y);

        }


    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event, the down included, goes into the tracker so that snapScreen has the whole
        // gesture when the finger lifts.
        acquireVelocityTrackerAndAddMovement(ev);
        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN: {
                Log.d(TAG, "onTouchEventACTION_DOWN");
                if (mScroller != null) {

                    // Stops a running fling so the finger takes over from the current position.
                    if (!mScroller.isFinished()) {

                        mScroller.abortAnimation();
                    }


                }
                mLastionMotionX = ev.getX();
                mActivePointerId = ev.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float x = ev.getX();
                float y = ev.getY();
                // Distance is measured from the down x recorded in onInterceptTouchEvent. Once
                // past the slop, the state stays scrolling until up or cancel.
                if ((int) Math.abs(x - mLastMotionX) > mTouchSlop)
                    mTouchState = TOUCH_STATE_SCROLLING;
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    int pointerIndex;
                    if (mActivePointerId != INVALID_POINTER) {
                        pointerIndex = ev.findPointerIndex(mActivePointerId);
                    } else {
                        pointerIndex = 0;
                    }
                    // A finger moving right gives a positive delta, so scrollBy gets a negative
                    // value. For example, x going from 100 to 130 scrolls by -30 and shows earlier
                    // items.
                    int detax = (int) (ev.getX() - mLastionMotionX);
                    mLastionMotionX = ev.getX();
                    scrollBy(-detax, 0);

                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                float x = ev.getX();
                float y = ev.getY();
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    // Runs before the tracker and pointer id are released below, because
                    // snapScreen reads both.
                    snapScreen();
                } else {
                    resetChildBackground(x, y);
                }
                mTouchState = TOUCH_STATE_REST;
                releaseVelocityTracker();
                mActivePointerId = INVALID_POINTER;
                break;
            }
        }
        return true;
    }

    private void snapScreen() {
        final VelocityTracker velocityTracker = this.mVelocityTracker;
        // Units of 1000 give pixels per second, capped at the platform's maximum fling speed.
        velocityTracker.computeCurrentVelocity(1000, this.mMaximumVelocity);
        int velocityX;
        if (mActivePointerId != INVALID_POINTER) {
            velocityX = (int) velocityTracker.getXVelocity(mActivePointerId);
            int mScrollX = getScrollX();
            int that = mScrollX / mViewWidth;

            // A positive velocity means the finger moved right. For example, at scrollX 150 with
            // width 400 and velocity 500, the fling starts at 150 and runs -400 over one second,
            // and scrollTo clamps it to 0.
            if (velocityX > SNAP_VELOCITY) {

                int i = mViewWidth * (that - 1);
                if (i < 0) {
                    i = 0;
                }
                int j = i - mScrollX;
                if (mScrollX > 0)
                    mScroller.startScroll(mScrollX, 0, -mViewWidth, 0, 1000);
            } else if (velocityX < -SNAP_VELOCITY) {
                int i = mViewWidth * (that + 1);

                if (i > mMaxScorllX) {
                    i = mMaxScorllX;
                }
                int j = i - mScrollX;
                if (mScrollX < mMaxScorllX)
                    mScroller.startScroll(mScrollX, 0, mViewWidth, 0, 1000);
            }
            // Triggers a redraw, which drives computeScroll for each animation frame.
            invalidate();

        }
    }

    private void resetChildBackground(float x, float y) {
        int childIndex = getChild(x, y);
        // The id defaults to the index as text and is replaced by the type id when the child is a
        // StoryTypeView.
        mSelectIndex = childIndex;
        mSelectId = String.valueOf(childIndex);

        for (int index = 0; index < getChildCount(); index++) {
            // Every child is cast to TextView, so any other child type throws here.
            TextView tx = (TextView) getChildAt(index);
            if (index == childIndex) {
                mSelectText = tx.getText().toString();
                if (tx instanceof StoryTypeView) {
                    mSelectId = ((StoryTypeView) tx).getStoryTypeId();
                }
                // Exactly one child gets the selected color and all the others get the normal
                // color.
                tx.setBackgroundResource(R.color.select_text_bg);
            } else {
                tx.setBackgroundResource(R.color.normal_text_bg);
            }
        }

    }

    /**
     * Changes only the background and leaves the stored index, id and text alone; out-of-range
     * indexes are ignored because getChildAt returns null.
     */
    public void resetChildBackgroud(int selectIndex) {
        TextView tx = (TextView) getChildAt(selectIndex);
        if (tx != null) {
            tx.setBackgroundResource(R.color.normal_text_bg);
        }
    }

    /**
     * Highlights a child without clearing the others or updating the stored selection.
     */
    public void setChildBackgroud(int selectIndex) {
        TextView tx = (TextView) getChildAt(selectIndex);
        if (tx != null) {
            tx.setBackgroundResource(R.color.select_text_bg);
        }
    }

    @Override
    public void computeScroll() {
        // Advances the fling one frame through the clamping scrollTo and keeps posting redraws
        // until the Scroller finishes.
        if (mScroller.computeScrollOffset()) {

            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        /*
        * The only time we want to intercept motion events is if we are in the
        * drag mode.
        */
        if ((ev.getAction() == MotionEvent.ACTION_MOVE)
                && (mTouchState != TOUCH_STATE_REST)) {
            return true;
        }

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_MOVE: {

                break;
            }

            case MotionEvent.ACTION_DOWN: {
                float x = ev.getX();
                // Remember where the motion event started
                mLastMotionX = x;
                mActivePointerId = ev.getPointerId(0);

                // A down that lands while a fling is animating counts as scrolling straight away,
                // so the group takes the gesture from its children.
                mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST
                        : TOUCH_STATE_SCROLLING;

                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release the drag
                mTouchState = TOUCH_STATE_REST;
                mActivePointerId = INVALID_POINTER;
                break;
        }

        // Returning true sends the rest of the gesture to onTouchEvent instead of the child under
        // the finger.
        return mTouchState != TOUCH_STATE_REST;
    }


    private int getChild(float x, float y) {
        // Converts the tap to content x by adding the current scroll. For example, with no
        // padding, scrollX 200 and a tap at 50 give 250, which with 100px children picks index 2.
        // A tap past the last child yields 0.
        float movex = x - getPaddingLeft() + getScrollX();
        int child = 0;
        for (int index = 0; index < getChildCount(); index++) {
            View childview = getChildAt(index);
            int width = childview.getRight();
            if (movex < (width)) {
                child = index;
                break;
            }
        }
        return child;
    }


    public int getSelectIndex() {
        return mSelectIndex;
    }

    public String getSelectId() {
        return mSelectId;
    }

    public String getSelectText() {
        return mSelectText;
    }

    /**
     * Updates only the stored index, not the highlight, id or text.
     */
    public void setSelectIndex(int index) {
        this.mSelectIndex = index;
    }

    private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
        if (this.mVelocityTracker == null) {
            // Obtained lazily on the first event and recycled on up or cancel, so each gesture
            // starts with a fresh tracker.
            this.mVelocityTracker = VelocityTracker.obtain();
        }
        this.mVelocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (this.mVelocityTracker != null) {
            this.mVelocityTracker.recycle();
            this.mVelocityTracker = null;
        }

    }


}
