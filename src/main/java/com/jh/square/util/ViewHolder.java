package com.jh.square.util;

import android.util.SparseArray;
import android.view.View;

/**
 * Keeps the children of a recycled list row that were looked up once, in the row's tag, so that
 * get(row, id) finds each again without searching the row.
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// The row's tag must be unset or this SparseArray. Any other tag fails the cast.
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			// A child that is not found is stored as null, so it is searched for again next time.
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
