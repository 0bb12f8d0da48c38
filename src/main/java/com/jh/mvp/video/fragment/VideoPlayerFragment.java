/*
 * Hosts the video player inside a VideoActivity. onViewCreated works out what to play from the
 * launching Intent (a VIEW data URI, a serialized "videoDTO" extra, or the PlayController's
 * current story), builds a JHVideoPlayer in a 4:3 RatioLayout, attaches the story record and
 * requests the episode list. Lifecycle, key and rotation callbacks are forwarded to mPlayer, so
 * they rely on onViewCreated having created it. loadData fills the episode URL and story id lists
 * asynchronously, and the activity reads them back after notifyDataChanged. Title bar visibility
 * follows the media controller's shown state and whether an ad is playing.
 */
package com.jh.mvp.video.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.mvp.R;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.video.JHVideoPlayer;
import com.jh.mvp.video.VideoActivity;
import com.jh.mvp.video.controller.MediaController;
import com.jh.mvp.video.net.GetVideoInfoAPI;
import com.jh.mvp.video.util.FileUtils;
import com.jh.mvp.video.util.Logger;
import com.jh.mvp.video.util.Utils;
import com.jh.mvp.video.widget.RatioLayout;
import com.jh.mvp.video.widget.VideoView;

import java.util.List;

public class VideoPlayerFragment extends Fragment {

	/**
	 * Created in onViewCreated and used there to look up the stored story record by id.
	 */
	StoryDBService mStoryDBService;
	private VideoActivity videoMainActivity;
	private JHVideoPlayer mPlayer;
	/**
	 * Width and height parts of the player's aspect ratio; the root layout gets 4 / 3 = 1.333.
	 */
	private static final float WIDTH_RATIO = 4F;
	private static final float HEIGHT_RATIO = 3F;
	private ViewGroup mVideoTitle;
	private LinearLayout topnavLeftArea;
	private static final int FILE_SELECT_CODE = 10;
	/**
	 * Static, so the value is shared by every instance of this fragment; set from the Intent data
	 * or from the story's media URL and file name.
	 */
	private static String mVideoPath;
	private TextView topnavCenterAreaTxt;

	/**
	 * Filled from the last GetVideoInfoAPI response; loadData resets the URL list to null first,
	 * while the id list is only filled while it is null or empty.
	 */
	private List<String> mUrlList;
	private List<String> mStoryIdList;

	/**
	 * Handed to the VideoView only in onViewCreated, so it must be set before the view is created
	 * to take effect.
	 */
	private VideoView.OnControllerTouchShow onControllerTouchShow;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only a VideoActivity host is kept; with any other host videoMainActivity stays null and
		// the calls guarded by a null check skip it.
		if (activity instanceof VideoActivity) {
			videoMainActivity = (VideoActivity) activity;
		}
	}

	// 加载集数数据
	public void loadData() {
		// Nothing happens without a story; otherwise the URL list is cleared, so callers see null
		// until a response arrives, and with no network it stays null after the toast.
		StoryExpandDTO story = mPlayer.getStory();
		if (story != null) {
			setUrlList(null);

			final FragmentActivity activity = getActivity();
			if (!NetworkUtils.isNetworkAvaliable(activity)) {
				Toast.makeText(activity, R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
				return;
			}
			String appId = AppSystem.getInstance().getAppId();
			GetVideoInfoAPI api = new GetVideoInfoAPI(appId, story.getCategoryId(), story.getId());
			BBStoryHttpResponseHandler handler = new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

				@Override
				public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
					// The response comes back later, so it is dropped if the activity is finishing
					// or the fragment was detached meanwhile.
					if (!activity.isFinishing() && !isDetached()) {
						if (response != null && response != null) {
							GetVideoInfoAPI.GetVideoInfoResponse mResponse = (GetVideoInfoAPI.GetVideoInfoResponse) response;
							// 集数 id 列表只在尚未获取时设置
							if (mStoryIdList == null || mStoryIdList.size() == 0) {
								List<String> storyIdList = mResponse.getStoryIdList();
								setStoryIdList(storyIdList);
							}

							List<String> urlList = mResponse.getUrlList();
							setUrlList(urlList);

							// Lets the activity re-read getUrlList and getStoryIdList now that
							// they are filled.
							if (videoMainActivity != null)
								videoMainActivity.notifyDataChanged();
						}
					}
				}
			});
			BBStoryRestClient.execute(api);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_video, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initTitleBar();

		mStoryDBService = new StoryDBService(getActivity());

		Intent intent = getActivity().getIntent();
		String intentAction = intent.getAction();
		PlayControllerDTO mStory = null;

		// Source order: a VIEW intent gives the path directly; otherwise the "videoDTO" extra;
		// otherwise whatever PlayController is playing now.
		if (!TextUtils.isEmpty(intentAction) && intentAction.equals(Intent.ACTION_VIEW)) {
			mVideoPath = intent.getDataString();
		} else {
			if (intent.hasExtra("videoDTO")) {
				mStory = (PlayControllerDTO) intent.getSerializableExtra("videoDTO");
			} else {
				PlayController mPlayController = PlayController.getInstance();
				mStory = mPlayController.getCurrentPlayStory();
			}
		}
		// Overrides any earlier path with one built by Utils.getMediaPath from the story's media
		// URL and file name.
		if (mStory != null) {
			mVideoPath = Utils.getMediaPath(mStory.getMediaUrl(), mStory.getMediaFileName());
		}
		RatioLayout rootView = (RatioLayout) findViewById(R.id.movie_view_root);
		rootView.setRatio(WIDTH_RATIO / HEIGHT_RATIO);
		// savedInstanceState is passed on as received; onSaveInstanceState below writes the
		// player's state into the same bundle.
		mPlayer = new JHVideoPlayer(rootView, this, mVideoPath, savedInstanceState);
		// From here the title bar follows the controller's shown state through mShownListener.
		mPlayer.setOnShownListener(mShownListener);
		// mStory stays null when the activity was started with ACTION_VIEW, so the lookup is
		// skipped in that case; the story lookup also assumes the database returns a row.
		StoryExpandDTO queryStory = null;
		if (mStory != null) {
			queryStory = mStoryDBService.queryStory(mStory.getId());

			// With no media URL on the launch DTO, the stored record is made to match it: URL
			// blanked and the DTO's file name copied in.
			if (TextUtils.isEmpty(mStory.getMediaUrl())) {
				queryStory.setMediaUrl("");
				queryStory.setMediaFileName(mStory.getMediaFileName());
			}
		}

		// comFrom == 2 replaces any database record with the "auditStory" extra; if that extra is
		// absent the story becomes null.
		if (intent.getIntExtra("comFrom", 0) == 2) {
			queryStory = (StoryExpandDTO) intent.getSerializableExtra("auditStory");
		}
		mPlayer.setStory(queryStory);

		// Must run after setStory, because loadData reads the story back from the player.
		loadData();

		// Needs mPlayer, so it can only run once the player exists.
		updateUI(isLand());

		VideoView videoView = mPlayer.getVideoView();
		if (videoView != null) {
			videoView.setOnControllerTouchShow(onControllerTouchShow);
		}

		StoryExpandDTO playerStory = mPlayer.getStory();
		// A missing story leaves the title text as it is, since updateTitle ignores null.
		String name = playerStory == null ? null : playerStory.getName();
		updateTitle(name);
		updateInteractionView();
	}

	/**
	 * Works only once onCreateView has returned a view; getView() is null before that.
	 */
	private View findViewById(int id) {
		return getView().findViewById(id);
	}

	public void updateInteractionView() {
		if (videoMainActivity != null) {
			videoMainActivity.updateInteractionView();
		}
	}

	/**
	 * The left area closes the activity; the right area and its separator are INVISIBLE, so they
	 * are hidden but keep their space.
	 */
	private void initTitleBar() {
		topnavLeftArea = (LinearLayout) findViewById(R.id.topnav_left_area);
		mVideoTitle = (ViewGroup) findViewById(R.id.video_nav);
		topnavCenterAreaTxt = (TextView) findViewById(R.id.topnav_center_area_txt);
		View topnavRightArea = (View) findViewById(R.id.topnav_right_area);
		topnavRightArea.setVisibility(View.INVISIBLE);
		View topnavRightSeparator = (View) findViewById(R.id.topnav_right_separator);
		topnavRightSeparator.setVisibility(View.INVISIBLE);
		topnavLeftArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Shows the controller on every configuration change, then re-lays out for the new
		// orientation.
		mPlayer.showController(true);

		boolean land = isLand();
		updateUI(land);
	}

	public JHVideoPlayer getVideoPlayer() {
		return mPlayer;
	}

	/**
	 * Only ever makes the title visible, and not during an ad; hiding it is left to
	 * mShownListener.
	 */
	private void updateUI(boolean isLand) {
		if (!isAdPlaying())
			mVideoTitle.setVisibility(View.VISIBLE);

		mPlayer.changeControllerOrder(isLand);
	}

	public boolean isAdPlaying() {
		return mPlayer.isAdPlaying();
	}

	/**
	 * Portrait switches to sensor landscape; any other requested orientation, unspecified
	 * included, switches to portrait.
	 */
	public void changeOrientation() {
		if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * In landscape, outside DOWNLOAD mode, Back rotates instead and returns true; otherwise false
	 * lets the caller handle the key.
	 */
	public boolean onBackPressed() {
		boolean isConsume = false;
		if (isLand() && VideoActivity.VideoPlayMode.DOWNLOAD != getPlayMode()) {
			changeOrientation();
			isConsume = true;
		}
		return isConsume;
	}

	private boolean isLand() {
		return Utils.isLand(videoMainActivity);
	}

	@Override
	public void onStart() {
		// Transient focus is requested with no listener, and onStop abandons it with the same null
		// listener.
		AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		super.onStart();
	}

	@Override
	public void onStop() {
		AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		am.abandonAudioFocus(null);
		super.onStop();
	}

	/**
	 * 下列方法要在各种生命周期下调用。Start
	 */

	@Override
	public void onPause() {
		mPlayer.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mPlayer.onResume();
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mPlayer.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		// Each forwarding method here hands the lifecycle event to mPlayer, which must already
		// exist.
		mPlayer.onDestroy();
		super.onDestroy();

	}

	/**
	 * 下列方法要在各种生命周期下调用。End
	 */

	/**
	 * controller键盘事件处理统一在此处理，
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns the player's answer, so the caller knows whether the key was consumed.
		return mPlayer.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mPlayer.onKeyUp(keyCode, event);
	}

	public void showFileChooser() {
		// Asks for an openable MP4 through GET_CONTENT; if no activity resolves that, it falls
		// back to ACTION_PICK with the same type and category.
		Intent target = new Intent(Intent.ACTION_GET_CONTENT);
		target.setType("video/mp4");
		target.addCategory(Intent.CATEGORY_OPENABLE);
		if (!checkExist(target))
			target.setAction(Intent.ACTION_PICK);

		// The toast covers the case where no activity can handle the chooser intent.
		try {
			Intent intent = Intent.createChooser(target, "Select a File to Play");
			startActivityForResult(intent, FILE_SELECT_CODE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), "Please install a File Manager.", Toast.LENGTH_SHORT).show();
		}
	}

	private boolean checkExist(Intent intent) {
		PackageManager packageManager = getActivity().getPackageManager();
		ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);

		// True when at least one activity resolves the intent.
		return resolveInfo != null ? true : false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case FILE_SELECT_CODE:
			// Only a successful result for FILE_SELECT_CODE is used: the picked URI is turned into
			// a file path and handed to the player.
			if (resultCode == Activity.RESULT_OK) {
				// Get the Uri of the selected file
				Uri uri = data.getData();
				// Get the path
				String path = FileUtils.getPath(getActivity(), uri);

				Utils.showToast(getActivity(), "path:" + path, 2);

				Logger.d("Tang", "uri: " + uri.toString() + "\n path: " + path);
				setVideoPath(path);
			}

			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Ignored until onViewCreated has created the player.
	 */
	public void setVideoPath(String path) {
		if (mPlayer != null) {
			mPlayer.setVideoPath(path);
		}
	}

	/**
	 * Title shown exactly while the controller is shown; in landscape the activity's interaction
	 * content follows the same flag, which needs a VideoActivity host.
	 */
	private MediaController.OnShownListener mShownListener = new MediaController.OnShownListener() {
		@Override
		public void onShown(boolean isShown) {
			mVideoTitle.setVisibility(isShown ? View.VISIBLE : View.INVISIBLE);

			if (isLand()) {
				videoMainActivity.updateInteractionContent(isShown);
			}

		}
	};

	public void setOnControllerTouchShow(VideoView.OnControllerTouchShow onControllerTouchShow) {
		this.onControllerTouchShow = onControllerTouchShow;
	}

	/**
	 * A null name keeps the current title text.
	 */
	public void updateTitle(String name) {
		if (name != null) {
			topnavCenterAreaTxt.setText(name);
			topnavCenterAreaTxt.setSelected(true);
			topnavCenterAreaTxt.requestLayout();
			topnavCenterAreaTxt.invalidate();
		}
	}

	/**
	 * Needs a VideoActivity host, since videoMainActivity is only set in that case.
	 */
	public VideoActivity.VideoPlayMode getPlayMode() {
		return videoMainActivity.getPlayMode();
	}

	public List<String> getUrlList() {
		return mUrlList;
	}

	public void setUrlList(List<String> mUrlList) {
		this.mUrlList = mUrlList;
	}

	public List<String> getStoryIdList() {
		return mStoryIdList;
	}

	public void setStoryIdList(List<String> mStoryIdList) {
		this.mStoryIdList = mStoryIdList;
	}

	public StoryExpandDTO getStory() {
		return mPlayer == null ? null : mPlayer.getStory();
	}

	/**
	 * Returns -1 when the player has not been created yet.
	 */
	public int getDefinition() {
		return mPlayer == null ? -1 : mPlayer.getDefinition();
	}

	public void playSeries(String url) {
		if (mPlayer != null)
			mPlayer.playSeries(url);
	}

	public void dismissControllerDelayed() {
		if (mPlayer != null)
			mPlayer.dismissControllerDelayed();
	}

}
