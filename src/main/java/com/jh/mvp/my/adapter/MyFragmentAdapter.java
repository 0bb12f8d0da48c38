/*
 * Binds a list of play-list entries to one-per-row list items, reusing each row's inflated views
 * through a ViewHolder kept in the row's tag. Each entry's system flag picks how its row looks.
 * Flag 2 shows the add icon with the count, brackets and arrow hidden. Flag 1 picks a fixed icon
 * by row position, and any other value shows the new-list icon. The name and count are written
 * last for every row.
 */
package com.jh.mvp.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.common.adapter.MVPBaseAdapter;
import com.jh.mvp.my.entity.ExtPlayList;

import java.util.List;

public class MyFragmentAdapter extends MVPBaseAdapter {

	/**
	 * Held by reference rather than copied, so the caller's list changes must be followed by a
	 * data refresh before the list view sees them.
	 */
	private List<ExtPlayList> myStoryTypes;
	private LayoutInflater inflater;

	public MyFragmentAdapter(Context context, List<ExtPlayList> storyTypes) {
		this.myStoryTypes = storyTypes;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return myStoryTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return myStoryTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		View currentView = convertView;
		ViewHolder holder;
		// A fresh row is inflated and its child views looked up once; a recycled row brings its
		// holder back from the tag, so the findViewById calls run only per new row.
		if (currentView == null) {
			currentView = inflater.inflate(R.layout.my_fragment_item, null);
			holder = ViewHolder.findAndCacheViews(currentView);
			currentView.setTag(holder);
		} else {
			holder = (ViewHolder) currentView.getTag();
		}

		ExtPlayList type = myStoryTypes.get(position);
		// Recycled rows may carry state from another entry, so every visibility this method
		// touches is set again on each bind rather than assumed.
		holder.itemIcon.setVisibility(View.VISIBLE);
		if (type.getIsSystem() == 2) {
			holder.itemIcon.setImageResource(R.drawable.icon_my_add);
			holder.itemNumber.setVisibility(View.GONE);
			holder.itemBracketNext.setVisibility(View.GONE);
			holder.itemBracketPre.setVisibility(View.GONE);
			holder.itemArrow.setVisibility(View.GONE);
		} else {
			holder.itemNumber.setVisibility(View.VISIBLE);
			holder.itemBracketNext.setVisibility(View.VISIBLE);
			holder.itemBracketPre.setVisibility(View.VISIBLE);
			holder.itemArrow.setVisibility(View.VISIBLE);
			// Only places 0 to 3 have a fixed icon for a system entry, for example position 1 gets
			// the collect icon.
			if (type.getIsSystem() == 1) {

				if (position == 0) {
					holder.itemIcon.setImageResource(R.drawable.icon_my_speak);
				}
				else if(position == 1) {
					holder.itemIcon.setImageResource(R.drawable.icon_my_collect);
				}else if(position == 2) {
					holder.itemIcon.setImageResource(R.drawable.icon_my_dowload);
				} 
				else if (position == 3) {
					holder.itemIcon.setImageResource(R.drawable.icon_my_newplay);
				}
			} else {
				holder.itemIcon.setImageResource(R.drawable.icon_my_new);
			}
		}
		holder.itemName.setText(type.getName());
		// The count is shown as text, so it is turned into a String by concatenation; setText with
		// a bare int would be read as a resource id.
		holder.itemNumber.setText("" + type.getCount());
		return currentView;
	}

	private static class ViewHolder {
		private ImageView itemIcon;
		private TextView itemName;
		private TextView itemBracketPre;
		private TextView itemBracketNext;
		private TextView itemNumber;
		private ImageView itemArrow;

		/**
		 * Looks up each child view once by id so that getView can reach them without searching the
		 * row again.
		 */
		private static ViewHolder findAndCacheViews(View view) {
			ViewHolder holder = new ViewHolder();
			holder.itemIcon = (ImageView) view.findViewById(R.id.tab_my_item_icon);
			holder.itemName = (TextView) view.findViewById(R.id.tab_my_item_name);
			holder.itemBracketPre = (TextView) view.findViewById(R.id.tab_my_item_bracket_pre);
			holder.itemBracketNext = (TextView) view.findViewById(R.id.tab_my_item_bracket_next);
			holder.itemNumber = (TextView) view.findViewById(R.id.tab_my_item_number);
			holder.itemArrow = (ImageView) view.findViewById(R.id.tab_my_item_goto);
			return holder;
		}
	}
}
