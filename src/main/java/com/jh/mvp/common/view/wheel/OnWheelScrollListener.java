/*
 * Callback pair marking when a wheel's scrolling begins and when it ends.
 */
package com.jh.mvp.common.view.wheel;

public interface OnWheelScrollListener {

        void onScrollingStarted(WheelView wheel);
        
        void onScrollingFinished(WheelView wheel);
}
