/*
 * Stand-in for the square component's interface (com.jh.squareinterface.entry.IGetUserInfo): the
 * host app's current user.
 */
package com.jh.squareinterface.entry;

public interface IGetUserInfo {

	boolean isLogin();

	String getUserName();

	String getUserIcon();

	String getSignName();
}
