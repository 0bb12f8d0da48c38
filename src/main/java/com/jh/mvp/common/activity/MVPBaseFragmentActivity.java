/*
 * Fragment-activity counterpart of MVPBaseActivity with the same start-up steps: no title bar,
 * hidden action bar, and the theme style id written to AppEnvironment.ThemeId on every onCreate.
 */
package com.jh.mvp.common.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.jh.common.app.util.CommonUtils;
import com.jh.fragment.JHFragmentActivity;
import com.jh.mvp.R;
import com.jh.squareinterface.entry.AppEnvironment;

public class MVPBaseFragmentActivity extends JHFragmentActivity {

    @Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features can only be requested before content exists, so this must precede
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示标题栏
		super.onCreate(savedInstanceState);
		hideActionBar();
		int themeId = getThemeId(this);
		AppEnvironment.ThemeId = themeId;
	}
    
    public int getThemeId(Context mContext){
		int theme = CommonUtils.getThemeIndex(mContext);
		int themeId = R.style.ThemeRed_squ;
		// Unlisted indexes fall back to ThemeRed_squ, the same as 1; for example, 0 yields red and
		// 3 yields ThemeBlue_squ.
		if (theme == 1) {
			themeId = R.style.ThemeRed_squ;
		} else if (theme == 2) {
			themeId = R.style.ThemeGreen_squ;
		} else if (theme == 3) {
			themeId = R.style.ThemeBlue_squ;
		} else if (theme == 4) {
			themeId = R.style.ThemeBlack_squ;
		}
		return themeId;
	}
    
    @SuppressLint("NewApi")
	protected void hideActionBar(){
        // The action bar API appeared in API 11, and getActionBar may return null, for example
        // under a no-action-bar theme.
        if(Build.VERSION.SDK_INT >= 11){
            ActionBar actionBar = getActionBar();
            if(actionBar != null){
                actionBar.hide();
            }
        }
    }
}
