/*
 * Shows a list of stories as a grid of rows with two cells each, optionally below a carousel of
 * promotional items supplied through the CarouselBaseAdapter superclass. getCount turns the story
 * count into a row count, getMainView binds one recycled row view, and initLeftView and
 * initRightView fill the left and right cells from consecutive stories. Each cell stores its story
 * index as a view tag, and the shared click listeners read that tag to pick the story they pass to
 * the ClickDeal callback. setClickDeal may be called at any time, because the listeners check for
 * a callback only when a click happens.
 */
package com.jh.mvp.story.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.mystory.db.DownloadDataObserver;
import com.jh.mvp.pay.control.PayManager;
import com.jh.mvp.story.entity.CategoryStoryDTO;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.mvp.video.widget.MyImageView;
import com.jh.mvp.view.carousel.CarouselBaseAdapter;
import com.jh.mvp.view.carousel.CarouselData;

import java.util.List;

public class StoryStyleThreeAdapter extends CarouselBaseAdapter {


	private Context mContext;
	private List<CategoryStoryDTO> mStory;
	private List<CarouselData> mTurns;
	private LayoutInflater inflater;
	private ClickDeal clickDeal;
	private DownloadDataObserver downLoadData;

	/**
	 * Width and height in pixels of the square cover thumbnail requested from
	 * UrlHelpers.getThumbImageUrl.
	 */
	private static final int ICON_SIZE = 160;

	/**
	 * Callback set through setClickDeal that receives the CategoryStoryDTO behind a clicked cell.
	 */
	public interface ClickDeal {
		public void showBigPhotoClickListener(CategoryStoryDTO data);

		public void onDowloadClickListener(CategoryStoryDTO data);

		public void onPraiseClickListener(CategoryStoryDTO data);

		public void onCollectClickListener(CategoryStoryDTO data);

		public void onPlayClickListener(CategoryStoryDTO data);
	}

	/**
	 * Reads the Integer story index stored on the clicked view's tag and forwards that story to
	 * clickDeal; a click does nothing while no callback is set.
	 */
	private OnClickListener downlaodClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (clickDeal != null) {
				int position = (Integer) v.getTag();
				clickDeal.onDowloadClickListener(mStory.get(position));
			}
		}
	};

	private OnClickListener praiseClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (clickDeal != null) {
				int position = (Integer) v.getTag();
				clickDeal.onPraiseClickListener(mStory.get(position));
			}
		}
	};

	private OnClickListener collectClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (clickDeal != null) {
				int position = (Integer) v.getTag();
				clickDeal.onCollectClickListener(mStory.get(position));
			}
		}
	};

	/**
	 * Attached to both cells of every row, so the tag written by initLeftView or initRightView
	 * decides which story is reported.
	 */
	private OnClickListener playClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (clickDeal != null) {
				int position = (Integer) v.getTag();
				clickDeal.onPlayClickListener(mStory.get(position));
			}
		}
	};

	/**
	 * The turns list goes both to the superclass and to mTurns, so showTurnADs sees the same
	 * carousel data the base adapter shows.
	 */
	public StoryStyleThreeAdapter(Context context, List<CategoryStoryDTO> story, List<CarouselData> turns,
								  DownloadDataObserver downLoadData) {
		super(turns, context);
		mContext = context;
		mTurns = turns;
		mStory = story;
		this.downLoadData = downLoadData;
		inflater = LayoutInflater.from(mContext);
	}

	public void setClickDeal(ClickDeal clickDeal) {
		this.clickDeal = clickDeal;
	}


	/**
	 * The carousel is shown only when there is at least one carousel item and at least one story,
	 * so an empty story list never shows a lone carousel.
	 */
	@Override
	public boolean showTurnADs() {
		return (mTurns != null && mTurns.size() > 0 && mStory != null && mStory
				.size() > 0);
	}

	/**
	 * Two stories fill one row, and an odd remainder needs one more row, plus one slot for the
	 * carousel when showTurnADs is true. For example, 5 stories with carousel items give 5/2 = 2,
	 * plus 1 for the odd story, plus 1 for the carousel, so 4.
	 */
	@Override
	public int getCount() {
		int number = mStory.size()/2;

		if (mStory.size() % 2 != 0) {
			number ++;
		}

		if (showTurnADs()) {
			number ++;
		}

		return number;
	}

	/**
	 * No item object is exposed; rows are bound straight from mStory by index in getMainView.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds row number position, whose left cell shows story position*2 and whose right cell shows
	 * story position*2+1.
	 */
	@SuppressLint("NewApi")
	@Override
	protected View getMainView(int position, View convertView) {

		CategoryStoryDTO data = mStory.get(position);
		View view = convertView;
		StoryViewHolder holder;

		// A new row is inflated only when there is no view to recycle; a recycled row reuses the
		// holder cached in its tag.
		if (view == null) {
			view = inflater.inflate(R.layout.storystylethreeitemlayout, null);
			holder = StoryViewHolder.findAndCacheViews(view);
			view.setTag(holder);
		} else {
			holder = (StoryViewHolder) view.getTag();
		}

		// Inflates again when a recycled view has no holder tag, so the binding below always works
		// on a full set of views.
		if (holder == null) {
			view = inflater.inflate(R.layout.storystylethreeitemlayout, null);
			holder = StoryViewHolder.findAndCacheViews(view);
			view.setTag(holder);
		}


		initLeftView(holder, position*2);
		// The right cell is filled only when a second story exists for this row. With 5 stories,
		// row 2 shows story 4 on the left, and since 5 is not below 5, the right cell is hidden.
		if (position*2 + 1 < mStory.size()) {
			holder.layoutRight.setVisibility(View.VISIBLE);
			initRightView(holder, position*2 + 1);
		} else {
			// INVISIBLE rather than GONE keeps the empty right cell's space, so a lone left cell
			// keeps the same width as in full rows.
			holder.layoutRight.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	/**
	 * Caches the child views of both cells of one row so that rebinding a recycled row needs no
	 * further view lookups.
	 */
	private static class StoryViewHolder {
		private LinearLayout layoutLeft;
		private LinearLayout layoutRight;

		private MyImageView imageview_left;
		private LinearLayout operatelayout_left;
		private ImageView downloadImage_left;
		private TextView downloadDes_left;
		private ImageView praiseImage_left;
		private TextView praiseDes_left;
		private ImageView collectImage_left;
		private TextView collectDes_left;
		private TextView title_left;
		private TextView author_left;
		private ImageView listingImage_left;
		private TextView listingDes_left;
		private TextView tvPrice_left;
		private LinearLayout buyLayout_left;
		private ImageView tvPriceImg_left;

		private MyImageView imageview_right;
		private LinearLayout operatelayout_right;
		private ImageView downloadImage_right;
		private TextView downloadDes_right;
		private ImageView praiseImage_right;
		private TextView praiseDes_right;
		private ImageView collectImage_right;
		private TextView collectDes_right;
		private TextView title_right;
		private TextView author_right;
		private ImageView listingImage_right;
		private TextView listingDes_right;
		private TextView tvPrice_right;
		private LinearLayout buyLayout_right;
		private ImageView tvPriceImg_right;

		/**
		 * Both halves use the same child IDs, so each lookup is scoped to layoutLeft or
		 * layoutRight to get that half's own view; the outer IDs must be found first.
		 */
		public static StoryViewHolder findAndCacheViews(View view) {
			StoryViewHolder holder = new StoryViewHolder();

			holder.layoutLeft = (LinearLayout)view.findViewById(R.id.sstil_leftlayout);
			holder.layoutRight = (LinearLayout)view.findViewById(R.id.sstil_rightlayout);

			holder.imageview_left = (MyImageView) holder.layoutLeft.findViewById(R.id.sstcl_imageview);
			holder.operatelayout_left = (LinearLayout) holder.layoutLeft.findViewById(R.id.sstcl_operatelayout);
			holder.downloadImage_left = (ImageView) holder.layoutLeft.findViewById(R.id.sstcl_downloadimage);
			holder.downloadDes_left = (TextView) holder.layoutLeft.findViewById(R.id.sstcl_downloaddes);
			holder.praiseImage_left = (ImageView) holder.layoutLeft.findViewById(R.id.sstcl_praiseiamge);
			holder.praiseDes_left = (TextView) holder.layoutLeft.findViewById(R.id.sstcl_praisedes);
			holder.collectImage_left = (ImageView) holder.layoutLeft.findViewById(R.id.sstcl_collectimage);
			holder.collectDes_left = (TextView) holder.layoutLeft.findViewById(R.id.sstcl_collectdes);
			holder.title_left = (TextView) holder.layoutLeft.findViewById(R.id.sstcl_title);
			holder.author_left = (TextView) holder.layoutLeft.findViewById(R.id.sstcl_author);
			holder.listingImage_left = (ImageView) holder.layoutLeft.findViewById(R.id.sstcl_typeimage);
			holder.listingDes_left = (TextView) holder.layoutLeft.findViewById(R.id.sstcl_typedes);

			holder.imageview_right = (MyImageView) holder.layoutRight.findViewById(R.id.sstcl_imageview);
			holder.operatelayout_right = (LinearLayout) holder.layoutRight.findViewById(R.id.sstcl_operatelayout);
			holder.downloadImage_right = (ImageView) holder.layoutRight.findViewById(R.id.sstcl_downloadimage);
			holder.downloadDes_right = (TextView) holder.layoutRight.findViewById(R.id.sstcl_downloaddes);
			holder.praiseImage_right = (ImageView) holder.layoutRight.findViewById(R.id.sstcl_praiseiamge);
			holder.praiseDes_right = (TextView) holder.layoutRight.findViewById(R.id.sstcl_praisedes);
			holder.collectImage_right = (ImageView) holder.layoutRight.findViewById(R.id.sstcl_collectimage);
			holder.collectDes_right = (TextView) holder.layoutRight.findViewById(R.id.sstcl_collectdes);
			holder.title_right = (TextView) holder.layoutRight.findViewById(R.id.sstcl_title);
			holder.author_right = (TextView) holder.layoutRight.findViewById(R.id.sstcl_author);
			holder.listingImage_right = (ImageView) holder.layoutRight.findViewById(R.id.sstcl_typeimage);
			holder.listingDes_right = (TextView) holder.layoutRight.findViewById(R.id.sstcl_typedes);

			holder.tvPrice_left = (TextView) holder.layoutLeft.findViewById(R.id.tv_price);
			holder.buyLayout_left = (LinearLayout) holder.layoutLeft.findViewById(R.id.ll_buy);
			holder.tvPriceImg_left = (ImageView) holder.layoutLeft.findViewById(R.id.tv_price_img);

			holder.tvPrice_right = (TextView) holder.layoutRight.findViewById(R.id.tv_price);
			holder.buyLayout_right = (LinearLayout) holder.layoutRight.findViewById(R.id.ll_buy);
			holder.tvPriceImg_right = (ImageView) holder.layoutRight.findViewById(R.id.tv_price_img);
			return holder;
		}
	}

	/**
	 * Fills the left cell from mStory at the given story index. Every optional view is set to
	 * visible or hidden on each call, because the row may be recycled from a story in a different
	 * state.
	 */
	private void initLeftView(StoryViewHolder holder, int position) {
		CategoryStoryDTO data = mStory.get(position);

		// Stores the story index that playClick reads when this cell is clicked.
		holder.layoutLeft.setTag(position);
		holder.layoutLeft.setOnClickListener(playClick);

		holder.imageview_left.setMediatType(data.getMediaType());

		String photoUri =UrlHelpers.getThumbImageUrl(data.getCoverUrl(),
				ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic);

		PhotoManager.getInstance().loadPhoto(holder.imageview_left,
				photoUri, PhotoManager.DefaultPhotoType.storyPhoto,
				PhotoManager.PhotoShapeType.quadrate);

		// Text stories hide the row of like, collect and download counts; all other media types
		// show and refresh those counts.
		if (data.getMediaType() == StoryUtil.MediaType.text.value()) {
			holder.operatelayout_left.setVisibility(View.GONE);
		}else {
			holder.operatelayout_left.setVisibility(View.VISIBLE);
			holder.praiseDes_left.setText(data.getLikeStr());
			holder.collectDes_left.setText(data.getCollectStr());
			holder.downloadDes_left.setText(data.getDowloadStr());
		}
		holder.title_left.setText(data.getName());

		if (TextUtils.isEmpty(data.getCreatorNickName())) {
			holder.author_left.setVisibility(View.GONE);
		} else {
			holder.author_left.setVisibility(View.VISIBLE);
			holder.author_left.setText(data.getCreatorNickName());
		}

		// Text stories show only the publish time without an icon. Audio stories show the
		// listening icon, and any other type shows the video icon; both put the listen string and
		// the publish time together, separated by two spaces.
		String str;
		if (data.getMediaType() == StoryUtil.MediaType.text.value()) {
			holder.listingImage_left.setVisibility(View.GONE);
			str = data.getPublishTimeStr();
		} else if (data.getMediaType() == StoryUtil.MediaType.audio.value()) {
			holder.listingImage_left.setVisibility(View.VISIBLE);
			holder.listingImage_left.setImageResource(R.drawable.icon_listening_disable);
			str = data.getListenStr() + "  " + data.getPublishTimeStr();
		} else {
			holder.listingImage_left.setVisibility(View.VISIBLE);
			holder.listingImage_left.setImageResource(R.drawable.icon_video_icon);
			str = data.getListenStr() + "  " + data.getPublishTimeStr();
		}
		holder.listingDes_left.setText(str);

		// The buy information from PayManager picks the badge: empty hides the buy area but keeps
		// its space, "-1" shows the lock image, "-2" shows the unlock image, and any other string
		// is shown as the price text.
		String tmp = PayManager.getInstance().getStoryBuyInfo(data.getCategoryId(), data.getId());
		if (!TextUtils.isEmpty(tmp)) {
			holder.buyLayout_left.setVisibility(View.VISIBLE);
			if (tmp.equals("-1")) {
				holder.tvPrice_left.setVisibility(View.GONE);
				holder.tvPriceImg_left.setVisibility(View.VISIBLE);
				holder.tvPriceImg_left.setImageResource(R.drawable.lock_category);
			} else if (tmp.equals("-2")) {
				holder.tvPrice_left.setVisibility(View.GONE);
				holder.tvPriceImg_left.setVisibility(View.VISIBLE);
				holder.tvPriceImg_left.setImageResource(R.drawable.unlock_category);
			} else {
				holder.tvPrice_left.setVisibility(View.VISIBLE);
				holder.tvPriceImg_left.setVisibility(View.GONE);
				holder.tvPrice_left.setText(tmp);
			}
		} else {
			holder.buyLayout_left.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Mirrors initLeftView for the right cell, using the same rules for media type, author, counts
	 * and buy badge; getMainView calls it only when the index is within mStory.
	 */
	private void initRightView(StoryViewHolder holder, int position) {
		CategoryStoryDTO data = mStory.get(position);

		// Stores the story index that playClick reads when this cell is clicked.
		holder.layoutRight.setTag(position);
		holder.layoutRight.setOnClickListener(playClick);

		holder.imageview_right.setMediatType(data.getMediaType());

		String photoUri = UrlHelpers.getThumbImageUrl(data.getCoverUrl(),
				ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic);

		PhotoManager.getInstance().loadPhoto(holder.imageview_right, photoUri,
				PhotoManager.DefaultPhotoType.storyPhoto,
				PhotoManager.PhotoShapeType.quadrate);

		if (data.getMediaType() == StoryUtil.MediaType.text.value()) {
			holder.operatelayout_right.setVisibility(View.GONE);
		} else {
			holder.operatelayout_right.setVisibility(View.VISIBLE);
			holder.praiseDes_right.setText(data.getLikeStr());
			holder.collectDes_right.setText(data.getCollectStr());
			holder.downloadDes_right.setText(data.getDowloadStr());
		}
		holder.title_right.setText(data.getName());

		// The author line is removed entirely when the creator nickname is null or empty, so the
		// row does not show a blank label.
		if (TextUtils.isEmpty(data.getCreatorNickName())) {
			holder.author_right.setVisibility(View.GONE);
		} else {
			holder.author_right.setVisibility(View.VISIBLE);
			holder.author_right.setText(data.getCreatorNickName());
		}

		String str;
		if (data.getMediaType() == StoryUtil.MediaType.text.value()) {
			holder.listingImage_right.setVisibility(View.GONE);
			str = data.getPublishTimeStr();
		} else if (data.getMediaType() == StoryUtil.MediaType.audio.value()) {
			holder.listingImage_right.setVisibility(View.VISIBLE);
			holder.listingImage_right.setImageResource(R.drawable.icon_listening_disable);
			str = data.getListenStr() + "  " + data.getPublishTimeStr();
		} else {
			holder.listingImage_right.setVisibility(View.VISIBLE);
			holder.listingImage_right.setImageResource(R.drawable.icon_video_icon);
			str = data.getListenStr() + "  " + data.getPublishTimeStr();
		}
		holder.listingDes_right.setText(str);

		// The same buy badge rules as the left cell apply: empty hides the area, "-1" shows the
		// lock image, "-2" shows the unlock image, and any other value is shown as the price text.
		String tmp = PayManager.getInstance().getStoryBuyInfo(data.getCategoryId(), data.getId());
		if (!TextUtils.isEmpty(tmp)) {
			holder.buyLayout_right.setVisibility(View.VISIBLE);
			if (tmp.equals("-1")) {
				holder.tvPrice_right.setVisibility(View.GONE);
				holder.tvPriceImg_right.setVisibility(View.VISIBLE);
				holder.tvPriceImg_right.setImageResource(R.drawable.lock_category);
			} else if (tmp.equals("-2")) {
				holder.tvPrice_right.setVisibility(View.GONE);
				holder.tvPriceImg_right.setVisibility(View.VISIBLE);
				holder.tvPriceImg_right.setImageResource(R.drawable.unlock_category);
			} else {
				holder.tvPrice_right.setVisibility(View.VISIBLE);
				holder.tvPriceImg_right.setVisibility(View.GONE);
				holder.tvPrice_right.setText(tmp);
			}
		} else {
			holder.buyLayout_right.setVisibility(View.INVISIBLE);
		}
	}
}
