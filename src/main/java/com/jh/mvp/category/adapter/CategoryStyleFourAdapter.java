/*
 * Backs a list topped by a carousel, in which each row shows two categories side by side. Each
 * cell has a cover thumbnail, the name with its story count, and a lock badge. getCount turns n
 * categories into ceil(n/2) rows, plus one row when showTurnADs allows a carousel. getMainView
 * fills row p from categories 2p and 2p+1 and tags each cell with its category index. The shared
 * onClick reads that index back and either blocks access or hands the category to the decryption
 * dialog, whose success callback opens the next screen.
 */
package com.jh.mvp.category.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.jh.mvp.category.view.CategoryEncryptedDialog.CategoryEncryptedStatus;
import com.jh.mvp.category.view.CategoryEncryptedDialog.DecryptionCallBack;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.photoload.PhotoManager.DefaultPhotoType;
import com.jh.mvp.common.photoload.PhotoManager.PhotoShapeType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.story.activity.CategoryStoryActivity;
import com.jh.mvp.view.carousel.CarouselBaseAdapter;
import com.jh.mvp.view.carousel.CarouselData;

import java.util.List;

public class CategoryStyleFourAdapter extends CarouselBaseAdapter implements OnClickListener {

	private Activity mContext;
	private List<CarouselData> mTurns; // 轮播图数据源
	private List<MediaCategoryDTO> mCategorys;
	private LayoutInflater inflater;

	/**
	 * Passed unchanged to CategoryStoryActivity when a category without children is opened.
	 */
	private String categoryId;
	/**
	 * Used for both the width and the height of every cover thumbnail requested through
	 * getThumbImageUrl.
	 */
	private static final int ICON_SIZE = 160;

	public CategoryStyleFourAdapter(List<CarouselData> turnList, List<MediaCategoryDTO> mainList, Activity context, String categoryId) {
		super(turnList, context);
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		mCategorys = mainList;
		mTurns = turnList;
		this.categoryId = categoryId;
	}

	/**
	 * True only when both the carousel list and the category list are non-null and non-empty, so a
	 * carousel is never shown above an empty category list.
	 */
	@Override
	public boolean showTurnADs() {
		if (mTurns != null && mTurns.size() > 0) {
			return mCategorys != null && mCategorys.size() > 0 ? true : false;
		}
		return false;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Rounds the category count up to whole pairs, then adds a row when showTurnADs is true. For
	 * example, 5 categories give 5/2+1 = 3 rows, or 4 rows with a carousel. Expects mCategorys to
	 * be non-null.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if (mCategorys.size() % 2 == 0) {
			count = mCategorys.size() / 2;
		} else {
			count = mCategorys.size() / 2 + 1;
		}
		count = showTurnADs() ? count + 1 : count;

		return count;
	}

	@Override
	public View getMainView(final int position, View convertView) {
		View currentView = convertView;
		MediaCategoryDTO categoryLeft;
		MediaCategoryDTO categoryRight;
		CategoryViewHolder vh = null;
		String photoUri;

		if (currentView == null) {
			currentView = inflater.inflate(R.layout.categorystyleitemfourlayout, null);
			vh = CategoryViewHolder.findAndCacheViews(currentView);
			currentView.setTag(R.id.view_story, vh);
		} else {
			vh = (CategoryViewHolder) currentView.getTag(R.id.view_story);
		}

		// A recycled view with no holder under the view_story key is not one of these rows, so it
		// is dropped and a fresh row is inflated.
		if (vh == null) {
			currentView = inflater.inflate(R.layout.categorystyleitemfourlayout, null);
			vh = CategoryViewHolder.findAndCacheViews(currentView);
			currentView.setTag(R.id.view_story, vh);
		}

		// Row p owns categories 2p and 2p+1, so row 2 of a six-item list shows indices 4 and 5.
		categoryLeft = mCategorys.get(position * 2);
		// Compares the character count of the text still in the possibly recycled view with the
		// pixel width the cell has left beside the picture. The short form puts the bracketed
		// count after the name; the long form moves it to a second line. Before layout both widths
		// are 0, so any non-empty old text selects the two-line form.
		if (vh.categoryTitleLeft.length() <= vh.leftLayout.getWidth() - vh.pictureLeft.getWidth()) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(categoryLeft.getName());
			buffer.append("(");
			buffer.append(categoryLeft.getStoryCount());
			buffer.append(")");
			vh.categoryTitleLeft.setText(buffer.toString());
		} else {
			StringBuffer buffer = new StringBuffer();
			buffer.append(categoryLeft.getName());
			buffer.append("\n");
			buffer.append("(");
			buffer.append(categoryLeft.getStoryCount());
			buffer.append(")");
			vh.categoryTitleLeft.setText(buffer.toString());
		}
		vh.pictureLeft.setTag(R.id.tag_position, position * 2);
		String urlStr = categoryLeft.getCoverUrl();
		photoUri = UrlHelpers.getThumbImageUrl(urlStr, ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic);
		PhotoManager.getInstance().loadPhoto(vh.pictureLeft, photoUri, DefaultPhotoType.categoryPhoto,
				PhotoShapeType.fillet);
		// The plain tag is the category index that onClick reads back, so it is set again on every
		// bind of a recycled row.
		vh.leftLayout.setTag(position * 2);
		vh.leftLayout.setOnClickListener(this);

		// Lock badge rules: status lock shows an enabled badge, open shows a disabled one, and any
		// other status hides it. The badge is still shown enabled if CategoryAuthManage reports an
		// auth requirement for the category.
		CategoryEncryptedStatus en1 = CategoryEncryptedDialog.getInstance(mContext).getCategoryEncryptedStatus(
				categoryLeft.getId());
		if (en1 == CategoryEncryptedStatus.lock) {
			vh.lockLeft.setVisibility(View.VISIBLE);
			vh.lockLeft.setEnabled(true);
		} else if (en1 == CategoryEncryptedStatus.open) {
			vh.lockLeft.setVisibility(View.VISIBLE);
			vh.lockLeft.setEnabled(false);
		} else {
			vh.lockLeft.setVisibility(View.GONE);
			boolean isAuth = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(categoryLeft.getId());
			if (isAuth) {
				vh.lockLeft.setVisibility(View.VISIBLE);
				vh.lockLeft.setEnabled(true);
			} else {
				vh.lockLeft.setVisibility(View.GONE);
			}
		}

		// With an odd count the last row has no right category. INVISIBLE keeps that cell's space
		// in the layout while hiding its stale content.
		if (position * 2 + 1 < mCategorys.size()) {
			categoryRight = mCategorys.get(position * 2 + 1);
			vh.rightLayout.setVisibility(View.VISIBLE);
			vh.rightLayout.setTag(position * 2 + 1);
			vh.rightLayout.setOnClickListener(this);

			if (vh.categoryTitleRight.length() <= vh.rightLayout.getWidth() - vh.pictureRight.getWidth()) {
				StringBuffer buffer = new StringBuffer();
				buffer.append(categoryRight.getName());
				buffer.append("(");
				buffer.append(categoryRight.getStoryCount());
				buffer.append(")");
				vh.categoryTitleRight.setText(buffer.toString());
			} else {
				StringBuffer buffer = new StringBuffer();
				buffer.append(categoryRight.getName());
				buffer.append("\n");
				buffer.append("(");
				buffer.append(categoryRight.getStoryCount());
				buffer.append(")");
				vh.categoryTitleRight.setText(buffer.toString());
			}
			vh.pictureRight.setTag(R.id.tag_position, position * 2 + 1);
			String urlRStr = categoryRight.getCoverUrl();
			photoUri = UrlHelpers.getThumbImageUrl(urlRStr, ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic);
			PhotoManager.getInstance().loadPhoto(vh.pictureRight, photoUri, DefaultPhotoType.categoryPhoto,
					PhotoShapeType.fillet);

			CategoryEncryptedStatus en2 = CategoryEncryptedDialog.getInstance(mContext).getCategoryEncryptedStatus(
					categoryRight.getId());
			if (en2 == CategoryEncryptedStatus.lock) {
				vh.lockRight.setVisibility(View.VISIBLE);
				vh.lockRight.setEnabled(true);
			} else if (en2 == CategoryEncryptedStatus.open) {
				vh.lockRight.setVisibility(View.VISIBLE);
				vh.lockRight.setEnabled(false);
			} else {
				vh.lockRight.setVisibility(View.GONE);
				boolean isAuth = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(categoryRight.getId());
				if (isAuth) {
					vh.lockRight.setVisibility(View.VISIBLE);
					vh.lockRight.setEnabled(true);
				} else {
					vh.lockRight.setVisibility(View.GONE);
				}

			}
		} else {
			vh.rightLayout.setVisibility(View.INVISIBLE);
		}
		return currentView;
	}

	/**
	 * A category that needs auth is never opened here: a logged-in user gets a no-authority toast
	 * and a guest is sent to LoginActivity. Otherwise the decryption dialog decides. Its onOk
	 * opens SecondCategoryActivity when the category has children, and CategoryStoryActivity with
	 * this adapter's categoryId when it does not; onError does nothing.
	 */
	@Override
	public void onClick(View view) {
		int pos = (Integer) view.getTag();
		final MediaCategoryDTO category = mCategorys.get(pos);
		boolean isAuth = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(category.getId());
		if (isAuth) {
			boolean isLogin = ILoginService.getIntance().isUserLogin(); // 已经登录
			if (isLogin) {
				Toast.makeText(mContext, R.string.no_authority_look, Toast.LENGTH_SHORT).show();
			} else {
				mContext.startActivity(new Intent(mContext, LoginActivity.class));
			}
		} else {
			// 查看加密分类状态
			CategoryEncryptedDialog.getInstance(mContext).categoryDecryption(mContext, category.getId(),
					new DecryptionCallBack() {

						@Override
						public void onOk() {
							if (category.isHasChild()) {
								SecondCategoryActivity.startActivity(mContext, category.getId(), category.getName());
							} else {
								CategoryStoryActivity.startActivity(mContext, category.getId(), category.getName(),categoryId);
							}
						}

						@Override
						public void onError() {
						}
					});
		}

	}

	/**
	 * Caches the views of one two-cell row so a rebind does not repeat the findViewById lookups.
	 */
	private static class CategoryViewHolder {
		private ImageView pictureLeft;
		private TextView categoryTitleLeft;

		private ImageView pictureRight;
		private TextView categoryTitleRight;

		private LinearLayout leftLayout;
		private LinearLayout rightLayout;

		private ImageView lockLeft;
		private ImageView lockRight;

		private static CategoryViewHolder findAndCacheViews(View view) {
			CategoryViewHolder vh = new CategoryViewHolder();
			vh.pictureLeft = (ImageView) view.findViewById(R.id.picture_left);
			vh.categoryTitleLeft = (TextView) view.findViewById(R.id.category_title_left);
			vh.pictureRight = (ImageView) view.findViewById(R.id.picture_right);
			vh.categoryTitleRight = (TextView) view.findViewById(R.id.category_title_right);

			vh.leftLayout = (LinearLayout) view.findViewById(R.id.category_item_left);
			vh.rightLayout = (LinearLayout) view.findViewById(R.id.category_item_right);

			vh.lockLeft = (ImageView) view.findViewById(R.id.csifl_unlock_status_left);
			vh.lockRight = (ImageView) view.findViewById(R.id.csifl_unlock_status_right);

			return vh;
		}
	}

}
