/*
 * Callback that reports a wheel's value change, giving both its old and new values.
 */
package com.jh.mvp.common.view.wheel;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
