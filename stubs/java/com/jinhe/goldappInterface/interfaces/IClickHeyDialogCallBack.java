/*
 * Stand-in for the gold component's interface
 * (com.jinhe.goldappInterface.interfaces.IClickHeyDialogCallBack): the "hey" dialog asks for
 * sign-in.
 */
package com.jinhe.goldappInterface.interfaces;

public interface IClickHeyDialogCallBack {

	void gotoLoginTask();
}
