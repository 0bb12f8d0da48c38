// Stand-in for the maker's sign-in component: com.jh.common.login.PhoneBindingActivity.
// Plain stand-in, no server and no SMS: a phone number field and a submit button. The submit
// keeps the number for the signed-in account, or signs the number in locally as the account when
// no one is signed in, and closes the screen. The account it is opened for comes in the extra
// "mailAccount" or "IUAccount".
package com.jh.common.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PhoneBindingActivity extends Activity {

	private EditText phoneView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String account = getIntent().getStringExtra("mailAccount");
		if (account == null) {
			account = getIntent().getStringExtra("IUAccount");
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(this);
		title.setText(account == null ? "绑定手机" : "绑定手机：" + account);
		title.setTextSize(20);
		root.addView(title);

		phoneView = new EditText(this);
		phoneView.setHint("手机号");
		phoneView.setSingleLine(true);
		root.addView(phoneView);

		Button submit = new Button(this);
		submit.setText("提交");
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
		String phone = phoneView.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			phoneView.setError("请输入手机号");
			return;
		}
		ILoginService service = ILoginService.getIntance();
		if (service.isUserLogin()) {
			service.bindPhone(phone);
		} else {
			service.login(this, phone);
		}
		finish();
	}
}
