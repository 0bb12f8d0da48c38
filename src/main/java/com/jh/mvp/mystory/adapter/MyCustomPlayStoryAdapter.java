/*
 * Renders a playlist of stories. Each row shows whether the story is downloaded, its name numbered
 * from one, and a playing indicator on the row of the story currently playing. getView reads the
 * shared DownloadDataObserver and PlayController state on every bind, so calling
 * notifyDataSetChanged after playback or download changes refreshes the icons. Tapping the
 * indicator stops playback and rebinds all rows.
 */
package com.jh.mvp.mystory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.common.adapter.MVPBaseAdapter;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.utils.ThemeUtil;
import com.jh.mvp.mystory.db.DownloadDataObserver;
import com.jh.mvp.play.player.MediaPlayerService;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.story.entity.CategoryStoryResponseDTO;

import java.util.List;

/** 自定义播放列表 */
public class MyCustomPlayStoryAdapter extends MVPBaseAdapter {
	private List<CategoryStoryResponseDTO> mStories;
	private LayoutInflater inflater;
	private DownloadDataObserver dataObserver;
	private Context mContext;
	public MyCustomPlayStoryAdapter(Context context,
			List<CategoryStoryResponseDTO> storyLists) {
		this.mStories = storyLists;
		inflater = LayoutInflater.from(context);
		this.mContext = context;
		// Obtained once per adapter from DownloadDataObserver.getInst and queried for each row.
		dataObserver = DownloadDataObserver.getInst(mContext);
	}

	@Override
	public int getCount() {
		return mStories.size();
	}

	/**
	 * Returns the story itself, and getItemId returns the position.
	 */
	@Override
	public Object getItem(int position) {
		return mStories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View currentView = convertView;
		ViewHolder holder;
		if (null == currentView) {
			currentView = inflater.inflate(R.layout.mystorylistitemlayout, null);
			holder = ViewHolder.findAndCacheViews(currentView);
			currentView.setTag(holder);
		} else {
			holder = (ViewHolder) currentView.getTag();
		}
		StoryExpandDTO story = mStories.get(position);

		// A downloaded story gets the theme's local icon and any other story gets the remote icon;
		// both are resolved by name through ThemeUtil.
		if (dataObserver.hasDownLoaded(story.getId())) {
			holder.placeStatus.setImageResource(ThemeUtil.getInstance()
					.getDrawableResId(mContext, "icon_local"));
		} else {
			holder.placeStatus.setImageResource(ThemeUtil.getInstance()
					.getDrawableResId(mContext, "icon_remote"));
		}
		// Numbers rows from one: position 0 with the name "X" passes 1 and "X" to the
		// playlist_format string.
		holder.storyName.setText(String.format(
				mContext.getString(R.string.playlist_format), (position + 1),
				story.getName()));

		PlayControllerDTO s = PlayController.getInstance()
				.getCurrentPlayStory();
		// The indicator shows only when the current story's id equals this row's id and the player
		// state is Playing. A paused player, or another story, hides it.
		if (s != null && s.getId().compareTo(story.getId()) == 0
				&& PlayController.getInstance().getPlayState() == MediaPlayerService.State.Playing) {
			holder.playStatus.setImageResource(ThemeUtil.getInstance()
					.getDrawableResId(mContext, "locaoaudio_play"));
			holder.playStatus.setVisibility(View.VISIBLE);
		} else {
			holder.playStatus.setVisibility(View.GONE);
		}

		// The listener and tag are set on every bind, so a recycled indicator always refers to the
		// row's current story.
		holder.playStatus.setOnClickListener(clickListener);
		holder.playStatus.setTag(R.id.tag_position, story);
		return currentView;
	}

	/**
	 * Hides the tapped indicator at once and stops the player. notifyDataSetChanged then rebinds
	 * every row against the stopped state.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			v.setVisibility(View.GONE);
			PlayController.getInstance().stop();
			notifyDataSetChanged();
		}
	};

	private static class ViewHolder {

		private ImageView placeStatus;
		private ImageView playStatus;
		private TextView storyName;

		/**
		 * Looks up the place icon, play indicator and name views of one row, once per inflated
		 * view.
		 */
		private static ViewHolder findAndCacheViews(View view) {
			ViewHolder holder = new ViewHolder();
			holder.placeStatus = ((ImageView) view
					.findViewById(R.id.place_playlist_icon));
			holder.playStatus = ((ImageView) view
					.findViewById(R.id.playlist_go_into));
			holder.storyName = ((TextView) view.findViewById(R.id.playlist_name));
			return holder;
		}
	}
}
