/*
 * Stand-in for the share component's interface (com.jh.publicshareinterface.callback.cancleButton):
 * the share panel's cancel button was pressed.
 */
package com.jh.publicshareinterface.callback;

public interface cancleButton {

	void click();
}
