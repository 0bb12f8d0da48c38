/*
 * Sizes a frame layout so that its content area keeps a width-to-height ratio. The ratio comes
 * from the first RatioLayout styleable attribute or from setRatio, which requests a new layout.
 * onMeasure turns the non-exact dimension into an exact spec derived from the other one. When
 * neither dimension is exact, it uses getPicWidth, which lazily caches a HardwareInfo. A zero
 * ratio leaves measuring to FrameLayout.
 */
package com.jh.mvp.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jh.common.hardware.HardwareInfo;
import com.jh.mvp.R;

public class RatioLayout extends FrameLayout {

    private static final float DEFAULT_FLOAT = 0f;

    private static final float HALF_FLOAT = 0.5f;

    private float ratio = DEFAULT_FLOAT;

    private HardwareInfo mHardwareInfo;

    public RatioLayout(Context context) {
        this(context, null);
    }

    public RatioLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioLayout);
        // An absent attribute yields 0, which turns off all ratio handling in onMeasure.
        ratio = a.getFloat(0, DEFAULT_FLOAT);
        a.recycle();
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public int getPicWidth(){
        if (mHardwareInfo == null){
            mHardwareInfo = new HardwareInfo(getContext());
        }
        int sw = mHardwareInfo.getScreenWidth();
        int sh = mHardwareInfo.getScreenHeight();

        return Math.min(sw,sh);
    }

    // Derives the non-exact dimension from the exact one using width/height ratio;
    // if neither is exact, the shorter screen side is used as the width.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wms = MeasureSpec.getMode(widthMeasureSpec);
        int hms = MeasureSpec.getMode(heightMeasureSpec);
        // Padding is removed so the ratio governs the content area, and it is added back when each
        // new spec is built.
        int w = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int h = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop()
                - getPaddingBottom();
        if(wms==MeasureSpec.EXACTLY && hms!=MeasureSpec.EXACTLY && ratio!=0f){
            // Adding 0.5 before truncating rounds to the nearest value. For example, width 300
            // with ratio 16/9 gives 168.75, so the height is 169.
            h = (int) (w / ratio + HALF_FLOAT);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h + getPaddingTop() +
                    getPaddingBottom(), MeasureSpec.EXACTLY);
        }
        else if(wms!=MeasureSpec.EXACTLY && hms==MeasureSpec.EXACTLY && ratio!=0f){
            w = (int) (h * ratio + HALF_FLOAT);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(w + getPaddingLeft() +
                    getPaddingRight(), MeasureSpec.EXACTLY);
        }
        else if(wms!=MeasureSpec.EXACTLY && hms!=MeasureSpec.EXACTLY && ratio!=0f){
            w = getPicWidth();
            h = (int) (w / ratio + HALF_FLOAT);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(w + getPaddingLeft() +
                    getPaddingRight(), MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h + getPaddingTop() +
                    getPaddingBottom(), MeasureSpec.EXACTLY);
        }
        // If both modes are exact or the ratio is zero, the original specs pass through unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
