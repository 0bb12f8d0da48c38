/*
 * Hosts one of several story-list fragments in a single content container, under a top bar with
 * back and now-playing buttons. onCreate reads the list type and title from the launching intent
 * and calls switchContent, which swaps the visible fragment by tag. Fragments hosted here can
 * switch the list through the static switchContent. The right-hand button opens a player for
 * whatever PlayController reports as current, choosing the screen by audit flag and media type.
 * startActivity packs the type, playlist id and title into the launching intent.
 */
package com.jh.mvp.mystory.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.mvp.R;
import com.jh.mvp.common.activity.MVPBaseFragmentActivity;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.mystory.fragment.DownloadFragment;
import com.jh.mvp.mystory.fragment.MyAuditFragment;
import com.jh.mvp.mystory.fragment.MyBuyApecialFragment;
import com.jh.mvp.mystory.fragment.MyBuyFileFragment;
import com.jh.mvp.mystory.fragment.MyCustomPlayListFragment;
import com.jh.mvp.mystory.fragment.MyFavoriteFragment;
import com.jh.mvp.mystory.fragment.MyPlayListFragment;
import com.jh.mvp.mystory.fragment.MyStoryFragment;
import com.jh.mvp.play.activity.AudioPlayActivity;
import com.jh.mvp.play.entity.AudioPlayStoryDTO;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.mvp.video.VideoActivity;

public class MyStoryActivity extends MVPBaseFragmentActivity implements View.OnClickListener {

    private LinearLayout topnav_left_area;
    private LinearLayout topnav_right_area;
    private TextView topnav_center_area_txt;

    /**
     * Numeric list type, matching the MyStoryListType values 1 to 8.
     */
    private int typeId;
    private String typeName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mystorylayout);
        if (null != this.getIntent()) {
            // Without a typeId extra, myPublish (1) is used, which shows MyStoryFragment.
            typeId = getIntent().getIntExtra("typeId", MyStoryListType.myPublish.value());
            typeName = getIntent().getStringExtra("typeName");
        }

        topnav_left_area = (LinearLayout) findViewById(R.id.topnav_left_area);
        topnav_right_area = (LinearLayout) findViewById(R.id.topnav_right_area);
        topnav_center_area_txt = (TextView) findViewById(R.id.topnav_center_area_txt);

        topnav_left_area.setOnClickListener(this);
        topnav_right_area.setOnClickListener(this);

        // Runs after setContentView so the mystory_content container exists when the transaction
        // commits.
        switchContent(typeId);

        // A null or empty typeName leaves the title as the layout sets it.
        if (!TextUtils.isEmpty(typeName)) {
            topnav_center_area_txt.setText(typeName);
        }
    }


    /**
     * Each fragment sits under a fixed tag, so returning to a type reattaches the earlier instance
     * instead of creating a new one. Any id outside 1 to 8 falls back to MyStoryFragment; for
     * example, typeId 0 shows the same list as 1.
     */
    private void switchContent(int typeId) {
        String fragmentTag = "MyStoryFragment";
        String fragmentClassName = MyStoryFragment.class.getName();


        if (typeId == 1) {
            fragmentTag = "MyStoryFragment";
            fragmentClassName = MyStoryFragment.class.getName();
        } else if (typeId == 2) {
            fragmentTag = "MyFavoriteFragment";
            fragmentClassName = MyFavoriteFragment.class.getName();
        } else if (typeId == 3) {
            fragmentTag = "DownloadFragment";
            fragmentClassName = DownloadFragment.class.getName();
        } else if (typeId == 4) {
            fragmentTag = "MyPlayListFragment";
            fragmentClassName = MyPlayListFragment.class.getName();
        } else if (typeId == 5) {
            fragmentTag = "MyCustomPlayListFragment";
            fragmentClassName = MyCustomPlayListFragment.class.getName();
        } else if (typeId == 6) {
            fragmentTag = "MyAuditFragment";
            fragmentClassName = MyAuditFragment.class.getName();
        } else if (typeId == 7) {
            fragmentTag = "MyBuyFileFragment";
            fragmentClassName = MyBuyFileFragment.class.getName();
        } else if (typeId == 8) {
            fragmentTag = "MyBuyApecialFragment";
            fragmentClassName = MyBuyApecialFragment.class.getName();
        }

        final Fragment xfragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final Fragment current = getSupportFragmentManager().findFragmentById(R.id.mystory_content);
        // The fragment now in the container is detached, not removed, so its instance stays in the
        // manager and can be reattached later by tag. If it is already the target, it is left
        // alone.
        if (null != current && current != xfragment) {
            ft.detach(current);
        }
        // On the first visit to this type, the fragment is instantiated by class name and added
        // under the tag so later lookups find it.
        if (null == xfragment) {
            Fragment fragment = Fragment.instantiate(this, fragmentClassName);
            ft.add(R.id.mystory_content, fragment, fragmentTag);
        } else {
            ft.attach(xfragment);
        }
        // Allowing state loss keeps a switch requested after onSaveInstanceState from throwing.
        // Executing pending transactions right away puts the new fragment in place before this
        // method returns.
        ft.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Lets a hosted fragment switch the list. It does nothing if the fragment has no activity, the
     * activity is finishing, or the host is some other activity.
     */
    public static void switchContent(Fragment fragment, MyStoryListType typeId) {
        Activity activity = fragment.getActivity();
        if (null == activity || activity.isFinishing()) {
            return;
        }
        if (activity instanceof MyStoryActivity) {
            MyStoryActivity fca = (MyStoryActivity) activity;
            fca.switchContent(typeId.value());
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.topnav_left_area) {
            backDeal();
        } else if (v.getId() == R.id.topnav_right_area) {
            // The current story comes from the shared player; null means nothing is loaded, so a
            // toast is shown instead of opening a player.
            PlayControllerDTO mStory = PlayController.getInstance().getCurrentPlayStory();
            if (mStory == null) {
                Toast.makeText(this, R.string.player_no_story, Toast.LENGTH_SHORT).show();
            } else {
                // Audit stories are passed as a copied DTO under "auditStory" with comFrom 2. They
                // use raw media types 0 for audio and 1 for video; any other type opens nothing.
                if (mStory.isAuditStory()) {
                    if (mStory.getMediaType() == 0) {//如果是音频
                        Intent audioIntent = new Intent(this, AudioPlayActivity.class);
                        audioIntent.putExtra("comFrom", 2);
                        AudioPlayStoryDTO dto = new AudioPlayStoryDTO();
                        dto.setId(mStory.getId());
                        dto.setName(mStory.getName());
                        dto.setMediaUrl(mStory.getMediaUrl());
                        dto.setCoverUrl(mStory.getCoverUrl());
                        dto.setHtml(mStory.getHtml());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("auditStory", dto);
                        audioIntent.putExtras(bundle);
                        startActivity(audioIntent);
                    } else if (mStory.getMediaType() == 1) {
                        // Unlike the audio branch, this intent is built from the application
                        // context and also carries the play mode and the full story object.
                        Intent videoIntent = new Intent(AppSystem.getInstance().getContext(),
                                VideoActivity.class);
                        videoIntent.putExtra("PlayModeExtra", VideoActivity.VideoPlayMode.COMBINE);
                        videoIntent.putExtra("videoDTO", mStory);
                        videoIntent.putExtra("comFrom", 2);
                        StoryExpandDTO dto = new StoryExpandDTO();
                        dto.setId(mStory.getId());
                        dto.setName(mStory.getName());
                        dto.setMediaUrl(mStory.getMediaUrl());
                        dto.setCoverUrl(mStory.getCoverUrl());
                        dto.setHtml(mStory.getHtml());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("auditStory", dto);
                        videoIntent.putExtras(bundle);
                        startActivity(videoIntent);
                    }
                } else {
                    // Non-audit stories go through the players' own start helpers, and anything
                    // other than the video media type is treated as audio.
                    if (mStory.getMediaType() == StoryUtil.MediaType.video.value()) {
                        VideoActivity.startActivity(this, mStory, VideoActivity.VideoPlayMode.COMBINE);
                    } else {
                        AudioPlayActivity.startActivity(this);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        backDeal();
    }


    /**
     * Both the top-left button and the back key end here, which only finishes the activity.
     */
    private void backDeal() {
        this.finish();
    }


    /**
     * CLEAR_TOP finishes any activities above an existing instance of this activity in the task
     * instead of stacking another copy. The playlist name becomes the top-bar title.
     */
    public static void startActivity(Activity context, MyStoryListType typeId, String playlistId, String playlistName) {
        Intent intent = new Intent();
        intent.setClass(context, MyStoryActivity.class);
        intent.putExtra("typeId", typeId.value());
        intent.putExtra("playlistId", playlistId);
        intent.putExtra("typeName", playlistName);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Values 1 to 8 are the ids switchContent maps to fragments, and value() is what travels in
     * the typeId extra.
     */
    public enum MyStoryListType {
        myPublish(1), myCollect(2), myDownload(3), myRecentPlay(4), myCustom(5), myAudit(6),
        myPayMedia(7), mySpecial(8);


        private int value;

        private MyStoryListType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

}
