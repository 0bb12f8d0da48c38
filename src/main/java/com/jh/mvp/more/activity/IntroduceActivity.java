/*
 * Function introduction screen that reuses the shared parent activity and sets the default
 * introduce layout after the parent's onCreate.
 */
package com.jh.mvp.more.activity;

import android.os.Bundle;

import com.jh.common.about.activity.FunctionIntroduceDefaultActivity;
import com.jh.mvp.R;

public class IntroduceActivity extends FunctionIntroduceDefaultActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.function_introduce_default);
	}
	
}
