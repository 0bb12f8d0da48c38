package com.jh.square.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.jh.common.image.ImageLoader;
import com.jh.square.R;

/**
 * The pictures of a notice in its grid (NoticeAdapter): each cell is a square as wide as the
 * column width that NoticeAdapter sets on the grid, cropped to fill.
 */
public class NoticePicShowAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * This must not be null, since getCount reads its length. It starts empty, so the grid shows
	 * nothing until setPicUrlList.
	 */
	private String[] picUrlList = new String[0];

	public NoticePicShowAdapter(Context context) {
		mContext = context;
	}

	public void setPicUrlList(String[] picUrlList) {
		this.picUrlList = picUrlList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return picUrlList.length;
	}

	@Override
	public String getItem(int position) {
		return picUrlList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views come from this adapter, which returns only ImageViews.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			// The scale type is set only on creation, and recycled views keep it.
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// The parent must be a GridView. The size is set on every call, so a recycled cell follows
		// the current requested column width.
		int width = ((GridView) parent).getRequestedColumnWidth();
		imageView.setLayoutParams(new AbsListView.LayoutParams(width, width));
		ImageLoader.getInstance(mContext).load1(imageView, picUrlList[position], R.drawable.squ_friends_sends_pictures_no);
		return imageView;
	}
}
