/*
 * Stand-in for the square component's interface (com.jh.squareinterface.entry.AppEnvironment):
 * what the host app hands to the square module.
 */
package com.jh.squareinterface.entry;

import android.content.Intent;

public class AppEnvironment {

	/** The style of the current theme. */
	public static int ThemeId;

	/** The host's login screen, or null to use the common LoginActivity. */
	public static Intent loginActivity;

	/** The host's user settings screen. */
	public static Intent settingActivity;

	public static IGetUserInfo userInfo;

	public static IGotoChat chat;

	/** Told when a square message arrives; null while no screen listens. */
	public static IMessageArrive messageCallback;
}
