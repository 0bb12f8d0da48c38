/*
 * Builds, in code, the panel next to the video and fills it from the story the hosting
 * VideoActivity reports. Each update method returns early until the view exists, and onViewCreated
 * runs them all once. So the activity may call them at any time, and the episode list is kept so
 * one given early is applied then. Comments go through a VideoCommentModule made on the first
 * updateNumView that finds a story, then started and stopped with the fragment. Favourite and
 * praise update the story at once and undo that when the request fails; every result redraws the
 * review row.
 */
package com.jh.mvp.video.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.dialog.IDialog;
import com.jh.mvp.R;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.filetransfer.DownloadStoryDTO;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.common.utils.ThemeUtil;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.mvp.video.VideoActivity;
import com.jh.mvp.video.widget.VideoCommentModule;
import com.jh.mvp.video.widget.VideoCommentSendView;

import java.util.List;

/**
 * The panel beside the video (below it in portrait, over its side in landscape): the story's name
 * and counts, favourite / praise / download, its text, its episodes and its comments.
 */
public class VideoInteractionFragment extends Fragment implements View.OnClickListener,
		StoryOperateUtils.StoryActionCallback {

	/**
	 * Kept so a comment module made later gets the same dialog.
	 */
	private IDialog mDialog;
	/**
	 * Null until updateNumView runs with both a view and a story.
	 */
	private VideoCommentModule mCommentModule;
	/**
	 * Last episode ids given to updateSeries, replayed in onViewCreated.
	 */
	private List<String> mSeries;

	private LinearLayout mRoot;
	private TextView mName;
	private TextView mNums;
	private Button mCollect;
	private Button mPraise;
	private Button mDownload;
	private TextView mContent;
	private HorizontalScrollView mSeriesScroll;
	private LinearLayout mSeriesButtons;
	private VideoCommentSendView mSendView;

	/**
	 * Shows loading while a comment is being sent.
	 */
	public void setDialog(IDialog dialog) {
		mDialog = dialog;
		// The module may not exist yet; updateNumView passes mDialog on when it creates one.
		if (mCommentModule != null) {
			mCommentModule.setIDialog(dialog);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = new LinearLayout(getActivity());
		mRoot.setOrientation(LinearLayout.VERTICAL);
		// 8 dp converted to pixels, for example 16 at density 2.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);

		mName = new TextView(getActivity());
		mName.setTextSize(16);
		mName.setPadding(pad, pad, pad, 0);
		mRoot.addView(mName);
		mNums = new TextView(getActivity());
		mNums.setPadding(pad, 0, pad, 0);
		mRoot.addView(mNums);

		LinearLayout review = new LinearLayout(getActivity());
		review.setOrientation(LinearLayout.HORIZONTAL);
		mCollect = addReviewButton(review);
		mPraise = addReviewButton(review);
		mDownload = addReviewButton(review);
		mRoot.addView(review);

		mContent = new TextView(getActivity());
		mContent.setPadding(pad, 0, pad, 0);
		mContent.setMaxLines(4);
		mRoot.addView(mContent);

		mSeriesScroll = new HorizontalScrollView(getActivity());
		mSeriesButtons = new LinearLayout(getActivity());
		mSeriesButtons.setOrientation(LinearLayout.HORIZONTAL);
		mSeriesScroll.addView(mSeriesButtons);
		mSeriesScroll.setVisibility(View.GONE);
		mRoot.addView(mSeriesScroll);

		RefreshableListView comments = new RefreshableListView(getActivity());
		// The comment list, empty text and send view get fixed ids; the root holding them is what
		// VideoCommentModule receives in updateNumView.
		comments.setId(R.id.comment_refresh_listview);
		// Zero height with weight 1 makes the comment list fill the space the other rows leave.
		mRoot.addView(comments, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		TextView noComment = new TextView(getActivity());
		noComment.setId(R.id.tv_no_comment);
		noComment.setGravity(Gravity.CENTER);
		noComment.setText("暂无评论");
		noComment.setVisibility(View.GONE);
		mRoot.addView(noComment);
		mSendView = new VideoCommentSendView(getActivity());
		mSendView.setId(R.id.comment_sendview);
		mRoot.addView(mSendView);
		return mRoot;
	}

	private Button addReviewButton(LinearLayout row) {
		Button button = new Button(getActivity());
		button.setOnClickListener(this);
		row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The views now exist, so every update actually applies; mSeries replays any episodes
		// given earlier.
		updateStyle();
		updateNumView();
		updateReviewRegion();
		updateContentView();
		updateSeries(mSeries);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Null when no story was available yet; a module created later is started by updateNumView
		// itself.
		if (mCommentModule != null) {
			mCommentModule.onStart();
		}
	}

	@Override
	public void onStop() {
		if (mCommentModule != null) {
			// The module is stopped before the fragment's own stop.
			mCommentModule.onStop();
		}
		super.onStop();
	}

	/**
	 * Null when the host is not a VideoActivity or the fragment is detached, in which case every
	 * update does nothing.
	 */
	private StoryExpandDTO getStory() {
		return getActivity() instanceof VideoActivity ? ((VideoActivity) getActivity()).getStory() : null;
	}

	private boolean isLand() {
		return getActivity() instanceof VideoActivity && ((VideoActivity) getActivity()).isLandscape();
	}

	/**
	 * Name, author and counts of the story; also points the comments at it.
	 */
	public void updateNumView() {
		StoryExpandDTO story = getStory();
		if (getView() == null || story == null) {
			return;
		}
		mName.setText(story.getName());
		// Nickname followed by two spaces, or nothing when it is empty, so the line starts with
		// the play count.
		String author = TextUtils.isEmpty(story.getCreatorNickName()) ? "" : story.getCreatorNickName() + "  ";
		mNums.setText(author + "播放" + story.getPlayCount() + "  "
				+ StoryUtil.getCommentCountStr(story.getCommentCount()));
		if (mCommentModule == null) {
			mCommentModule = new VideoCommentModule(getActivity(), story.getId(), getView());
			mCommentModule.setIDialog(mDialog);
			// A module made after onStart has already passed would otherwise never be started.
			if (isResumed() || isVisible()) {
				mCommentModule.onStart();
			}
		} else if (!TextUtils.equals(mCommentModule.getStoryId(), story.getId())) {
			mCommentModule.setStoryId(story.getId());
		}
	}

	/**
	 * Favourite, praise and download with their counts.
	 */
	public void updateReviewRegion() {
		StoryExpandDTO story = getStory();
		if (getView() == null || story == null) {
			return;
		}
		mCollect.setText(StoryUtil.getCollectCountStr(story.getCollectCount()));
		// Disabled once collected, so a story is favourited only once from here; a failed request
		// enables it again.
		mCollect.setEnabled(!story.isHasCollected());
		mPraise.setText(StoryUtil.getPraiseCountStr(story.getPraiseCount()));
		mPraise.setEnabled(!story.isHasPraised());
		mDownload.setText(StoryUtil.getDownloadCountStr(story.getDownloadCount()));
	}

	/**
	 * The story's text.
	 */
	public void updateContentView() {
		StoryExpandDTO story = getStory();
		if (getView() == null || story == null) {
			return;
		}
		String html = story.getHtml();
		// The story text is HTML, shown as styled text; empty text hides the view.
		mContent.setText(TextUtils.isEmpty(html) ? "" : Html.fromHtml(html));
		mContent.setVisibility(TextUtils.isEmpty(html) ? View.GONE : View.VISIBLE);
	}

	/**
	 * One button for each episode; the episode playing is marked.
	 */
	public void updateSeries(List<String> storyIdList) {
		mSeries = storyIdList;
		if (getView() == null) {
			return;
		}
		mSeriesButtons.removeAllViews();
		// Zero or one id hides the row; three ids give buttons 1, 2 and 3.
		boolean isSeries = storyIdList != null && storyIdList.size() > 1;
		mSeriesScroll.setVisibility(isSeries ? View.VISIBLE : View.GONE);
		if (!isSeries) {
			return;
		}
		StoryExpandDTO story = getStory();
		ThemeUtil theme = ThemeUtil.getInstance();
		for (int i = 0; i < storyIdList.size(); i++) {
			final String id = storyIdList.get(i);
			Button button = new Button(getActivity());
			button.setText(String.valueOf(i + 1));
			// The playing episode is found by comparing ids and drawn with the checked background.
			boolean current = story != null && id.equals(story.getId());
			button.setBackgroundResource(theme.getDrawableResId(getActivity(),
					current ? "bt_video_num_checked" : "bt_video_num_selector"));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StoryExpandDTO playing = getStory();
					// Tapping the episode already playing does nothing.
					if (playing == null || !id.equals(playing.getId())) {
						((VideoActivity) getActivity()).playSeries(id);
					}
				}
			});
			mSeriesButtons.addView(button);
		}
	}

	/**
	 * Over the video in landscape the panel is dark and translucent, below it in portrait plain.
	 */
	public void updateStyle() {
		if (getView() == null) {
			return;
		}
		boolean land = isLand();
		// Translucent black behind white text in landscape, white behind black in portrait.
		mRoot.setBackgroundColor(land ? 0xB0000000 : Color.WHITE);
		int textColor = land ? Color.WHITE : Color.BLACK;
		mName.setTextColor(textColor);
		mNums.setTextColor(textColor);
		mContent.setTextColor(textColor);
	}

	/**
	 * In landscape the panel shows and hides together with the video's controls.
	 */
	public void updateContent(boolean isShown) {
		// In portrait the panel stays shown regardless of the controls.
		if (getView() != null && isLand()) {
			getView().setVisibility(isShown ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * True while a comment is being typed over the video in landscape: the controls (and this
	 * panel with them) then stay shown when the video is tapped.
	 */
	public boolean checkControllerInsistent() {
		// Focus on the send view's text field is what marks typing in progress.
		return getView() != null && isLand() && mSendView.comment_send_content.hasFocus();
	}

	@Override
	public void onClick(View v) {
		final StoryExpandDTO story = getStory();
		if (story == null) {
			return;
		}
		// Without a network no action starts and a toast says so.
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
			return;
		}
		if (v == mCollect) {
			StoryOperateUtils.favoriteStory(getActivity(), story.getId(), story.isHasCollected(),
					story.getCollectCount(), new StoryOperateUtils.StoryActionCallback() {
						@Override
						public void actionFinish(boolean success, StoryOperateUtils.StoryOperateType operateType) {
							// Undoes the early increment only while the story is still marked
							// collected.
							if (!success && story.isHasCollected()) {
								story.setHasCollected(false);
								story.setCollectCount(story.getCollectCount() - 1);
							}
							VideoInteractionFragment.this.actionFinish(success, operateType);
						}
					});
			// Marks the story collected and adds one at once, so the redraw below shows it without
			// waiting for the callback.
			story.setHasCollected(true);
			story.setCollectCount(story.getCollectCount() + 1);
		} else if (v == mPraise) {
			StoryOperateUtils.likedStory(getActivity(), story.getId(), story.isHasPraised(),
					story.getPraiseCount(), new StoryOperateUtils.StoryActionCallback() {
						@Override
						public void actionFinish(boolean success, StoryOperateUtils.StoryOperateType operateType) {
							if (!success && story.isHasPraised()) {
								story.setHasPraised(false);
								story.setPraiseCount(story.getPraiseCount() - 1);
							}
							VideoInteractionFragment.this.actionFinish(success, operateType);
						}
					});
			// Same early update as favourite; the callback undoes it when the request fails.
			story.setHasPraised(true);
			story.setPraiseCount(story.getPraiseCount() + 1);
		} else if (v == mDownload) {
			DownloadStoryDTO dto = new DownloadStoryDTO();
			dto.setId(story.getId());
			dto.setMediaType(StoryUtil.MediaType.video.value());
			dto.setMediaUrl(story.getMediaUrl());
			// This fragment is the callback, so the download result also redraws the review row.
			StoryOperateUtils.downloadVideoStory(getActivity(), dto, this);
		}
		// Redraws the counts and enabled states from the story's current values.
		updateReviewRegion();
	}

	@Override
	public void actionFinish(boolean success, StoryOperateUtils.StoryOperateType operateType) {
		// Redraws on success and failure alike, picking up any undo the favourite or praise
		// callbacks made.
		updateReviewRegion();
	}
}
