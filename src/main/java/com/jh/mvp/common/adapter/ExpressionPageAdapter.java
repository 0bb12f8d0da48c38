/*
 * Grid adapter that shows one image per drawable resource id in the given list, and reuses
 * recycled item views through a ViewHolder kept in each view's tag.
 */
package com.jh.mvp.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jh.mvp.R;

import java.util.List;

public class ExpressionPageAdapter extends MVPBaseAdapter {

	private List<Integer> expIcons = null;
	private LayoutInflater inflater;

	public ExpressionPageAdapter(List<Integer> exIcons, Context mContext) {
		this.inflater = LayoutInflater.from(mContext);
		this.expIcons = exIcons;
	}

	@Override
	public int getCount() {
		// The list must be non-null; its size is the number of grid cells.
		return expIcons.size();
	}

	@Override
	public Object getItem(int index) {
		return expIcons.get(index);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list order does not
		// change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View curView = convertView;
		final ViewHolder holder;
		// Only a new view is inflated and searched; a recycled view reuses the holder from its
		// tag, which saves a findViewById on every bind.
		if (curView == null) {
			curView = inflater
					.inflate(R.layout.expressiongridviewitem, null);
			holder = ViewHolder.findAndCacheViews(curView);
			curView.setTag(holder);
		} else {
			holder = (ViewHolder) curView.getTag();
		}
		// Each entry is used as a background resource id, so it must be a valid drawable id.
		holder.itemIcon.setBackgroundResource(expIcons.get(position));
		return curView;
	}

	private static class ViewHolder {
		private ImageView itemIcon;

		private static ViewHolder findAndCacheViews(View view) {
			ViewHolder holder = new ViewHolder();
			holder.itemIcon = (ImageView) view.findViewById(R.id.expression_gridviewitem_imageview);
			return holder;
		}
	}
}
