/*
 * Hosts the story player screen. onCreate sets up the top bar, with a back area and a play-list
 * icon on the right, and attaches one StoryPlayerFragment under a fixed tag, reusing one the
 * fragment manager already holds. The comeFromNotify extra decides whether going back also opens
 * the main activity. A "comFrom" extra equal to 2 stops the play-list button from opening the
 * list. setPageTitle writes the centre title view.
 */
package com.jh.mvp.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.common.activity.MVPBaseFragmentActivity;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.play.fragment.StoryPlayerFragment;

/**
 * 
 * @功能描述 播放界面
 */
public class AudioPlayActivity extends MVPBaseFragmentActivity implements
        View.OnClickListener {
    /**
     * Intent extra key read in onCreate. A value of 0 makes back navigation start the main
     * activity.
     */
    public static final String COMEFROMNOTIFY = "comeFromNotify";
    
    private TextView tv_title;//title

    private Context mContext;

    private Fragment mContent;
    
    // 0表示当前页面不是通过点击状态栏的停止播放按钮跳转过来的 1表示当前页面是通过点击状态栏的停止播放按钮跳转过来的
    private int isFromNotify = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audioplaylayout);

        findViewById(R.id.topnav_left_area).setOnClickListener(this);

        findViewById(R.id.topnav_right_area).setOnClickListener(this);

        findViewById(R.id.topnav_right_area_txt).setVisibility(View.GONE);
        
        tv_title = (TextView)findViewById(R.id.topnav_center_area_txt);
        
        ((ImageView) findViewById(R.id.topnav_right_area_txtimag))
                .setImageResource(R.drawable.icon_playlist_control);
        
        findViewById(R.id.topnav_right_separator).setVisibility(View.INVISIBLE);

        if (this.getIntent() != null) {
            
            // When the extra is absent, the default of 1 is used, so back navigation only finishes
            // this screen.
            isFromNotify = this.getIntent().getIntExtra(COMEFROMNOTIFY, 1);
        }

        mContext = AudioPlayActivity.this;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (mContent != null) {
            ft.detach(mContent);
        }

        // Looking the fragment up by tag means that, after the activity is recreated, the fragment
        // the manager restored is reattached rather than a second player being added.
        Fragment fragment = (Fragment) getSupportFragmentManager()
                .findFragmentByTag("StoryPlayerFragment");

        if (fragment == null) {
            fragment = Fragment.instantiate(mContext,
                    StoryPlayerFragment.class.getName());
            ft.add(R.id.audioplay_content, fragment, "StoryPlayerFragment");
        } else {
            ft.attach(fragment);
        }
        
        mContent = fragment;
        
        // commitAllowingStateLoss lets the commit go ahead even after state was saved.
        // executePendingTransactions then runs it at once, so the fragment is in place when
        // onCreate returns.
        ft.commitAllowingStateLoss();
        
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The main activity is started through its own helper after the default back handling.
        // With any other flag value, this screen only finishes.
        if (isFromNotify == 0) { // 当前页面不是通过点击状态栏的停止播放按钮跳转过来的
            BBStoryMainActivity.startActivity(mContext);
        }
        finish();
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.topnav_left_area) {

            // Routing the left area through onBackPressed applies the same notify rule as the
            // system back key.
            onBackPressed();
        } else if (v.getId() == R.id.topnav_right_area) {
            // 来源为试听时不打开播放列表
            if (this.getIntent() == null || 
                    this.getIntent().getIntExtra("comFrom", 0) != 2) {
                
                // Opens the list screen, which reads its contents from PlayController rather than
                // from this activity.
                AudioPlayListActivity.startActivity(mContext);
            }
        } 
    }


    /**
     * 中间区域标题
     * 
     * @param title
     */
    public void setPageTitle(String title) {

        // The title view is looked up in onCreate, so this must not be called before then.
        tv_title.setText(title);
    }

    public static void startActivity(Context context) {

        Intent intent = new Intent(context, AudioPlayActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing player instance in the
        // task instead of stacking another player on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    
}
