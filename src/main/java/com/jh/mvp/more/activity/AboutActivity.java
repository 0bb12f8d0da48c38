/*
 * About screen that shows the app name and installed version, then routes taps on its rows to
 * other screens. onCreate fills in the title bar and version text, and then calls initView.
 * initView sets up the check-update and QR code views from the shared about library and registers
 * this activity as the click listener on each row. onClick then sends each tap, by view id, to the
 * share action, a new activity or finish().
 */
package com.jh.mvp.more.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.about.activity.FeedBackActivityNew;
import com.jh.common.about.activity.QRCodeActivity;
import com.jh.common.about.activity.UserExperienceImprovePlanActivity;
import com.jh.common.about.activity.UserLicenseAgreementActivity;
import com.jh.common.about.view.CheckUpdateView;
import com.jh.common.about.view.GoToGradeView;
import com.jh.common.about.view.QRCodeView;
import com.jh.common.about.view.ShareToOthersView;
import com.jh.mvp.R;
import com.jh.mvp.common.activity.MVPBaseActivity;
import com.jh.mvp.common.utils.NetworkUtils;

public class AboutActivity extends MVPBaseActivity implements View.OnClickListener{
	
	/**
	 * Found in initView and used by onClick to run the share flow that comes from the settings
	 * screen.
	 */
	private ShareToOthersView mShareView;
	/**
	 * Configured in initView, where it is given its own click listener, so its taps do not reach
	 * this activity's onClick.
	 */
	private CheckUpdateView mCheckUpdateView;
	private GoToGradeView mGradeView;
	/**
	 * Handled through the about_qrcodeview branch in onClick, which opens QRCodeActivity.
	 */
	private QRCodeView codeView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		ImageView title_left = (ImageView) findViewById(R.id.title_left);
		title_left.setOnClickListener(this);
		title_left.setVisibility(View.VISIBLE);
		
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.more_about);
		
		TextView app_name = (TextView) findViewById(R.id.app_name);
		app_name.setText(getString(R.string.app_name));
		
		TextView app_Version = (TextView) findViewById(R.id.app_version);
		// getPackageInfo throws NameNotFoundException for an unknown package; in that case the
		// trace is printed and the version text keeps its layout value.
		try {
			app_Version.setText("版本："+getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		initView();
	}
	
	private void initView(){
		mShareView =  (ShareToOthersView) findViewById(R.id.common_about_sharetoOther_view);
		
		mCheckUpdateView = (CheckUpdateView) findViewById(R.id.common_about_checkupdate_view);
		// The tag gives the view this activity as its context object, and the view's own listener
		// is then attached in place of this activity's.
		mCheckUpdateView.setTag(this);
		mCheckUpdateView.setOnClickListener(mCheckUpdateView.onClickListener);
		mCheckUpdateView.setDrawIds(R.drawable.icon_arrow_right);
		mCheckUpdateView.setTitles(getString(R.string.more_check_update));
		mCheckUpdateView.setTextColor(getResources().getColor(R.color.black));
		mCheckUpdateView.setTextSize(18);
		// setResourcesContent comes after every setter, so it runs once the drawable, title,
		// colour and size are all set.
		mCheckUpdateView.setResourcesContent();
		
		codeView = (QRCodeView)findViewById(R.id.about_qrcodeview);
		codeView.setTitles("二维码");
		codeView.setTextSize(18);
		codeView.setDrawIds(R.drawable.icon_arrow_right);
		codeView.setTextColor(Color.BLACK);
		codeView.setResourcesContent();
		codeView.setTag(this);
		codeView.setOnClickListener(this);
		
		// These rows report to this activity, so each id they use needs a branch in onClick or the
		// tap does nothing.
		findViewById(R.id.goto_share).setOnClickListener(this);
		findViewById(R.id.goto_intro_funtion).setOnClickListener(this);
		findViewById(R.id.goto_protect_privacy).setOnClickListener(this);
		findViewById(R.id.goto_nocharge).setOnClickListener(this);
		findViewById(R.id.goto_personal_experience).setOnClickListener(this);
		findViewById(R.id.goto_feed_back).setOnClickListener(this);
		findViewById(R.id.goto_check_update).setOnClickListener(this);
		
		findViewById(R.id.crop).setSelected(true);
	}
	
	@Override
	public void onClick(View v) {
		// Sharing is offered only when NetworkUtils reports a network; otherwise a short toast is
		// shown and the share view is never called.
		if (v.getId() == R.id.goto_share) {
			if(!NetworkUtils.isNetworkAvaliable(AboutActivity.this)){
				Toast.makeText(AboutActivity.this, R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
				return;
			}
			// The share listener is called directly with a null view, because the tap came from
			// this row and not from the share view.
			mShareView.onClickListenerComeFromSetting.onClick(null);
		}else if (v.getId() == R.id.goto_intro_funtion) {
			startActivity(new Intent(this, IntroduceActivity.class));
		}else if (v.getId() == R.id.goto_protect_privacy) {
			startActivity(new Intent(this, UserLicenseAgreementActivity.class));
		}else if (v.getId() == R.id.goto_nocharge) {
			startActivity(new Intent(this, DisclaimerActivity.class));
		}else if (v.getId() == R.id.goto_personal_experience) {
			startActivity(new Intent(this, UserExperienceImprovePlanActivity.class));
		}else if (v.getId() == R.id.goto_feed_back) {
			startActivity(new Intent(this, FeedBackActivityNew.class));
		}else if (v.getId() == R.id.title_left){
			AboutActivity.this.finish();
		}else if(v.getId()== R.id.about_qrcodeview){
			startActivity(new Intent(this,QRCodeActivity.class));
		}
	}
	
}
