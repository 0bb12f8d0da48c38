/*
 * Binds play-list entries to one-per-row items whose icons come from the current theme, looked up
 * by drawable name through ThemeUtil. The system flag picks the icon and whether the count,
 * brackets and arrow are shown. For flag 2, rows near the end of the list swap the add icon for
 * purchase or audit icons, counted back from the list size. The name and count are written last
 * for each bound entry.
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
import com.jh.mvp.common.utils.ThemeUtil;
import com.jh.mvp.my.entity.ExtPlayList;

import java.util.List;

/**
 * 列表，图标按当前主题加载
 * */
public class MyTwoFragmentAdapter extends MVPBaseAdapter {

	private Context mContext;
	private List<ExtPlayList> myStoryTypes;
	private LayoutInflater inflater;

	public MyTwoFragmentAdapter(Context mContext, List<ExtPlayList> storyTypes) {
		this.mContext = mContext;
		this.myStoryTypes = storyTypes;
		// The inflater is built from the same context that later resolves themed drawables by
		// name.
		this.inflater = LayoutInflater.from(mContext);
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
		if (currentView == null) {
			currentView = inflater.inflate(R.layout.my_fragment_item2, null);
			holder = ViewHolder.findAndCacheViews(currentView);
			currentView.setTag(holder);
		} else {
			holder = (ViewHolder) currentView.getTag();
		}

		// Guards the lookup so that a position past the list end returns the row without binding
		// any data.
		if (position < myStoryTypes.size()) {
			ExtPlayList type = myStoryTypes.get(position);
			holder.itemIcon.setVisibility(View.VISIBLE);
			if (type.getIsSystem() == 2) {
				// The add icon is set first as the default, and the position checks below may then
				// replace it for rows near the end.
				holder.itemIcon.setImageResource(ThemeUtil.getInstance().getDrawableResId(mContext, "icon_my_add"));
				holder.itemNumber.setVisibility(View.GONE);
				holder.itemBracketNext.setVisibility(View.GONE);
				holder.itemBracketPre.setVisibility(View.GONE);
				// Offsets from the list size choose the replacement, for example with 10 entries
				// positions 8 and 7 get the purchase icon, position 6 gets the audit icon, and
				// position 9 keeps the add icon.
				if (position == myStoryTypes.size() - 2) {
					holder.itemIcon.setImageResource(ThemeUtil.getInstance().getDrawableResId(mContext, "icon_mybuystory_normal"));
				}
				if (position == myStoryTypes.size() - 3) {
					holder.itemIcon.setImageResource(ThemeUtil.getInstance().getDrawableResId(mContext, "icon_mybuystory_normal"));
				}
				if (position == myStoryTypes.size() - 4) {
					holder.itemIcon.setImageResource(ThemeUtil.getInstance().getDrawableResId(mContext, "icon_my_audit"));
				}
			} else {
				holder.itemNumber.setVisibility(View.VISIBLE);
				holder.itemBracketNext.setVisibility(View.VISIBLE);
				holder.itemBracketPre.setVisibility(View.VISIBLE);
				holder.itemArrow.setVisibility(View.VISIBLE);
				// System entries at places 0 to 3 get fixed themed icons; other entries fall back
				// to the themed add icon.
				if (type.getIsSystem() == 1) {

					if (position == 0) {
						holder.itemIcon.setImageResource(ThemeUtil.getInstance().getDrawableResId(mContext, "icon_my_speak"));
					} else if (position == 1) {
						holder.itemIcon.setImageResource(ThemeUtil.getInstance().getDrawableResId(mContext, "icon_my_collect"));
					} else if (position == 2) {
						holder.itemIcon.setImageResource(ThemeUtil.getInstance().getDrawableResId(mContext, "icon_my_dowload"));
					} else if (position == 3) {
						holder.itemIcon.setImageResource(ThemeUtil.getInstance().getDrawableResId(mContext, "icon_my_newplay"));
					}
				} else {
					holder.itemIcon.setImageResource(ThemeUtil.getInstance().getDrawableResId(mContext, "icon_my_add"));
				}
			}
			holder.itemName.setText(type.getName());
			// The count is turned into a String before setText, since an int there would be read
			// as a resource id.
			holder.itemNumber.setText("" + type.getCount());
		}

		return currentView;
	}

	private static class ViewHolder {
		private ImageView itemIcon;
		private TextView itemName;
		private TextView itemBracketPre;
		private TextView itemBracketNext;
		private TextView itemNumber;
		private ImageView itemArrow;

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
