/*
 * Stand-in for the maker's dialog interface (com.jh.dialog.IDialog): a screen that can show and
 * hide a loading dialog.
 */
package com.jh.dialog;

public interface IDialog {

	void showLoading(String message);

	void hideLoading();
}
