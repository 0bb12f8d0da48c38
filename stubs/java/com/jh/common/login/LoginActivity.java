// Stand-in for the maker's sign-in component: com.jh.common.login.LoginActivity.
// Plain stand-in, no server: a user name field and a submit button; the submit signs the name in
// locally through ILoginService and closes the screen.
package com.jh.common.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoginActivity extends Activity {

	private EditText userNameView;

	public static void startLogin(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(this);
		title.setText("登录");
		title.setTextSize(20);
		root.addView(title);

		userNameView = new EditText(this);
		userNameView.setHint("用户名");
		userNameView.setSingleLine(true);
		root.addView(userNameView);

		Button submit = new Button(this);
		submit.setText("登录");
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		root.addView(submit);

		setContentView(root);
	}

	private void submit() {
		String name = userNameView.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			userNameView.setError("请输入用户名");
			return;
		}
		ILoginService.getIntance().login(this, name);
		finish();
	}
}
