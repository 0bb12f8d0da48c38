// Stand-in for the maker's about component: com.jh.common.about.activity.UserExperienceImprovePlanActivity
// (the user experience improvement plan). Plain screen that shows its title; its view is built in code.
package com.jh.common.about.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class UserExperienceImprovePlanActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("用户体验改进计划");
		title.setTextSize(20);
		title.setGravity(Gravity.CENTER);
		setContentView(title);
	}
}
