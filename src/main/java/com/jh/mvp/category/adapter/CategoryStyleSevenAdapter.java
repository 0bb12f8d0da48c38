/*
 * Shows a list of categories, optionally topped by a carousel row; each row has a rounded 160 by
 * 160 cover, the name with its story count, a lock badge and an optional price label. Row views
 * are recycled through a holder stored under a keyed tag, while the clickable item layout carries
 * its list index as its plain tag for the shared click handler. A click is blocked when the
 * category's auth status is set; otherwise the decryption dialog runs and its success opens the
 * sub-category list or the story list.
 */
package com.jh.mvp.category.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.R;
import com.jh.mvp.category.activity.SecondCategoryActivity;
import com.jh.mvp.category.entity.MediaCategoryDTO;
import com.jh.mvp.category.util.CategoryAuthManage;
import com.jh.mvp.category.view.CategoryEncryptedDialog;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.pay.control.PayManager;
import com.jh.mvp.story.activity.CategoryStoryActivity;
import com.jh.mvp.view.carousel.CarouselBaseAdapter;
import com.jh.mvp.view.carousel.CarouselData;

import java.util.List;

public class CategoryStyleSevenAdapter extends CarouselBaseAdapter implements View.OnClickListener{
	private static final int ICON_SIZE = 160;		//  图片宽度


	private Activity mContext;
	private LayoutInflater inflater;
	private List<MediaCategoryDTO> mCategorys;  //	分类列表

	private List<CarouselData> mTurns;			//	轮播图列表
	private String categoryId;					//	分类ID
    /**
     * The lists are stored by reference. categoryId is forwarded to the story list when a leaf
     * category is opened.
     */
    public CategoryStyleSevenAdapter(List<CarouselData> mTurns, List<MediaCategoryDTO> mainList, Activity mContext, String categoryId) {
		super(mTurns, mContext);
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		this.mCategorys = mainList;
		this.mTurns = mTurns;
		this.categoryId = categoryId;
	}
	
	/**
	 * The carousel row is shown only when both the carousel list and the category list hold at
	 * least one item, so carousel items alone show nothing.
	 */
	@Override
	public boolean showTurnADs() {
		return mTurns!=null &&  mTurns.size()>0 && mCategorys != null && mCategorys.size()>0;
	}

	/**
	 * One row per category plus one carousel row when shown. For example, 5 categories and 2
	 * carousel items give 6 rows, and 5 categories with no carousel items give 5. mCategorys must
	 * not be null here, even though showTurnADs tolerates null.
	 */
	@Override
	public int getCount() {
		int count = mCategorys.size();

		if (showTurnADs()) {
			count++;
		}
		return count;
	}
	
	/**
	 * The position indexes mCategorys directly, so it must already be relative to the category
	 * list.
	 */
	@Override
	public View getMainView(int position, View convertView) {
		CategoryViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.categorystyleitemsevenlayout, null);
			viewHolder = CategoryViewHolder.findAndCacheViews(convertView);
			convertView.setTag(R.id.view_story,viewHolder);
		} else {
			viewHolder = (CategoryViewHolder) convertView.getTag(R.id.view_story);
		}
		// A recycled view with no holder under the R.id.view_story key is dropped and a fresh row
		// is inflated.
		if (viewHolder == null) {
			convertView = inflater.inflate(R.layout.categorystyleitemsevenlayout, null);
			viewHolder = CategoryViewHolder.findAndCacheViews(convertView);
			convertView.setTag(R.id.view_story,viewHolder);
		}
		MediaCategoryDTO category = mCategorys.get(position);
		// Compares the title's current character count with the pixel width left beside the
		// picture. Before layout both widths read 0, so any non-empty title gets the two-line form
		// (the name, a newline, then "(12)"), while an empty one gets "Music(12)".
		if (viewHolder.categoryTitle.length() <= viewHolder.layout.getWidth() - viewHolder.picture.getWidth()) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(category.getName());
			buffer.append("(");
			buffer.append(category.getStoryCount());
			buffer.append(")");
			viewHolder.categoryTitle.setText(buffer.toString());
		} else {
			StringBuffer buffer = new StringBuffer();
			buffer.append(category.getName());
			buffer.append("\n");
			buffer.append("(");
			buffer.append(category.getStoryCount());
			buffer.append(")");
			viewHolder.categoryTitle.setText(buffer.toString());
		}

		viewHolder.picture.setTag(R.id.tag_position,position);
		String url = category.getCoverUrl();
		String photoUri = UrlHelpers.getThumbImageUrl(url, ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic);
		PhotoManager.getInstance().loadPhoto(viewHolder.picture, photoUri,
				PhotoManager.DefaultPhotoType.categoryPhoto, PhotoManager.PhotoShapeType.fillet);

		// onClick casts this tag back to Integer to find the category.
		viewHolder.layout.setTag(position);
		viewHolder.layout.setOnClickListener(this);
		// 获得应该显示的样式
		CategoryEncryptedDialog.CategoryEncryptedStatus encStatus = CategoryEncryptedDialog.getInstance(mContext).getCategoryEncryptedStatus(category.getId());
		// A locked encrypted category shows the badge enabled and an opened one shows it disabled.
		// Any other status shows it enabled only when the auth manager reports true, and otherwise
		// hides it.
		if (encStatus==CategoryEncryptedDialog.CategoryEncryptedStatus.lock) {
			viewHolder.lock_unlock_status.setVisibility(View.VISIBLE);
			viewHolder.lock_unlock_status.setEnabled(true);
		}else if(encStatus==CategoryEncryptedDialog.CategoryEncryptedStatus.open){
			viewHolder.lock_unlock_status.setVisibility(View.VISIBLE);
			viewHolder.lock_unlock_status.setEnabled(false);
		}else {
			viewHolder.lock_unlock_status.setVisibility(View.GONE);
			boolean isAuthStatus = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(category.getId());
			if (isAuthStatus) {
				viewHolder.lock_unlock_status.setVisibility(View.VISIBLE);
				viewHolder.lock_unlock_status.setEnabled(true);
			}else{
				viewHolder.lock_unlock_status.setVisibility(View.GONE);
			}
		}
		// The price label appears only for non-empty pay text; both null and "" hide it.
		String specialBuyInfo = PayManager.getInstance().getSpecialBuyInfo(category.getId());
		if (!TextUtils.isEmpty(specialBuyInfo)) {
			viewHolder.tvPrice.setVisibility(View.VISIBLE);
			viewHolder.tvPrice.setText(specialBuyInfo);
		} else {
			viewHolder.tvPrice.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * When auth status is true, navigation stops: a logged-in user gets the no-authority toast and
	 * anyone else is sent to login. Otherwise only the dialog's onOk opens a screen, and onError
	 * leaves the user in place.
	 */
	@Override
	public void onClick(View v) {
		int pos = (Integer) v.getTag();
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
		}else{

			CategoryEncryptedDialog.getInstance(mContext).categoryDecryption(mContext, category.getId(), new CategoryEncryptedDialog.DecryptionCallBack() {

				@Override
				public void onOk() {
					// Categories with children open the second-level list, and leaf categories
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

	private static class CategoryViewHolder {
		private ImageView picture;					//	分类对应的图片
		private TextView categoryTitle;				//	分类名称
		private RelativeLayout layout;				//	放分类DTO的layout
		private View splitView;
		private ImageView lock_unlock_status;
		private TextView tvPrice;


		private static CategoryViewHolder findAndCacheViews(View view){
			//	将layout转为viewHolder
			CategoryViewHolder holder = new CategoryViewHolder();
			holder.picture = (ImageView) view.findViewById(R.id.picture);
			holder.categoryTitle = (TextView) view.findViewById(R.id.category_title);
			holder.layout = (RelativeLayout) view.findViewById(R.id.category_item);
			holder.splitView = view.findViewById(R.id.category_item_split);
			holder.lock_unlock_status = (ImageView) view.findViewById(R.id.lock_unlock_status);
			holder.tvPrice = (TextView) view.findViewById(R.id.tv_price);
			return holder;
		}
	}
}
