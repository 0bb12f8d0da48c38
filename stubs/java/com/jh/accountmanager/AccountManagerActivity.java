/*
 * Stand-in for the maker's account component (com.jh.accountmanager.AccountManagerActivity): shows
 * the signed-in account kept by the local sign-in (ILoginService).
 */
package com.jh.accountmanager;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.jh.common.login.ILoginService;

public class AccountManagerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		String account = ILoginService.getIntance().getAccount();
		text.setText("当前账号：" + (account == null ? "" : account));
		setContentView(text);
	}
}
