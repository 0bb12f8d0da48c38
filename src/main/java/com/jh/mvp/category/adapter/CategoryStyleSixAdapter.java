/*
 * Lays out an optional carousel, one color-card grid holding every category, then one row per
 * recommended story, or three placeholder rows when there are none. The grid row is built once,
 * cached in fields and resized on each bind from the card view's item count. Recommend rows are
 * recycled through a holder under a keyed tag. colorDatas mirrors mCategorys in order, so a grid
 * position is also a category index. Clicks pass an auth check and the decryption dialog;
 * categories then open a list, and stories go through the pay manager before a player or viewer
 * opens.
 */
package com.jh.mvp.category.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.R;
import com.jh.mvp.category.activity.SecondCategoryActivity;
import com.jh.mvp.category.entity.MediaCategoryDTO;
import com.jh.mvp.category.util.CategoryAuthManage;
import com.jh.mvp.category.view.CategoryEncryptedDialog;
import com.jh.mvp.common.entity.RecommendStoryDTO;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.pay.control.PayManager;
import com.jh.mvp.play.activity.AudioPlayActivity;
import com.jh.mvp.play.activity.ImageTextShowActivity;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.play.util.PlayListUtil;
import com.jh.mvp.story.activity.CategoryStoryActivity;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.mvp.video.VideoActivity;
import com.jh.mvp.view.carousel.CarouselBaseAdapter;
import com.jh.mvp.view.carousel.CarouselData;
import com.jh.mvp.view.colorcard.ColorCardData;
import com.jh.mvp.view.colorcard.ColorCardView;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图+精彩推荐+色彩分类 框架
 * 精彩推荐与色彩分类在listview里
 */

public class CategoryStyleSixAdapter extends CarouselBaseAdapter implements View.OnClickListener{
	/**
	 * Requested as both the width and height of recommend thumbnails.
	 */
	private static final int ICON_SIZE = 160;


	private Activity mContext;
	private LayoutInflater inflater;
	private List<MediaCategoryDTO> mCategorys;  //	分类列表
	private List<RecommendStoryDTO> mRemmends;  //	精彩推荐列表
	private List<CarouselData> mTurns;			//	轮播图列表
	private List<ColorCardData> colorDatas;  	//	色彩分类数据

	/**
	 * Both are created on the grid row's first bind and kept afterwards; refreshCategorys pushes
	 * new data into cardView only once it exists.
	 */
	private ColorCardView cardView;				//	色彩分类的View
	private View categoryView;					//	色彩分类所在的列表项

	private String categoryId;					//	分类ID
    /**
     * getColorNames runs here so that colorDatas is filled before the grid row is first built.
     */
    public CategoryStyleSixAdapter(List<CarouselData> mTurns, List<MediaCategoryDTO> mainList,
								   List<RecommendStoryDTO> mRemmends, Activity mContext, String categoryId) {
		super(mTurns, mContext);
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		this.mCategorys = mainList;
		this.mRemmends = mRemmends;
		this.mTurns = mTurns;
		this.categoryId = categoryId;
		getColorNames();
	}
	
	@Override
	protected boolean showTurnADs() {
		return mTurns!=null &&  mTurns.size()>0 && mCategorys != null && mCategorys.size()>0;
	}

	/**
	 * With 1 carousel item, 4 categories and no recommendations, the count is 1 + 1 + 3 = 5. With
	 * 6 recommendations it is 1 + 1 + 6 = 8. If there are no categories, only recommendations
	 * count, so two empty lists give 0. Neither list may be null.
	 */
	@Override
	public int getCount() {
		int count = 0;

		if (showTurnADs()) {
			count++;
		}

		if (mCategorys.size() > 0) {
			count ++;
		}

		if (mRemmends.size() > 0) {
			count += mRemmends.size();
		} else if (mCategorys.size() > 0) {
			count += 3;
		}
		return count;
	}
	
	/**
	 * When categories exist, position 0 is the grid and recommend rows start at 1, so their index
	 * is shifted down by one. Without categories, the position maps straight to a recommend index.
	 */
	@Override
	public View getMainView(int position, View convertView) {
		View view;
		if(mCategorys.size() > 0){
			if (position == 0) {
				view = getCategorysView(convertView);
			} else {
				view = getRecommendsView(position-1, convertView);
			}
		} else {
			view = getRecommendsView(position, convertView);
		}
		return view;
	}

	/**
	 * 添加品牌色彩
	 */
	private View getCategorysView(View convertView) {
		CategoryViewHolder viewHolder = null;
		// The passed convertView is used only on the first call. Every later bind returns the same
		// cached categoryView.
		if (categoryView == null) {
			convertView = inflater.inflate(R.layout.categorystyletwoitemcategorylayout, null);
			viewHolder = CategoryViewHolder.findAndCacheViews(convertView);
			cardView = viewHolder.cardView;
			cardView.setHasExpandFunction(true);
			cardView.setItemClickListener(itemClickListener);
			cardView.setData(colorDatas);
			categoryView = convertView;
		}


		//计算列表高度
		int number = 0;
		// With no adapter on the card view yet, the item count stays 0 and the row height becomes
		// 0.
		if (cardView.getAdapter() != null) {
			number = cardView.getAdapter().getCount();
		}
		//每个item的高度
		int h = (int) mContext.getResources().getDimension(R.dimen.colorcarditemheight);
		//计算列表的高度
		if (number%3 == 0) {
			h = h*(number/3);
		} else {
			h = h*(number/3 + 1);
		}
		// Padding is added only when there is at least one row, so an empty grid collapses to zero
		// height.
		if (h > 0) {
			h = h + (int) mContext.getResources().getDimension(R.dimen.padding_large);
		}
		// The row takes AbsListView params, and they are reset on every bind, so the row is
		// resized after an expand or new data triggers a redraw.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, h);
		categoryView.setLayoutParams(lp);

		return categoryView;
	}

	/**
	 * The position indexes mRemmends. On placeholder rows it is 0 to 2 and indexes nothing.
	 */
	private View getRecommendsView(int position, View convertView) {
		RecommendViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.categorystylesixrecomitemlayout, null);
			viewHolder = RecommendViewHolder.findAndCacheViews(convertView);
			convertView.setTag(R.id.view_story,viewHolder);
		} else {
			viewHolder = (RecommendViewHolder) convertView.getTag(R.id.view_story);
		}
		if (viewHolder == null) {
			convertView = inflater.inflate(R.layout.categorystylesixrecomitemlayout, null);
			viewHolder = RecommendViewHolder.findAndCacheViews(convertView);
			convertView.setTag(R.id.view_story,viewHolder);
		}
		// The description header shows only on the first recommend row, so it appears once above
		// the stories.
		if (position == 0) {
			viewHolder.viewDes.setVisibility(View.VISIBLE);
		} else {
			viewHolder.viewDes.setVisibility(View.GONE);
		}
		// A placeholder row hides the type label and lock badge and shows the empty image. Its
		// click listener is removed, so onClick never receives a view without a position tag.
		if (mRemmends.size() == 0) {
			viewHolder.cstypeLayout.setVisibility(View.GONE);
			viewHolder.imageView.setImageResource(R.drawable.recommendempty);
			viewHolder.lock_unlock_status.setVisibility(View.GONE);
			convertView.setOnClickListener(null);
		} else {
			// The plain tag holds the recommend index, while the holder stays under the keyed tag
			// R.id.view_story, so neither overwrites the other.
			convertView.setTag(position);
			convertView.setOnClickListener(this);
			RecommendStoryDTO recommendLeft = mRemmends.get(position);

			viewHolder.cstypeLayout.setVisibility(View.VISIBLE);
			// Text stories show no type icon; audio stories get the audio icon, and every other
			// type gets the video icon.
			if (recommendLeft.getMediaType() == StoryUtil.MediaType.text.value()) {
				viewHolder.cstgTypeIcon.setVisibility(View.GONE);
			} else {
				viewHolder.cstgTypeIcon.setVisibility(View.VISIBLE);
				if (recommendLeft.getMediaType() == StoryUtil.MediaType.audio.value()) {
					viewHolder.cstgTypeIcon.setImageResource(R.drawable.categorystoryaudio);
				} else {
					viewHolder.cstgTypeIcon.setImageResource(R.drawable.categorystoryvideo);
				}
			}
			viewHolder.cstgTypeTitle.setText(recommendLeft.getName());

			String photoUri = UrlHelpers.getThumbImageUrl(recommendLeft.getPicTrueUrl(), ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic);
			PhotoManager.getInstance().loadPhoto(viewHolder.imageView, photoUri,
					PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.quadrate);

			// The badge follows the story's category. A locked category shows it enabled and an
			// opened one shows it disabled; otherwise it is enabled only when the auth manager
			// reports true, and hidden if not.
			CategoryEncryptedDialog.CategoryEncryptedStatus encStatusRight = CategoryEncryptedDialog.getInstance(mContext).getCategoryEncryptedStatus(recommendLeft.getCategoryId());
			if (encStatusRight==CategoryEncryptedDialog.CategoryEncryptedStatus.lock) {
				viewHolder.lock_unlock_status.setVisibility(View.VISIBLE);
				viewHolder.lock_unlock_status.setEnabled(true);
			}else if(encStatusRight==CategoryEncryptedDialog.CategoryEncryptedStatus.open){
				viewHolder.lock_unlock_status.setVisibility(View.VISIBLE);
				viewHolder.lock_unlock_status.setEnabled(false);
			}else {
				viewHolder.lock_unlock_status.setVisibility(View.GONE);
				boolean isAuthStatus = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(recommendLeft.getCategoryId());
				if (isAuthStatus) {
					viewHolder.lock_unlock_status.setVisibility(View.VISIBLE);
					viewHolder.lock_unlock_status.setEnabled(true);

				}else{
					viewHolder.lock_unlock_status.setVisibility(View.GONE);
				}
			}
		}

		return convertView;
	}

	

	private static class RecommendViewHolder {
		//	精彩推荐的holder
		private ImageView cstgTypeIcon;				//	icon
		private TextView cstgTypeTitle;			//	icon文本标题
		private LinearLayout cstypeLayout;			//	控制icon与文本是否显示

		private ImageView imageView;				//	精彩推荐story的图片

		private View viewDes;

		private ImageView lock_unlock_status;


		private static RecommendViewHolder findAndCacheViews(View view) {
			RecommendViewHolder holder = new RecommendViewHolder();
			holder.viewDes = view.findViewById(R.id.csswil_des);
			holder.cstgTypeTitle = (TextView) view.findViewById(R.id.csswil_storytype_des);
			holder.imageView = (ImageView) view.findViewById(R.id.csswil_imageview);
			holder.cstgTypeIcon = (ImageView) view.findViewById(R.id.csswil_storytype_icon);
			holder.cstypeLayout = (LinearLayout) view.findViewById(R.id.csswil_storytype);
			holder.lock_unlock_status = (ImageView)view.findViewById(R.id.lock_unlock_status);

			return holder;
		}


	}

	/**
	 * 记录品牌色彩的holder
	 */
	private static class CategoryViewHolder {
		public ColorCardView cardView;
		private static CategoryViewHolder findAndCacheViews(View view){
			CategoryViewHolder holder = new CategoryViewHolder();
			holder.cardView = (ColorCardView) view.findViewById(R.id.cstc_colorcardview);
			return holder;
		}

	}

	/**
	 * 当轮播图需要刷新时调用
	 */
	public void refreshCarouselDatas () {
		// Hands the same mTurns reference back to the carousel base, then redraws.
		setCarouselDatas(mTurns);
        notifyDataSetChanged();
	}

	/**
	 * Rebuilds colorDatas from the current mCategorys and gives it to the grid if the grid exists.
	 * notifyDataSetChanged then refreshes the row count and grid height.
	 */
	public void refreshCategorys() {
		getColorNames();
		if (cardView != null) {
			cardView.setData(colorDatas);
		}
		notifyDataSetChanged();
	}


	/**
	 * 获取品牌色彩数据
	 */
	private void getColorNames() {
		// The same list instance is cleared and refilled rather than replaced.
		if (colorDatas == null) {
			colorDatas = new ArrayList<ColorCardData>();
		} else {
			colorDatas.clear();
		}
		// Makes one card per category, in list order, holding only the id and name. That order
		// lets itemClickListener use a card position as an index into mCategorys.
		if (mCategorys != null && mCategorys.size() > 0) {
			for (MediaCategoryDTO dto:mCategorys) {
				ColorCardData cardData = new ColorCardData();
				cardData.setId(dto.getId());
				cardData.setName(dto.getName());
				colorDatas.add(cardData);
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		// Placeholder rows have no listener, and this guard also skips the lookup whenever the
		// recommend list is empty.
		if (mRemmends.size() > 0) {
			// The index comes from the plain tag set in getRecommendsView.
			int pos = (Integer) arg0.getTag();
			final RecommendStoryDTO dto = mRemmends.get(pos);
			if (dto != null) {
				// When auth status is true, playback stops: a logged-in user gets a toast and
				// anyone else goes to login. Otherwise only the decryption dialog's onOk reaches
				// showPlay.
				boolean isAuthStatus = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(dto.getCategoryId());
				if (isAuthStatus) {
					if(ILoginService.getIntance().isUserLogin()){
						Toast.makeText(mContext,
								R.string.no_authority_look,
								Toast.LENGTH_SHORT).show();
					}else{
						mContext.startActivity(new Intent(mContext, LoginActivity.class));
					}

				}else { 
					CategoryEncryptedDialog.getInstance(mContext).categoryDecryption(mContext, dto.getCategoryId(), new CategoryEncryptedDialog.DecryptionCallBack() {
						@Override
						public void onOk() {
							showPlay(dto);
						}

						@Override
						public void onError() {
						}
					});
				}

			}
		}
	}

	/**
	 * 播放
	 */
	public void showPlay(final RecommendStoryDTO dto) {
		//播放
		PayManager.getInstance().storyPlayDeal(mContext, dto.getCategoryId(), dto.getName(), dto.getCoverUrl(), dto.getId(), dto.getMediaType(),
				new PayManager.PayVerify() {
					// Playback and the viewer start only from this success callback of
					// storyPlayDeal.
					@Override
					public void sucess() {
						// Types 0 and 1 both build a player DTO with no local file name, set this
						// category as the playlist in default order, and then call play. Type 0
						// opens the audio screen and type 1 the video screen in COMBINE mode.
						if(dto.getMediaType()==0){
							PlayControllerDTO playDto =new PlayControllerDTO();
							playDto.setId(dto.getId());
							playDto.setMediaFileName(null);
							playDto.setMediaType(dto.getMediaType());
							playDto.setMediaUrl(dto.getMediaUrl());
							playDto.setName(dto.getName());
							playDto.setCategoryId(dto.getCategoryId());
							PlayController.getInstance().setPlayListInfo(PlayListUtil.PlayListType.categoryPlaylist, dto.getCategoryId(), dto.getCategoryName(),StoryUtil.StorySortID.defaultOrder.value());
							PlayController.getInstance().play(playDto, false);

							AudioPlayActivity.startActivity(mContext);
						}else if(dto.getMediaType()==1){
							PlayControllerDTO playDto = new PlayControllerDTO();
							playDto.setId(dto.getId());
							playDto.setMediaFileName(null);
							playDto.setMediaType(dto.getMediaType());
							playDto.setMediaUrl(dto.getMediaUrl());
							playDto.setName(dto.getName());
							playDto.setCategoryId(dto.getCategoryId());
							PlayController.getInstance()
									.setPlayListInfo(PlayListUtil.PlayListType.categoryPlaylist, dto.getCategoryId(),
											dto.getCategoryName(),
											StoryUtil.StorySortID.defaultOrder.value());

            				PlayController.getInstance().play(playDto, false);
							VideoActivity.startActivity(mContext, playDto, VideoActivity.VideoPlayMode.COMBINE);
						}else if(dto.getMediaType()==2){
							ImageTextShowActivity.startImageTextShowActivity(mContext, dto.getId());
						}else{
							Toast.makeText(mContext,
									R.string.not_support,
									Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	/**
	 * 品牌色彩的点击处理
	 */
	private ColorCardView.IItemClickListener itemClickListener = new ColorCardView.IItemClickListener() {
		@Override
		public void onItemClickListener(int pos) {
			// pos is a card position, which is valid as a category index because getColorNames
			// builds cards in mCategorys order.
			final MediaCategoryDTO category = mCategorys.get(pos);		//	分类DTO
			boolean isAuthStatus = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(category.getId());
			if (isAuthStatus) {
				if(ILoginService.getIntance().isUserLogin()){
					Toast.makeText(mContext,
							R.string.no_authority_look,
							Toast.LENGTH_SHORT).show();
				}else{
					mContext.startActivity(new Intent(mContext, LoginActivity.class));
				}
			}else { 
				CategoryEncryptedDialog.getInstance(mContext).categoryDecryption(mContext, category.getId(), new CategoryEncryptedDialog.DecryptionCallBack() {

					@Override
					public void onOk() {
						// Categories with children open the sub-category list; leaf categories
						// open the story list with this adapter's categoryId.
						if (category.isHasChild()) {
							SecondCategoryActivity.startActivity(mContext, category.getId(),
									category.getName());
						} else {
							CategoryStoryActivity.startActivity(mContext, category.getId(), category.getName(), categoryId);
						}
					}

					@Override
					public void onError() {
					}
				});

			}
		}

		// Redraws when the card view asks, which reruns getCategorysView and resizes the grid row
		// to its current item count.
		@Override
		public void refresh() {
			notifyDataSetChanged();
		}
	};
}
