/*
 * Binds one search result per list row and sends taps on its parts to a ClickDeal handler set by
 * the caller. getView fills in the cover, title, author, counts and category path. It then decides
 * whether the like, favorite and download buttons are enabled, in this order: the category lock or
 * auth state, the story's own flags and download state, and finally the pay permission, which can
 * override the earlier steps. Each clickable view is tagged with its row position, so onClick can
 * read the position back and dispatch to the matching ClickDeal method. The play button is gated
 * by the auth check and the category decryption dialog. actionFinish redraws the list after a
 * successful like, favorite or download so the button states refresh.
 */
package com.jh.mvp.category.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.R;
import com.jh.mvp.category.entity.SearchResultStoryDTO;
import com.jh.mvp.category.util.CategoryAuthManage;
import com.jh.mvp.category.view.CategoryEncryptedDialog;
import com.jh.mvp.common.adapter.MVPBaseAdapter;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.common.utils.ThemeUtil;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.mystory.db.DownloadDataObserver;
import com.jh.mvp.pay.control.PayManager;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.mvp.video.widget.MyImageView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 搜索结果适配器
 */
public class SearchResultAdapter extends MVPBaseAdapter implements View.OnClickListener, StoryOperateUtils.StoryActionCallback {

	/** 内容列表 */
	private List<SearchResultStoryDTO> mResultStory;

	/**
	 * Built once in the constructor and reused to inflate every row.
	 */
	private LayoutInflater inflater;
	private Activity mContext;
	/** 默认图像大小 */
	private static final int ICON_SIZE = 160;
	/** 日期格式化 */
	private SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	/**
	 * Icons for the listening view, loaded on first use in switchView and then shared by all rows
	 * of that media type.
	 */
	private Drawable audioDrawable;
	private Drawable videoDrawable;
	private Drawable txtDrawable;
	/** 按钮点击处理器 */
	private ClickDeal clickDeal;

	/**
	 * 构造器
	 * 
	 * @param context
	 *            上下文
	 * @param resultStory
	 *            列表
	 */
	public SearchResultAdapter(Activity context, List<SearchResultStoryDTO> resultStory) {
		// The context is kept as an Activity because onClick starts LoginActivity and shows
		// dialogs with it.
		mContext = context;
		mResultStory = resultStory;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mResultStory.size();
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
		View view = convertView;
		ResultViewHolder holder = null;
		// The holder is stored in the view's untagged slot, while positions go under
		// R.id.tag_position, so the two tags don't overwrite each other.
		if (view == null) {
			view = inflater.inflate(R.layout.listitem_search_result, null);
			holder = ResultViewHolder.findAndCacheViews(view);
			view.setTag(holder);
		} else {
			holder = (ResultViewHolder) view.getTag();
		}
		SearchResultStoryDTO story = mResultStory.get(position);

		holder.pictureView.setMediatType(story.getMediaType());

		final String coverUrl = UrlHelpers.getThumbImageUrl(story.getCoverUrl(), ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic);
		PhotoManager.getInstance().loadPhoto(holder.pictureView, coverUrl, PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.quadrate);

		holder.titleView.setText(story.getStoryNameSpan());

		// An author-less story hides the author view with INVISIBLE, not GONE, so it still takes
		// up its space in the row.
		if (TextUtils.isEmpty(story.getCreatorNickName())) {
			holder.authorView.setVisibility(View.INVISIBLE);
		} else {
			holder.authorView.setVisibility(View.VISIBLE);
			holder.authorView.setText(story.getCreatorNickName());
		}

		// Sets the listening icon and shows or hides the like, favorite and download buttons by
		// media type before their enabled states are set.
		switchView(holder, story.getMediaType());

		holder.likedView.setText(story.getLikeStr());
		holder.favoriteView.setText(story.getCollectStr());

		holder.ageRegionView.setText(story.getCategoryPath());

		// Audio and video stories set both the download and listen texts, and text stories set
		// only the listen text.
		if (story.getMediaType() == StoryUtil.MediaType.audio.value()) {
			holder.downloadView.setText(story.getDowloadStr());
			holder.listeningView.setText(story.getListenStr());
		} else if (story.getMediaType() == StoryUtil.MediaType.video.value()) {
			holder.downloadView.setText(story.getDowloadStr());
			holder.listeningView.setText(story.getListenStr());
		} else if (story.getMediaType() == StoryUtil.MediaType.text.value()) {
			holder.listeningView.setText(story.getListenStr());
		}
		
		
		// Both lookups are keyed by the story's category, so every story in a locked or
		// auth-restricted category is treated the same.
		boolean isAuthStatus = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(story.getCategoryId());
		
		CategoryEncryptedDialog.CategoryEncryptedStatus encStatusRight = CategoryEncryptedDialog.getInstance(mContext).getCategoryEncryptedStatus(story.getCategoryId());
		
		// A locked category or a true auth status disables all three buttons at once, whatever the
		// story's own praised or collected flags say.
		if (encStatusRight == CategoryEncryptedDialog.CategoryEncryptedStatus.lock || isAuthStatus) {
			holder.likedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked_disable, 0, 0, 0);
			holder.likedView.setEnabled(false);

			holder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_disable, 0, 0, 0);
			holder.favoriteView.setEnabled(false);

			holder.downloadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_download_disable, 0, 0, 0);
			holder.downloadView.setEnabled(false);
		}else{
			// A story the user already praised shows the disabled icon, so it can't be liked
			// twice; the enabled icon comes from the current theme.
			if (story.isHasPraised()) {
				holder.likedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked_disable, 0, 0, 0);
				holder.likedView.setEnabled(false);
			} else {
				holder.likedView.setCompoundDrawablesWithIntrinsicBounds(ThemeUtil.getInstance().getDrawableResId(mContext, "icon_like"), 0, 0, 0);
				holder.likedView.setEnabled(true);
			}

			if (story.isHasCollected()) {
				holder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_disable, 0, 0, 0);
				holder.favoriteView.setEnabled(false);
			} else {
				holder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(ThemeUtil.getInstance().getDrawableResId(mContext, "icon_favorite_enable"), 0, 0, 0);
				holder.favoriteView.setEnabled(true);
			}
			// 下载处理
			if (story.getMediaType() == StoryUtil.MediaType.audio.value() || story.getMediaType() == StoryUtil.MediaType.video.value()) {
				if (story != null && !TextUtils.isEmpty(story.getMediaUrl())) {
					boolean isDownLoading = DownloadDataObserver.getInst(mContext).isDownLoad(story.getId());

					if (isDownLoading) {
						holder.downloadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_download_disable, 0, 0, 0);
						holder.downloadView.setEnabled(false);
					} else {
						holder.downloadView.setCompoundDrawablesWithIntrinsicBounds(ThemeUtil.getInstance().getDrawableResId(mContext, "icon_download_enable"), 0, 0, 0);
						holder.downloadView.setEnabled(true);
					}
				}
			}
		}
		
		// The lock icon is shown and enabled for a locked category and shown but disabled for an
		// opened one. In any other state it appears, enabled, only when the auth status is true.
		if (encStatusRight == CategoryEncryptedDialog.CategoryEncryptedStatus.lock) {
			holder.lockView.setVisibility(View.VISIBLE);
			holder.lockView.setEnabled(true);
		}else if(encStatusRight == CategoryEncryptedDialog.CategoryEncryptedStatus.open){
			holder.lockView.setVisibility(View.VISIBLE);
			holder.lockView.setEnabled(false);
		}else{
			// GONE is set first and then replaced by VISIBLE when the auth status is true, so
			// either way the icon ends in a defined state.
			holder.lockView.setVisibility(View.GONE);
		
			if (isAuthStatus) {
				holder.lockView.setVisibility(View.VISIBLE);
				holder.lockView.setEnabled(true);
			}else{
				holder.lockView.setVisibility(View.GONE);
			}
		}
		
		// 缩略图
		holder.pictureView.setTag(R.id.tag_position, position);
		// Positions are re-tagged on every bind because recycled views would otherwise carry the
		// position of the row they last showed.
		holder.pictureView.setOnClickListener(this);

		// 赞
		holder.likedView.setTag(R.id.tag_position, position);
		holder.likedView.setOnClickListener(this);

		// 下载
		holder.downloadView.setTag(R.id.tag_position, position);
		holder.downloadView.setOnClickListener(this);

		// 收藏
		holder.favoriteView.setTag(R.id.tag_position, position);
		holder.favoriteView.setOnClickListener(this);

		holder.startPlayView.setTag(R.id.tag_position, position);
		holder.startPlayView.setOnClickListener(this);

		// 主视图
		view.setTag(R.id.tag_position, position);
		view.setOnClickListener(this);
		
		// 购买情况
		String buy = PayManager.getInstance().getStoryBuyInfo(story.getCategoryId(), story.getId());
		if(!TextUtils.isEmpty(buy)){
			holder.buyLayout.setVisibility(View.VISIBLE);
			if(buy.equals("-1")){
				holder.tvPrice.setVisibility(View.GONE);
				holder.tvPriceImg.setVisibility(View.VISIBLE);
				holder.tvPriceImg.setImageResource(R.drawable.lock_category);
			}else if(buy.equals("-2")){
				holder.tvPrice.setVisibility(View.GONE);
				holder.tvPriceImg.setVisibility(View.VISIBLE);
				holder.tvPriceImg.setImageResource(R.drawable.unlock_category);
			}else{
				holder.tvPrice.setVisibility(View.VISIBLE);
				holder.tvPriceImg.setVisibility(View.GONE);
				holder.tvPrice.setText(buy);
			}
		}else{
			holder.buyLayout.setVisibility(View.INVISIBLE);
		}
		
		// This check runs last, so a story without operate permission ends up with all three
		// buttons disabled, even if the steps above enabled them.
		boolean hasOperateAuthor = PayManager.getInstance().hasOperateAuthor(story.getCategoryId(), story.getId());
		if(!hasOperateAuthor){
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
	 * 显示视图控制
	 * 
	 * @param holder
	 *            内容视图
	 * @param mediaType
	 *            媒体类型
	 */
	private void switchView(ResultViewHolder holder, int mediaType) {
		// Media type values other than 0, 1 and 2 fall to default and leave the icons and
		// visibility as the recycled row had them.
		switch (mediaType) {
		// 音频
		case 0:
			if (audioDrawable == null) {
				// The icon needs explicit bounds because setCompoundDrawables, unlike the
				// WithIntrinsicBounds variant, draws only within the bounds already set.
				audioDrawable = mContext.getResources().getDrawable(R.drawable.icon_listening_disable);
				audioDrawable.setBounds(0, 0, audioDrawable.getMinimumWidth(), audioDrawable.getMinimumHeight());
			}
			holder.listeningView.setCompoundDrawables(audioDrawable, null, null, null);

			holder.downloadView.setVisibility(View.VISIBLE);
			holder.favoriteView.setVisibility(View.VISIBLE);
			holder.likedView.setVisibility(View.VISIBLE);
			break;
		// 视频
		case 1:
			if (videoDrawable == null) {
				videoDrawable = mContext.getResources().getDrawable(R.drawable.icon_video_icon);
				videoDrawable.setBounds(0, 0, videoDrawable.getMinimumWidth(), videoDrawable.getMinimumHeight());
			}
			holder.listeningView.setCompoundDrawables(videoDrawable, null, null, null);

			holder.downloadView.setVisibility(View.VISIBLE);
			holder.favoriteView.setVisibility(View.VISIBLE);
			holder.likedView.setVisibility(View.VISIBLE);
			break;
		// 文本
		case 2:
			if (txtDrawable == null) {
				txtDrawable = mContext.getResources().getDrawable(R.drawable.icon_reading_disable);
				txtDrawable.setBounds(0, 0, txtDrawable.getMinimumWidth(), txtDrawable.getMinimumHeight());
			}
			holder.listeningView.setCompoundDrawables(txtDrawable, null, null, null);

			holder.downloadView.setVisibility(View.GONE);
			holder.favoriteView.setVisibility(View.GONE);
			holder.likedView.setVisibility(View.GONE);
			break;
		default:

			break;
		}
	}

	/**
	 * 内容视图持有者
	 */
	private static class ResultViewHolder {

		/** 缩略图 */
		private MyImageView pictureView;
		/** 开始播放 */
		private View startPlayView;

		/** 标题 */
		private TextView titleView;
		/** 作者 */
		private TextView authorView;
		/** 年龄区域 */
		private TextView ageRegionView;
		/** 喜欢 */
		private TextView likedView;
		/** 收藏 */
		private TextView favoriteView;
		/** 下载 */
		private TextView downloadView;
		/** 听/读 */
		private TextView listeningView;
		
		/**
		 * Lock or unlock indicator for the story's category, driven by the encryption and auth
		 * state in getView.
		 */
		private ImageView lockView;
		
		private TextView tvPrice;
		/**
		 * Holds the price text and the lock or unlock image; the whole container is made INVISIBLE
		 * when the story has no buy info.
		 */
		private LinearLayout buyLayout;
		private ImageView tvPriceImg;

		/**
		 * 创建一个内容视图持有者
		 * 
		 * @param view
		 *            内容视图
		 * @return 内容视图持有者
		 */
		public static ResultViewHolder findAndCacheViews(View view) {
			// Runs once per inflated row; getView then reuses the cached views through the view
			// tag.
			ResultViewHolder holder = new ResultViewHolder();
			holder.pictureView = (MyImageView) view.findViewById(R.id.picture);
			holder.startPlayView = view.findViewById(R.id.start_play);
			holder.titleView = (TextView) view.findViewById(R.id.title);
			holder.authorView = (TextView) view.findViewById(R.id.author);
			holder.ageRegionView = (TextView) view.findViewById(R.id.age_region);
			holder.likedView = (TextView) view.findViewById(R.id.liked);
			holder.favoriteView = (TextView) view.findViewById(R.id.favorite);
			holder.downloadView = (TextView) view.findViewById(R.id.download);
			holder.listeningView = (TextView) view.findViewById(R.id.listening);
			holder.lockView = (ImageView) view.findViewById(R.id.lock_unlock_status);
			holder.tvPrice = (TextView) view.findViewById(R.id.tv_price);
			holder.buyLayout = (LinearLayout) view.findViewById(R.id.ll_buy);
			holder.tvPriceImg = (ImageView) view.findViewById(R.id.tv_price_img);
			return holder;
		}
	}

	@Override
	public void onClick(View v) {
		// Every view with this listener was tagged with its position in getView, so the unboxing
		// cast finds a value.
		int position = (Integer) v.getTag(R.id.tag_position);
		final SearchResultStoryDTO story = mResultStory.get(position);
		// Until setClickDeal is called, every tap, including play, is ignored.
		if (clickDeal != null) {
			if (v.getId() == R.id.picture) {
				clickDeal.picture(story);
			} else if (v.getId() == R.id.liked) {
				clickDeal.liked(story);
			} else if (v.getId() == R.id.favorite) {
				clickDeal.favorite(story);
			} else if (v.getId() == R.id.download) {
				clickDeal.download(story);
			} else if (v.getId() == R.id.start_play) {
				// When the auth status is true, a logged-in user only gets a toast and a
				// logged-out user is sent to login. Otherwise play starts only after the
				// decryption dialog reports success through onOk.
				boolean isAuthStatus = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(story.getCategoryId());
				if (isAuthStatus) {
					if(ILoginService.getIntance().isUserLogin()){
						Toast.makeText(mContext, R.string.no_authority_look, Toast.LENGTH_SHORT).show();
					}else{
						mContext.startActivity(new Intent(mContext, LoginActivity.class));
					}
				}else{
					CategoryEncryptedDialog.getInstance(mContext).categoryDecryption(mContext, story.getCategoryId(), new CategoryEncryptedDialog.DecryptionCallBack() {
						
						@Override
						public void onOk() {
							clickDeal.startPlay(story);
						}
						
						// A failed decryption leaves the row unchanged and starts nothing.
						@Override
						public void onError() {

						}
					});
				}
			}

		}
	}

	@Override
	public void actionFinish(boolean sucessed, StoryOperateUtils.StoryOperateType operateType) {
		// A successful operation rebinds all rows so the like, favorite and download buttons
		// reflect the new state; on failure the list is left as it was.
		if (sucessed) {
			notifyDataSetChanged();
		}
	}

	/**
	 * 设置按钮处理器
	 * 
	 * @param clickDeal
	 *            按钮处理器
	 */
	public void setClickDeal(ClickDeal clickDeal) {
		// Replaces any earlier handler; passing null turns off all click handling.
		this.clickDeal = clickDeal;
	}

	/**
	 * 按钮处理器
	 */
	public static interface ClickDeal {

		/**
		 * 点击封面
		 * 
		 * @param story
		 *            内容
		 */
		public void picture(SearchResultStoryDTO story);

		/**
		 * 点赞
		 * 
		 * @param story
		 *            内容
		 */
		public void liked(SearchResultStoryDTO story);

		/**
		 * 收藏
		 * 
		 * @param story
		 *            内容
		 */
		public void favorite(SearchResultStoryDTO story);

		/**
		 * 下载
		 * 
		 * @param story
		 *            内容
		 */
		public void download(SearchResultStoryDTO story);

		/**
		 * 播放
		 * 
		 * @param story
		 *            内容
		 */
		public void startPlay(SearchResultStoryDTO story);
	}
}
