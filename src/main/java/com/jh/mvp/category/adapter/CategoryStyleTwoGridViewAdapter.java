/*
 * Lays out recommended stories two per grid row, so grid position n shows the stories at list
 * indices 2n and 2n+1. getCount halves the list size, and getView binds the left half from index
 * 2n and the right half from 2n+1 unless 2n is the last index. Each half gets a media-type badge,
 * a play count and a square 160×160 thumbnail. The row views are cached in a GridViewHolder stored
 * under the R.id.view_story tag so recycled rows skip the view lookups.
 */
package com.jh.mvp.category.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.common.adapter.MVPBaseAdapter;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.mvp.video.widget.MyImageView;

import java.util.List;

/**
 * 分类推荐样式样式二GridView适配器
 * 
 */
public class CategoryStyleTwoGridViewAdapter extends MVPBaseAdapter {

	/**
	 * Built once from the constructor's context and reused to inflate every row.
	 */
	private LayoutInflater inflater;
	private Context mContext;

	/**
	 * 列表数据
	 */
	private List<StoryExpandDTO> mRemmends;
	/** 默认图像大小 */
	private static final int ICON_SIZE = 160;

	/**
	 * The list is kept by reference, not copied, so the caller's later edits show up once the
	 * adapter is notified.
	 */
	public CategoryStyleTwoGridViewAdapter(Context context, List<StoryExpandDTO> remmends) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		mRemmends = remmends;
	}

	@Override
	public int getCount() {
		// Each grid row holds two stories, so the row count is the list size halved and rounded
		// up; for example 6 stories give 3 rows and 7 stories give 4.
		return (mRemmends.size() + 1) / 2;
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
		// Reuses a recycled row when the grid offers one; its cached holder is read back from the
		// keyed tag slot.
		View view = convertView;
		GridViewHolder holder = null;

		if (view == null) {
			view = inflater.inflate(R.layout.categorystyletworecomitemlayout, null);
			holder = GridViewHolder.findAndCacheViews(view);
			view.setTag(R.id.view_story, holder);
		} else {
			holder = (GridViewHolder) view.getTag(R.id.view_story);
		}
		// A recycled view without a holder under R.id.view_story is dropped and a fresh row is
		// inflated, so the binding below always has its views.
		if (holder == null) {
			view = inflater.inflate(R.layout.categorystyletworecomitemlayout, null);
			holder = GridViewHolder.findAndCacheViews(view);
			view.setTag(R.id.view_story, holder);
		}

		// Left item of the row; for position 3 the row covers indices 6 and 7.
		StoryExpandDTO storyExpand = mRemmends.get(2 * position);

		// Text stories show no type badge; any other media type shows the audio icon for audio and
		// the video icon otherwise.
		if (storyExpand.getMediaType() == StoryUtil.MediaType.text.value()) {
			holder.cstgTypeLeft.setVisibility(View.GONE);
		} else {
			holder.cstgTypeLeft.setVisibility(View.VISIBLE);
			if (storyExpand.getMediaType() == StoryUtil.MediaType.audio.value()) {
				holder.cstgTypeIconLeft.setImageResource(R.drawable.categorystoryaudio);
			} else {
				holder.cstgTypeIconLeft.setImageResource(R.drawable.categorystoryvideo);
			}
		}

		// The play count is concatenated with an empty string to turn the number into text for
		// setText.
		holder.listingNumLeft.setText(storyExpand.getPlayingCount() + "");
		holder.imageViewLeft.setMediatType(storyExpand.getMediaType());
		// The cover is requested as a 160×160 thumbnail so the image loader fetches a small square
		// image.
		final String coverUrl = UrlHelpers.getThumbImageUrl(storyExpand.getCoverUrl(), ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic);
		PhotoManager.getInstance().loadPhoto(holder.imageViewLeft, coverUrl, PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.quadrate);
		
		// With an odd list size the last row has no partner; for 7 stories, position 3 gives 2*3 =
		// 6 = 7 - 1, so the right image is hidden.
		if (2 * position == mRemmends.size() - 1) {
			holder.imageViewRight.setVisibility(View.GONE);
		} else {
			// The right image is set visible again because a recycled row may have hidden it.
			holder.imageViewRight.setVisibility(View.VISIBLE);
			StoryExpandDTO storyExpands = mRemmends.get(2 * position + 1);
			
			if (storyExpands.getMediaType() == StoryUtil.MediaType.text.value()) {
				holder.cstgTypeRight.setVisibility(View.GONE);
			} else {
				holder.cstgTypeRight.setVisibility(View.VISIBLE);
				if (storyExpands.getMediaType() == StoryUtil.MediaType.audio.value()) {
					holder.cstgTypeIconRight.setImageResource(R.drawable.categorystoryaudio);
				} else {
					holder.cstgTypeIconRight.setImageResource(R.drawable.categorystoryvideo);
				}
			}
			
			holder.listingNumRight.setText(storyExpands.getPlayingCount() + "");
			holder.imageViewRight.setMediatType(storyExpands.getMediaType());
			final String coverUrls = UrlHelpers.getThumbImageUrl(storyExpands.getCoverUrl(), ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic);
			PhotoManager.getInstance().loadPhoto(holder.imageViewRight, coverUrls, PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.quadrate);
		}

		return view;
	}

	// gridview item布局容器
	private static class GridViewHolder {
		private View viewLeft;
		private View viewRight;
		private LinearLayout cstgTypeLeft;
		private LinearLayout cstgTypeRight;
		private ImageView cstgTypeIconLeft;
		private ImageView cstgTypeIconRight;
		private TextView listingNumLeft;
		private TextView listingNumRight;
		private MyImageView imageViewLeft;
		private MyImageView imageViewRight;

		/**
		 * Finds the left and right halves first, then looks up the same child ids inside each
		 * half, because the halves share ids and only the scoped search tells them apart.
		 */
		private static GridViewHolder findAndCacheViews(View view) {
			GridViewHolder holder = new GridViewHolder();
			holder.viewLeft = view.findViewById(R.id.cstwil_left);
			holder.viewRight = view.findViewById(R.id.cstwil_right);

			holder.imageViewLeft = (MyImageView) holder.viewLeft.findViewById(R.id.cstg_imageview);
			holder.cstgTypeLeft = (LinearLayout) holder.viewLeft.findViewById(R.id.cstg_storytype);
			holder.cstgTypeIconLeft = (ImageView) holder.viewLeft.findViewById(R.id.cstg_storytype_icon);
			holder.listingNumLeft = (TextView) holder.viewLeft.findViewById(R.id.cstg_storytype_des);
			
			holder.imageViewRight = (MyImageView) holder.viewRight.findViewById(R.id.cstg_imageview);
			holder.cstgTypeRight = (LinearLayout) holder.viewRight.findViewById(R.id.cstg_storytype);
			holder.cstgTypeIconRight = (ImageView) holder.viewRight.findViewById(R.id.cstg_storytype_icon);
			holder.listingNumRight = (TextView) holder.viewRight.findViewById(R.id.cstg_storytype_des);
			
			return holder;
		}
	}
}
