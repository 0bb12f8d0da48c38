// Stand-in for the maker's about component: com.jh.common.about.activity.UserLicenseAgreementActivity
// (the user licence agreement). Plain screen that shows its title; its view is built in code.
package com.jh.common.about.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class UserLicenseAgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("用户许可协议");
		title.setTextSize(20);
		title.setGravity(Gravity.CENTER);
		setContentView(title);
	}
}
