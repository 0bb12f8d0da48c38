/*
 * Builds the same two-categories-per-row list under a carousel, using a different row layout. It
 * adds a divider between the cells and collapses the right cell entirely when it is empty.
 * getCount sizes the list in pairs plus an optional carousel row. getMainView binds the category
 * pair for a row and stores each cell's category index as its tag. onClick turns that tag back
 * into a category and routes it through the auth check and the decryption dialog before opening
 * either the subcategory screen or the story screen.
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

public class CategoryStyleOneAdapter extends CarouselBaseAdapter implements OnClickListener {
	private LayoutInflater inflater;
	/**
	 * Carousel entries. They are kept only so showTurnADs can decide whether a carousel row is
	 * counted.
	 */
	private List<CarouselData> mTurns;
	private List<MediaCategoryDTO> mCategorys;

	private Activity mContext;
	/**
	 * Side length of the square thumbnail requested for each cover URL.
	 */
	private static final int ICON_SIZE = 160;
	/**
	 * Forwarded to CategoryStoryActivity alongside the clicked category when that category has no
	 * children.
	 */
	private String categoryId;

	public CategoryStyleOneAdapter(List<CarouselData> turnList, List<MediaCategoryDTO> mainList, Activity context, String categoryId) {
		super(turnList, context);
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		mCategorys = mainList;
		mTurns = turnList;
		this.categoryId = categoryId;
	}

	/**
	 * Needs a non-empty carousel list and a non-empty category list; if either is null or empty,
	 * no carousel row is added.
	 */
	@Override
	public boolean showTurnADs() {
		if (mTurns != null && mTurns.size() > 0) {
			return mCategorys != null && mCategorys.size() > 0 ? true : false;
		}
		return false;
	}

	/**
	 * Ceiling of half the category count, plus one row for the carousel. For example, 7 categories
	 * give 7/2+1 = 4 rows, and 5 rows when showTurnADs is true. Expects mCategorys to be non-null.
	 */
	@Override
	public int getCount() {
		int count = 0;
		count = mCategorys.size() % 2 == 1 ? mCategorys.size() / 2 + 1 : mCategorys.size() / 2;
		count = showTurnADs() ? count + 1 : count;

		return count;
	}

	@Override
	public View getMainView(final int position, View convertView) {
		View currentView = convertView;
		CategoryViewHolder vh = null;
		MediaCategoryDTO categoryLeft;
		MediaCategoryDTO categoryRight = null;
		if (currentView == null) {
			currentView = inflater.inflate(R.layout.categorystyleitemonelayout, null);
			vh = CategoryViewHolder.findAndCacheViews(currentView);

			currentView.setTag(R.id.view_story, vh);
		} else {
			vh = (CategoryViewHolder) currentView.getTag(R.id.view_story);
		}

		// A convertView without a holder under view_story has some other layout, so a new row is
		// inflated in its place.
		if (vh == null) {
			currentView = inflater.inflate(R.layout.categorystyleitemonelayout, null);
			vh = CategoryViewHolder.findAndCacheViews(currentView);

			currentView.setTag(R.id.view_story, vh);
		}

		// Row p binds categories 2p and 2p+1. categoryRight stays null when 2p+1 is past the end,
		// which happens only on the last row of an odd-sized list.
		categoryLeft = mCategorys.get(position * 2);
		if (position * 2 + 1 < mCategorys.size()) {
			categoryRight = mCategorys.get(position * 2 + 1);
		}

		String urlStr;
		// Chooses between "name(count)" on one line and the count on a second line. It compares
		// the length of the text left in the view by the previous bind with the cell width minus
		// the picture width. Both widths read 0 until the row has been laid out.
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
		urlStr = categoryLeft.getCoverUrl();
		String photoUri = UrlHelpers.getThumbImageUrl(urlStr, ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic);
		PhotoManager.getInstance().loadPhoto(vh.pictureLeft, photoUri, DefaultPhotoType.categoryPhoto,
				PhotoShapeType.fillet);
		// onClick relies on this plain tag holding the category index, so it is set on every bind,
		// including rebinds of recycled rows.
		vh.leftLayout.setTag(position * 2);
		vh.leftLayout.setOnClickListener(this);

		// An open category shows a disabled badge and a locked one an enabled badge. Any other
		// status hides the badge, unless CategoryAuthManage says the category needs auth; that
		// case shows the badge enabled.
		CategoryEncryptedStatus en  = CategoryEncryptedDialog.getInstance(mContext).getCategoryEncryptedStatus(
				categoryLeft.getId());
		if (en == CategoryEncryptedStatus.lock) {
			vh.lock_unlock_status_left.setVisibility(View.VISIBLE);
			vh.lock_unlock_status_left.setEnabled(true);
		} else if (en == CategoryEncryptedStatus.open) {
			vh.lock_unlock_status_left.setVisibility(View.VISIBLE);
			vh.lock_unlock_status_left.setEnabled(false);
		} else {
			vh.lock_unlock_status_left.setVisibility(View.GONE);
			boolean isAuth = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(categoryLeft.getId());
			if (isAuth) {
				vh.lock_unlock_status_left.setVisibility(View.VISIBLE);
				vh.lock_unlock_status_left.setEnabled(true);
			} else {
				vh.lock_unlock_status_left.setVisibility(View.GONE);
			}

		}

		// Both the right cell and the divider are made visible again here, because a recycled row
		// may have had them hidden by an earlier odd last row.
		if (categoryRight != null) {
			vh.rightLayout.setVisibility(View.VISIBLE);
			vh.splitView.setVisibility(View.VISIBLE);
			vh.rightLayout.setTag(position * 2 + 1);
			vh.rightLayout.setOnClickListener(this);

			// Same one-line or two-line choice as the left cell, measured against the right cell's
			// own widths.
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

			CategoryEncryptedStatus en1 = CategoryEncryptedDialog.getInstance(mContext).getCategoryEncryptedStatus(
					categoryRight.getId());
			if (en1 == CategoryEncryptedStatus.lock) {
				vh.lock_unlock_status_right.setVisibility(View.VISIBLE);
				vh.lock_unlock_status_right.setEnabled(true);
			} else if (en1 == CategoryEncryptedStatus.open) {
				vh.lock_unlock_status_right.setVisibility(View.VISIBLE);
				vh.lock_unlock_status_right.setEnabled(false);
			} else {
				vh.lock_unlock_status_right.setVisibility(View.GONE);
				boolean isAuth = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(categoryRight.getId());
				if (isAuth) {
					vh.lock_unlock_status_right.setVisibility(View.VISIBLE);
					vh.lock_unlock_status_right.setEnabled(true);
				} else {
					vh.lock_unlock_status_right.setVisibility(View.GONE);
				}
			}
		} else {
			// GONE frees the space of the missing cell and the divider on the last row of an
			// odd-sized list.
			vh.rightLayout.setVisibility(View.GONE);
			vh.splitView.setVisibility(View.GONE);
		}

		return currentView;
	}

	/**
	 * Looks up the category by the tag index set in getMainView. If the category needs auth, the
	 * user only gets a no-authority toast when logged in, or the login screen when not. Otherwise
	 * the decryption dialog runs. Its onOk opens SecondCategoryActivity for a category with
	 * children and CategoryStoryActivity for a leaf; onError takes no action.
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
	 * Holds the views of one row, including the divider between the two cells, so rebinding skips
	 * findViewById.
	 */
	private static class CategoryViewHolder {
		private ImageView pictureLeft;
		private TextView categoryTitleLeft;

		private ImageView pictureRight;
		private TextView categoryTitleRight;

		private LinearLayout leftLayout;
		private LinearLayout rightLayout;

		private View splitView;

		private ImageView lock_unlock_status_left;
		private ImageView lock_unlock_status_right;

		private static CategoryViewHolder findAndCacheViews(View view) {
			CategoryViewHolder vh = new CategoryViewHolder();
			vh.pictureLeft = (ImageView) view.findViewById(R.id.picture_left);
			vh.categoryTitleLeft = (TextView) view.findViewById(R.id.category_title_left);
			vh.pictureRight = (ImageView) view.findViewById(R.id.picture_right);
			vh.categoryTitleRight = (TextView) view.findViewById(R.id.category_title_right);

			vh.leftLayout = (LinearLayout) view.findViewById(R.id.category_item_left);
			vh.rightLayout = (LinearLayout) view.findViewById(R.id.category_item_right);

			vh.splitView = view.findViewById(R.id.category_item_split);

			vh.lock_unlock_status_left = (ImageView) view.findViewById(R.id.lock_unlock_status_left);
			vh.lock_unlock_status_right = (ImageView) view.findViewById(R.id.lock_unlock_status_right);

			return vh;
		}
	}

}
