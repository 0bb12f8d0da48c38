/*
 * Shows the current play list. It picks which story list fragment to host from the PlayController
 * singleton's play-list type: category play lists use StoryStyleTwoFragment, and every other type
 * uses StoryStyleOneFragment, each under its own tag. The chosen fragment is then set up as an
 * audio play list without advertising. It also receives the category id, name, sort order and type
 * read from PlayController. Only then is the transaction committed and executed at once. The right
 * side of the top bar is hidden, and back or the left area finishes the screen.
 */
package com.jh.mvp.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.common.activity.MVPBaseFragmentActivity;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.play.util.PlayListUtil;
import com.jh.mvp.story.fragment.StoryBaseFragment;
import com.jh.mvp.story.fragment.StoryStyleOneFragment;
import com.jh.mvp.story.fragment.StoryStyleTwoFragment;
import com.jh.mvp.story.util.StoryUtil;

/**
 * 
 * @功能描述 播放列表界面
 */
public class AudioPlayListActivity extends MVPBaseFragmentActivity implements
        View.OnClickListener {

    private TextView tv_title;//title

    private Context mContext;

    private Fragment mContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.audioplaylistlayout);

        findViewById(R.id.topnav_left_area).setOnClickListener(this);

        findViewById(R.id.topnav_right_area).setVisibility(View.INVISIBLE);
        
        findViewById(R.id.topnav_right_separator).setVisibility(View.INVISIBLE);

        tv_title = (TextView) findViewById(R.id.topnav_center_area_txt);
        
        // The title is fixed to the play-list string; no caller can change it here.
        tv_title.setText(this.getResources().getString(R.string.player_play_list));

        mContext = AudioPlayListActivity.this;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (mContent != null) {

            ft.detach(mContent);
        }

        // Typed as StoryBaseFragment so the setup calls below work on either style. Both style
        // fragments are cast to this type.
        StoryBaseFragment fragment = null;

        PlayListUtil.PlayListType playListType = PlayController.getInstance()
                .getPlayListType();

        // Any play-list type other than categoryPlaylist, including null, takes the
        // StoryStyleOneFragment branch.
        if (playListType == PlayListUtil.PlayListType.categoryPlaylist) {

            // Reusing a fragment found by tag avoids adding a duplicate list when the activity is
            // recreated.
            fragment = (StoryBaseFragment) getSupportFragmentManager()
                    .findFragmentByTag("StoryStyleTwoFragment");

            if (fragment == null) {
                fragment = (StoryBaseFragment) Fragment.instantiate(
                        mContext, StoryStyleTwoFragment.class.getName());

                ft.add(R.id.audioplaylist_content, fragment,
                        "StoryStyleTwoFragment");

            } else {
                ft.attach(fragment);
            }
        } 
        else {

            fragment = (StoryBaseFragment) getSupportFragmentManager()
                    .findFragmentByTag("StoryStyleOneFragment");

            if (fragment == null) {
                fragment = (StoryBaseFragment) Fragment.instantiate(
                        mContext, StoryStyleOneFragment.class.getName());

                ft.add(R.id.audioplaylist_content, fragment,
                        "StoryStyleOneFragment");
            }
            else {
                ft.attach(fragment);
            }
        }

        // This setup runs for both new and reattached fragments, so a reused fragment also gets
        // the controller's current values.
        fragment.setNeedAddAdvertise(false);

        fragment.setPlayListInfo(true, StoryUtil.MediaType.audio);
        
        // These four values are read from PlayController at creation time only. A later change in
        // the controller is not pushed to the fragment by this activity.
        String storyListId = PlayController.getInstance().getCategoryId();
        String storyListName = PlayController.getInstance().getCategoryName();
        int sortId = PlayController.getInstance().getOrderById();
        PlayListUtil.PlayListType listType = PlayController.getInstance().getPlayListType();
        
        // The fifth argument is passed as null.
        fragment.setStoryListInfo(storyListId, storyListName, sortId, listType, null);
        
        mContent = fragment;

        ft.commitAllowingStateLoss();
        
        // Runs the committed transaction immediately, so the fragment is attached before onCreate
        // returns.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        
        super.onBackPressed();
        // finish is called after the default back handling, which also ends the activity.
        finish();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.topnav_left_area) {

            onBackPressed();
        }
    }

    public static void startActivity(Context context) {

        Intent intent = new Intent(context, AudioPlayListActivity.class);
        // Starts the list with no intent flags or extras; all its data comes from PlayController.
        context.startActivity(intent);
    }

}
