/*
 * Stand-in for the maker's menu component (com.jh.menu.MenuBinder): holds the app's menu click
 * handler.
 */
package com.jh.menu;

import android.content.Context;

public class MenuBinder {

	private static MenuBinder instance;

	private DefaultMenuClickHandler handler = new DefaultMenuClickHandler();

	public static synchronized MenuBinder getInstance(Context context) {
		if (instance == null) {
			instance = new MenuBinder();
		}
		return instance;
	}

	public void setHandler(DefaultMenuClickHandler handler) {
		this.handler = handler;
	}
}
