/*
 * Tracks a rotation angle that moves toward a target angle at a fixed 180 degrees per second.
 * setDegree records the start angle, start time and end time and picks the shorter direction; each
 * onDraw then steps mCurrentDegree from the elapsed time and calls invalidate again until the end
 * time passes. At that point the angle snaps to the target.
 */
package com.jh.mvp.videorecoder.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class RotateTextView extends TextView {

    @SuppressWarnings("unused")
    private static final String TAG = "RotateImageView";

    /**
     * Kept normalized to [0, 359] by onDraw.
     */
    private int mCurrentDegree = 0; // [0, 359]
    private int mStartDegree = 0;
    private int mTargetDegree = 0;

    private boolean mClockwise = false;

    private static final int ANIMATION_SPEED = 180; // 180 degrees per second
    private static final int MILLIS = 1000;
    private long mAnimationStartTime = 0;
    private long mAnimationEndTime = 0;

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDegree(int degree) {
        // Wraps any input into [0, 359], for example -90 becomes -90 % 360 + 360 = 270.
        degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
        if (degree != mTargetDegree) {
            mTargetDegree = degree;
            // Starts from the angle currently shown, so a new target that arrives mid-animation
            // continues smoothly from there.
            mStartDegree = mCurrentDegree;
            mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();

            int diff = mTargetDegree - mCurrentDegree;
            diff = diff >= 0 ? diff : 360 + diff; // make it in range [0, 359]

            // Make it in range [-179, 180]. That's the shortest distance between
            // the two angles
            diff = diff > 180 ? diff - 360 : diff;

            mClockwise = diff >= 0;
            // Duration in milliseconds is |diff| * 1000 / 180, for example 20 degrees takes 111
            // ms.
            mAnimationEndTime = mAnimationStartTime
                    + Math.abs(diff) * MILLIS / ANIMATION_SPEED;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCurrentDegree != mTargetDegree) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < mAnimationEndTime) {
                int deltaTime = (int) (time - mAnimationStartTime);
                // Example: start 350, clockwise, 100 ms elapsed gives 350 + 100 * 180 / 1000 =
                // 368, which the next line wraps to 8.
                int degree = mStartDegree + (mClockwise ? deltaTime : -deltaTime)
                        * ANIMATION_SPEED / MILLIS;
                degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
                mCurrentDegree = degree;
                invalidate();
            } else {
                mCurrentDegree = mTargetDegree;
            }
        }

        int l = getPaddingLeft();
        int t = getPaddingTop();
        int r = getPaddingRight();
        int b = getPaddingBottom();

        int w = getWidth() - l - r;
        int h = getHeight() - t - b;

        // Draw the image in (-width/2, -height/2) and (width/2, height/2)
        // coordinates after rotating.
        int saveCount = canvas.getSaveCount();
        canvas.translate(l + w / 2, t + h / 2);
        canvas.rotate(-mCurrentDegree, 0, 0);
        canvas.translate(-getMeasuredWidth() / 2, -getMeasuredHeight() / 2);
        // Restores the canvas to its saved state before the text is drawn.
        canvas.restoreToCount(saveCount);

        super.onDraw(canvas);
    }

}
