/*
 * Renders a list of stories in a carousel-capable adapter: each row shows a story's cover, title,
 * author and counters, and its like, favorite and download buttons are switched on or off from the
 * story's category lock and auth state, its download state and its purchase rights. getMainView
 * builds or recycles a row through StoryViewHolder, then calls switchView to pick which counters
 * show for the media type, then applies lock, buy and permission rules in a fixed order. Each
 * clickable child carries its list position in a keyed tag, which onClick reads back to find the
 * story and forward it to the registered ClickDeal.
 */
package com.jh.mvp.story.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.category.util.CategoryAuthManage;
import com.jh.mvp.category.view.CategoryEncryptedDialog;
import com.jh.mvp.category.view.CategoryEncryptedDialog.CategoryEncryptedStatus;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.photoload.PhotoManager.DefaultPhotoType;
import com.jh.mvp.common.photoload.PhotoManager.PhotoShapeType;
import com.jh.mvp.common.utils.ThemeUtil;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.mystory.db.DownloadDataObserver;
import com.jh.mvp.pay.control.PayManager;
import com.jh.mvp.story.entity.CategoryStoryDTO;
import com.jh.mvp.story.util.StoryUtil.MediaType;
import com.jh.mvp.video.widget.MyImageView;
import com.jh.mvp.view.carousel.CarouselBaseAdapter;
import com.jh.mvp.view.carousel.CarouselData;

import java.util.List;

/**
 * Also serves as the click listener for every child view it wires up, so all row clicks route
 * through onClick.
 */
public class StoryStyleTwoAdapter extends CarouselBaseAdapter implements
		OnClickListener {
	/**
	 * Width and height in pixels requested for the square cover thumbnail.
	 */
	private static final int ICON_SIZE = 160;
	private Context mContext;
	/**
	 * Carousel entries; kept here only so showTurnADs can check whether any exist.
	 */
	private List<CarouselData> mTurns;
	/**
	 * Stories backing the rows; positions stored in view tags index into this list.
	 */
	private List<CategoryStoryDTO> mStory;
	private ClickDeal clickDeal;
	private LayoutInflater inflater;
	private DownloadDataObserver downLoadData;
	/**
	 * When 1, a story whose buy info is neither "-1" nor empty shows the unlock image instead of a
	 * price; the four-argument constructor leaves it at 0.
	 */
	private int comeFromPaySpecial;

	/**
	 * Same as the five-argument constructor with comeFromPaySpecial left at 0.
	 */
	public StoryStyleTwoAdapter(Context c, List<CategoryStoryDTO> story,
			List<CarouselData> turns, DownloadDataObserver downLoadData) {
		super(turns, c);
		mContext = c;
		mTurns = turns;
		mStory = story;
		this.downLoadData = downLoadData;
		inflater = LayoutInflater.from(mContext);
	}
	public StoryStyleTwoAdapter(Context c, List<CategoryStoryDTO> story,
			List<CarouselData> turns, DownloadDataObserver downLoadData,int comeFromPaySpecial) {
		super(turns, c);
		mContext = c;
		mTurns = turns;
		mStory = story;
		this.comeFromPaySpecial = comeFromPaySpecial;
		this.downLoadData = downLoadData;
		inflater = LayoutInflater.from(mContext);
	}
	// 轮播数据
	@Override
	public boolean showTurnADs() {
		// The carousel is shown only when both the carousel list and the story list are non-null
		// and non-empty; an empty story list hides it even if carousel data exists.
		if (mTurns != null && mTurns.size() > 0 && mStory != null
				&& mStory.size() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public int getCount() {
		// One extra slot is counted for the carousel, so 5 stories with carousel data give a count
		// of 6, and 0 stories always give 0.
		int extraAddCourseTurn = showTurnADs() ? 1 : 0;
		return mStory.size() + extraAddCourseTurn;
	}

	@Override
	public Object getItem(int arg0) {
		// No item object is exposed; callers get stories through the ClickDeal callbacks instead.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	protected View getMainView(int position, View convertView) {

		// Rows are recycled, so every branch below sets visibility, enabled state and drawable
		// explicitly rather than relying on layout defaults.
		View view = convertView;
		StoryViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.storystyletwoitemlayout, null);
			holder = StoryViewHolder.findAndCacheViews(view);
			view.setTag(holder);
		} else {
			holder = (StoryViewHolder) view.getTag();
		}
		// A recycled view whose default tag holds no holder gets a freshly inflated row instead.
		if (holder == null) {
		    view = inflater.inflate(R.layout.storystyletwoitemlayout, null);
		    holder = StoryViewHolder.findAndCacheViews(view);
		    view.setTag(holder);
		}
		// The holder uses the default tag while positions use the keyed tag R.id.tag_position, so
		// both can live on the same view.
		CategoryStoryDTO story = mStory.get(position);
		switchView(holder, story.getMediaType()); // 主要处理媒体文件
		holder.titleView.setText(story.getName());
		holder.likedView.setText(story.getLikeStr());
		holder.favoriteView.setText(story.getCollectStr());
		if(TextUtils.isEmpty(story.getCreatorNickName())){
			holder.authorView.setVisibility(View.INVISIBLE);
		}else{
			holder.authorView.setVisibility(View.VISIBLE);
			holder.authorView.setText(story.getCreatorNickName());
		}
		
		// Only audio and video rows get a download listener and label; text rows have the download
		// button hidden by switchView.
		if (story.getMediaType() == MediaType.audio.value()
                || story.getMediaType() == MediaType.video.value()) { // 音频和视频下载按钮
            holder.downloadView.setTag(R.id.tag_position, position);
            holder.downloadView.setOnClickListener(this);
            holder.downloadView.setText(story.getDowloadStr());
        }
        if (story.getMediaType() == MediaType.audio.value()) { // 音频显示收听次数
            holder.listeningView.setText(story.getListenStr());
        } else if (story.getMediaType() == MediaType.video.value()) { // 视频显示格式为观看次数
            holder.videoingView.setText(story.getListenStr());
        } else if (story.getMediaType() == MediaType.text.value()) { // 文字显示阅读次数
            holder.readingView.setText(story.getListenStr());
        }
        
        // 图片处理
        holder.pictureView.setMediatType(story.getMediaType());
        holder.pictureView.setTag(R.id.tag_position, position);
        holder.pictureView.setOnClickListener(this);
        String url = story.getCoverUrl();
        // Asks for a 160 by 160 thumbnail of the cover, loaded as a square with the story default
        // image as fallback.
        String photoUri = UrlHelpers.getThumbImageUrl(url, ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic);
        PhotoManager.getInstance().loadPhoto(holder.pictureView, photoUri, DefaultPhotoType.storyPhoto, PhotoShapeType.quadrate);

        holder.startPlayView.setTag(R.id.tag_position, position);
        holder.titleView.setTag(R.id.tag_position, position);
        holder.likedView.setTag(R.id.tag_position, position);
        holder.favoriteView.setTag(R.id.tag_position, position);
        holder.likedView.setOnClickListener(this);
        holder.favoriteView.setOnClickListener(this);
        holder.startPlayView.setOnClickListener(this);
        
        // The row root is registered too, but onClick only acts when the clicked view's id matches
        // one of its branches.
        view.setTag(R.id.tag_position, position);
        view.setOnClickListener(this);
        
      //显示加密和解密状态
        boolean isAuthStatus = CategoryAuthManage.getInstance(mContext)
				.getCategoryAuthStatus(story.getCategoryId());
		CategoryEncryptedStatus encStatusRight = CategoryEncryptedDialog.getInstance(mContext)
				.getCategoryEncryptedStatus(story.getCategoryId());
		// Buttons can be live only when the category is not locked and the auth flag is false;
		// either condition alone disables like, favorite and download.
		if (encStatusRight != CategoryEncryptedStatus.lock && !isAuthStatus) {
			if(story.isHasPraised()) {
                holder.likedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked_disable, 0, 0, 0);
                holder.likedView.setEnabled(false);
            } else {
                holder.likedView.setCompoundDrawablesWithIntrinsicBounds(ThemeUtil.getInstance().getDrawableResId(mContext, "icon_like"), 0, 0, 0);
                holder.likedView.setEnabled(true);
            }
            if(story.isHasCollected()) {
                holder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_disable, 0, 0, 0);
                holder.favoriteView.setEnabled(false);
            } else {
                holder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(ThemeUtil.getInstance().getDrawableResId(mContext, "icon_favorite_enable"), 0, 0, 0);
                holder.favoriteView.setEnabled(true);
            }
            if(story.getMediaType() == MediaType.audio.value() || story.getMediaType() == MediaType.video.value()) {
               if(story !=null && !TextUtils.isEmpty(story.getMediaUrl())){
            	   // A story already downloading, by its id, gets a disabled download button so it
            	   // cannot be queued twice; stories without a media URL keep whatever download
            	   // state the view already had.
            	   boolean isDownLoading = downLoadData.isDownLoad(story.getId());
		            if(isDownLoading) {
		                holder.downloadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_download_disable, 0, 0, 0);
		                holder.downloadView.setEnabled(false);
		            } else {
		                holder.downloadView.setCompoundDrawablesWithIntrinsicBounds(ThemeUtil.getInstance().getDrawableResId(mContext, "icon_download_enable"), 0, 0, 0);
		                holder.downloadView.setEnabled(true);
		            }
               }
            }
		} else {
            holder.likedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked_disable, 0, 0, 0);
            holder.likedView.setEnabled(false);
            holder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_disable, 0, 0, 0);
            holder.favoriteView.setEnabled(false);
            holder.downloadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_download_disable, 0, 0, 0);
            holder.downloadView.setEnabled(false);
        }
		// Lock indicator: locked shows it enabled, open shows it disabled, any other status shows
		// it enabled only when the auth flag is true and hides it otherwise.
		if (encStatusRight == CategoryEncryptedStatus.lock) {
			holder.lock_unlock_status.setVisibility(View.VISIBLE);
			holder.lock_unlock_status.setEnabled(true);
		} else if(encStatusRight == CategoryEncryptedStatus.open){
			holder.lock_unlock_status.setVisibility(View.VISIBLE);
			holder.lock_unlock_status.setEnabled(false);
		}else{
		    holder.lock_unlock_status.setVisibility(View.GONE);
			if (isAuthStatus) {
				holder.lock_unlock_status.setVisibility(View.VISIBLE);
				holder.lock_unlock_status.setEnabled(true);
			} else {
				holder.lock_unlock_status.setVisibility(View.GONE);
			}
		}
		//设置购买信息
		String storyBuyInfo = PayManager.getInstance().getStoryBuyInfo(story.getCategoryId(), story.getId());
		// Empty buy info makes the buy area INVISIBLE, which keeps its space in the row layout.
		if (!TextUtils.isEmpty(storyBuyInfo)) {
			holder.buyLayout.setVisibility(View.VISIBLE);
			// "-1" shows the lock image, "-2" (or any value when comeFromPaySpecial is 1) shows
			// the unlock image, and other text is shown as the price, e.g. a buy info of "3.00"
			// sets tvPrice to "3.00".
			if (storyBuyInfo.equals("-1")) {
				holder.tvPrice.setVisibility(View.GONE);
				holder.tvPriceImg.setVisibility(View.VISIBLE);
				holder.tvPriceImg.setImageResource(R.drawable.lock_category);
			}else if(storyBuyInfo.equals("-2") || comeFromPaySpecial == 1){
				holder.tvPrice.setVisibility(View.GONE);
				holder.tvPriceImg.setVisibility(View.VISIBLE);
				holder.tvPriceImg.setImageResource(R.drawable.unlock_category);
			}else{
				holder.tvPrice.setVisibility(View.VISIBLE);
				holder.tvPriceImg.setVisibility(View.GONE);
				holder.tvPrice.setText(storyBuyInfo);
			}
		} else {
			holder.buyLayout.setVisibility(View.INVISIBLE);
		}
		// Runs last so it overrides the earlier branches: in an open category, an unpraised story
		// still ends with a disabled like button when this check fails.
		boolean hasOperateAuthor = PayManager.getInstance().hasOperateAuthor(story.getCategoryId(), story.getId());
		if (!hasOperateAuthor) {
			holder.likedView.setEnabled(false);
            holder.likedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked_disable, 0, 0, 0);
            holder.downloadView.setEnabled(false);
            holder.downloadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_download_disable, 0, 0, 0);
            holder.favoriteView.setEnabled(false);
            holder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_disable, 0, 0, 0);
		}
        
		return view;
	}

	/**
	 * 根据媒体类型决定视频，音频，文字的互斥显示问题
	 */
	private void switchView(StoryViewHolder holder, int mediaType) {
		// Cases 0, 1 and 2 are the audio, video and text layouts; any other value leaves
		// visibility as the recycled view had it.
		switch (mediaType) {
		case 0:// 音频
			holder.listeningView.setVisibility(View.VISIBLE);
			holder.readingView.setVisibility(View.GONE);
			holder.videoingView.setVisibility(View.GONE);
			holder.downloadView.setVisibility(View.VISIBLE);
			holder.favoriteView.setVisibility(View.VISIBLE);
			holder.likedView.setVisibility(View.VISIBLE);
			break;
		case 1:// 视频
			holder.videoingView.setVisibility(View.VISIBLE);
			holder.readingView.setVisibility(View.GONE);
			holder.listeningView.setVisibility(View.GONE);
			holder.downloadView.setVisibility(View.VISIBLE);
			holder.favoriteView.setVisibility(View.VISIBLE);
			holder.likedView.setVisibility(View.VISIBLE);
			break;
		case 2:// 文字
			holder.listeningView.setVisibility(View.GONE);
			holder.readingView.setVisibility(View.VISIBLE);
			holder.videoingView.setVisibility(View.GONE);
			holder.downloadView.setVisibility(View.GONE);
			holder.favoriteView.setVisibility(View.GONE);
			holder.likedView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 对外提供的点击监听接口事件
	 */
	@Override
	public void onClick(View view) {

		// Each listener-bearing child had its position stored under R.id.tag_position in
		// getMainView; the value is unboxed and used as an index into mStory.
		int position = (Integer) view.getTag(R.id.tag_position);
		CategoryStoryDTO story = mStory.get(position);
		// Dispatches by view id; a click is dropped silently when no ClickDeal has been set.
		if (view.getId() == R.id.start_play) { // 播放
			if (clickDeal != null) {
				clickDeal.onPlayClickListener(story);
			}
		}else if (view.getId() == R.id.liked) { // 赞
			if (clickDeal != null) {
				clickDeal.onPraiseClickListener(story);
			}
		} else if (view.getId() == R.id.favorite) { // 收藏
			if (clickDeal != null) {
				clickDeal.onCollectClickListener(story);
			}
		} else if (view.getId() == R.id.download) { // 下载
			if (clickDeal != null) {
				clickDeal.onDowloadClickListener(story);
			}
		} else if (view.getId() == R.id.picture) {//大头像
			if(clickDeal != null){
				clickDeal.showBigPhotoClickListener(story);
			}
		}
	}

	/**
	 * Callbacks a host supplies to handle play, praise, collect, download and cover taps, each
	 * given the tapped story.
	 */
	public interface ClickDeal {
		public void onPlayClickListener(CategoryStoryDTO story);

		public void onPraiseClickListener(CategoryStoryDTO story);

		public void onCollectClickListener(CategoryStoryDTO story);

		public void onDowloadClickListener(CategoryStoryDTO story);
		
		public void showBigPhotoClickListener(CategoryStoryDTO story);
	}

	/**
	 * Can be set at any time, since onClick checks it on every click.
	 */
	public void setClickDeal(ClickDeal clickDeal) {
		this.clickDeal = clickDeal;
	}

	/**
	 * Caches a row's child views so recycled rows skip repeated findViewById lookups.
	 */
	private static class StoryViewHolder {
		private View startPlayView;
		private MyImageView pictureView;
		private TextView titleView;
		private TextView authorView;
		private TextView likedView;
		private TextView favoriteView;
		private TextView downloadView;
		private TextView listeningView;
		private TextView readingView;
		private TextView videoingView;

		private ImageView lock_unlock_status;
		private LinearLayout buyLayout;
		private TextView tvPrice;
		private ImageView tvPriceImg;

		/**
		 * Looks up each child once by id and casts it to the type the adapter uses; called only
		 * when a row is first inflated.
		 */
		public static StoryViewHolder findAndCacheViews(View view) {
			StoryViewHolder holder = new StoryViewHolder();
			holder.startPlayView = view.findViewById(R.id.start_play);
			holder.pictureView = (MyImageView) view.findViewById(R.id.picture);
			holder.titleView = (TextView) view.findViewById(R.id.title);
			holder.authorView = (TextView) view.findViewById(R.id.author);
			holder.likedView = (TextView) view.findViewById(R.id.liked);
			holder.favoriteView = (TextView) view.findViewById(R.id.favorite);
			holder.downloadView = (TextView) view.findViewById(R.id.download);
			holder.listeningView = (TextView) view.findViewById(R.id.listening);
			holder.readingView = (TextView) view.findViewById(R.id.reading);
			holder.videoingView = (TextView) view.findViewById(R.id.videoing);
			holder.lock_unlock_status = (ImageView) view.findViewById(R.id.lock_unlock_status);
			holder.tvPrice = (TextView) view.findViewById(R.id.tv_price);
			holder.buyLayout = (LinearLayout) view.findViewById(R.id.ll_buy);
			holder.tvPriceImg = (ImageView) view.findViewById(R.id.tv_price_img);

			return holder;
		}
	}
	

}
