/*
 * Shows the user's collected stories in the publish-row layout, with a cover, title and an
 * optional author; the row's progress bar is always hidden. For the cover, getView uses a bitmap
 * from getStoryCover when one is returned, and otherwise loads a thumbnail of the cover URL. Rows
 * are recycled through a ViewHolder cached in each view's tag.
 */
package com.jh.mvp.mystory.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.common.adapter.MVPBaseAdapter;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.common.view.TextProgressBar;
import com.jh.mvp.story.entity.CategoryStoryResponseDTO;
import com.jh.mvp.video.widget.MyImageView;

import java.util.List;

public class MyCollectStoryAdapter extends MVPBaseAdapter implements View.OnClickListener{
	private Context mContext;
	private List<CategoryStoryResponseDTO> mStoryList;
	private static final int ICON_SIZE = 160;
	private LayoutInflater inflater;
	
	public MyCollectStoryAdapter(Context context, List<CategoryStoryResponseDTO> storyLists) {
		mContext = context;
		mStoryList = storyLists;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mStoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View currentView = convertView;
		ViewHolder holder;
		// A fresh inflate builds and stores the holder, and recycled rows take it back from the
		// tag.
		if(null == currentView){
			currentView = inflater.inflate(R.layout.listitem_my_publish, null);
			holder = ViewHolder.findAndCacheViews(currentView);
			currentView.setTag(holder);
		} else {
			holder = (ViewHolder) currentView.getTag();
		}
		
		StoryExpandDTO story = mStoryList.get(position);
		holder.titleView.setText(story.getName());
		// A null or empty nickname hides the author. VISIBLE is restored otherwise, since a
		// recycled row may still be hidden from an earlier story.
		if (TextUtils.isEmpty(story.getCreatorNickName())) {
			holder.authorView.setVisibility(View.GONE);
		} else {
			holder.authorView.setVisibility(View.VISIBLE);
			holder.authorView.setText(story.getCreatorNickName());
		}

		// Rewritten on every bind, so a recycled picture view always carries its current row
		// position under tag_position.
		holder.pictureView.setTag(R.id.tag_position, position);
		holder.pictureView.setMediatType(story.getMediaType());
		Bitmap photo = getStoryCover(story);
		holder.pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// A non-null bitmap is shown directly. Otherwise a 160-pixel thumbnail of the cover URL is
		// loaded with the square (quadrate) shape rather than the rounded one.
		if(photo != null) {
			holder.pictureView.setImageBitmap(photo);
		} else {
			String photoUri = UrlHelpers.getThumbImageUrl(story.getCoverUrl(),ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic);
			PhotoManager.getInstance().loadPhoto(holder.pictureView, photoUri,PhotoManager.DefaultPhotoType.storyPhoto,PhotoManager.PhotoShapeType.quadrate);
		}
		
		return currentView;
	}

	@Override
	public void onClick(View v) {
		
		
	}

	private Bitmap getStoryCover(StoryExpandDTO story) {
		if(story.getId().startsWith("ITOLD_")){
		}
		return null;
	}
	

	/**
	 * Caches the picture, title, author and progress views of one row.
	 */
	private static class ViewHolder {
		private MyImageView pictureView;
		private TextView titleView;
		private TextView authorView;
		private TextProgressBar progressBar;

		public static ViewHolder findAndCacheViews(View view) {
			ViewHolder holder = new ViewHolder();
			// The progress bar is hidden once, when the holder is built. getView never changes it,
			// so it stays hidden on recycled rows too.
			holder.progressBar = ((TextProgressBar) view.findViewById(R.id.progress));
			holder.progressBar.setVisibility(View.GONE);
			holder.pictureView = (MyImageView) view.findViewById(R.id.picture);
			holder.titleView = (TextView) view.findViewById(R.id.title);
			holder.authorView = (TextView) view.findViewById(R.id.author);
			return holder;
		}
	}
}
