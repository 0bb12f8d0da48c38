/*
 * Lays out play-list entries two per row and opens the matching story list when either half is
 * tapped. Row r shows flat items 2r and 2r+1, and the right half is hidden when the list ends on
 * an odd item. Each half's tag holds its flat index, and onClick reads that tag to choose a fixed
 * list type or a custom list. Tapping the last item calls back into the owning fragment instead,
 * when that item lies past the fourth. Icons and visibility come from the entry's system flag, as
 * set by initLeftIcon and initRightIcon.
 */
package com.jh.mvp.my.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.common.adapter.MVPBaseAdapter;
import com.jh.mvp.my.entity.ExtPlayList;
import com.jh.mvp.my.fragment.MyOneFragment;
import com.jh.mvp.mystory.activity.MyStoryActivity;
import com.jh.mvp.mystory.activity.MyStoryActivity.MyStoryListType;

import java.util.List;

/**
 * 我的TAB：列表，每行显示两项
 * 
 * @see com.jh.mvp.my.fragment.MyOneFragment
 * 
 * */
public class MyFragmentOneAdapter extends MVPBaseAdapter implements View.OnClickListener {

	private Activity mContext;
	private List<ExtPlayList> myStoryTypes;
	private LayoutInflater inflater;
	/**
	 * Owning fragment, used only so that a tap on the last item can ask it to make a new list.
	 */
	private MyOneFragment fragment;

	public MyFragmentOneAdapter(Activity context,MyOneFragment fragment, List<ExtPlayList> storyTypes) {
		mContext = context;
		myStoryTypes = storyTypes;
		inflater = LayoutInflater.from(context);
		this.fragment = fragment;
	}

	@Override
	public int getCount() {

		// Row count is the item count halved and rounded up, so that a lone last item still gets a
		// row; for example 5 items give 5 / 2 + 1 = 3 rows.
		if (myStoryTypes.size() % 2 == 1) {
			return myStoryTypes.size() / 2 + 1;
		}
		return myStoryTypes.size() / 2;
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
			currentView = inflater.inflate(R.layout.listitem_myfragment1_item, null);
			holder = ViewHolder.findAndCacheViews(currentView);
			currentView.setTag(holder);
		} else {
			holder = (ViewHolder) currentView.getTag();
		}

		// Row position maps to flat indices 2 * position and 2 * position + 1, for example row 2
		// covers items 4 and 5.
		ExtPlayList typeLeft = myStoryTypes.get(position * 2);
		ExtPlayList typeRight = null;
		// With 5 items, row 2 has index 5, which is not below 5, so typeRight stays null and the
		// right half is hidden below.
		if (position * 2 + 1 < myStoryTypes.size()) {
			typeRight = myStoryTypes.get(position * 2 + 1);
		}

		holder.itemLLLeft.setOnClickListener(this);
		// The tag stores the flat index as an Integer, which onClick casts back and turns into a
		// 1-based place.
		holder.itemLLLeft.setTag(position * 2);

		holder.itemIconLeft.setVisibility(View.VISIBLE);
		// The row position is passed and not the flat index, so each icon table is keyed by row.
		initLeftIcon(typeLeft, holder, position);
		holder.itemNameLeft.setText(typeLeft.getName());
		holder.itemNumberLeft.setText("" + typeLeft.getCount());

		if (typeRight != null) {
			holder.itemLLRight.setVisibility(View.VISIBLE);
			// The split view is shown or hidden along with the right half, so a lone left item has
			// no divider beside it.
			holder.splitView.setVisibility(View.VISIBLE);
			holder.itemLLRight.setOnClickListener(this);
			holder.itemLLRight.setTag(position * 2 + 1);
			initRightIcon(typeRight, holder, position);
			holder.itemNameRight.setText(typeRight.getName());
			holder.itemNumberRight.setText("" + typeRight.getCount());
		} else {
			holder.itemLLRight.setVisibility(View.GONE);
			holder.splitView.setVisibility(View.GONE);

		}
		return currentView;
	}

	/**
	 * On a right half, row 0 holds flat item 1 and row 1 holds flat item 3, which get the collect
	 * and recent-play icons to match the places 2 and 4 used in onClick.
	 */
	private void initRightIcon(ExtPlayList typeRight, ViewHolder holder, int position) {
		if (typeRight.getIsSystem() == 2) {
			holder.itemIconRight.setImageResource(R.drawable.icon_my_add);
			holder.itemNumberRight.setVisibility(View.GONE);
			holder.itemBracketNextRight.setVisibility(View.GONE);
			holder.itemBracketPreRight.setVisibility(View.GONE);
			holder.itemArrowRight.setVisibility(View.GONE);
		} else {
			holder.itemNumberRight.setVisibility(View.VISIBLE);
			holder.itemBracketNextRight.setVisibility(View.VISIBLE);
			holder.itemBracketPreRight.setVisibility(View.VISIBLE);
			holder.itemArrowRight.setVisibility(View.VISIBLE);
			if (typeRight.getIsSystem() == 1) {

				if (position == 0) {
					holder.itemIconRight.setImageResource(R.drawable.icon_my_collect);
				}
				else if (position == 1) {
					holder.itemIconRight.setImageResource(R.drawable.icon_my_newplay);
				}
			} else {
				holder.itemIconRight.setImageResource(R.drawable.icon_my_new);
			}
		}
	}

	/**
	 * On a left half, row 0 holds flat item 0 and row 1 holds flat item 2, which get the speak and
	 * download icons to match places 1 and 3 in onClick.
	 */
	private void initLeftIcon(ExtPlayList typeLeft, ViewHolder holder, int position) {
		if (typeLeft.getIsSystem() == 2) {
			holder.itemIconLeft.setImageResource(R.drawable.icon_my_add);
			holder.itemNumberLeft.setVisibility(View.GONE);
			holder.itemBracketNextLeft.setVisibility(View.GONE);
			holder.itemBracketPreLeft.setVisibility(View.GONE);
			holder.itemArrowLeft.setVisibility(View.GONE);
		} else {
			holder.itemNumberLeft.setVisibility(View.VISIBLE);
			holder.itemBracketNextLeft.setVisibility(View.VISIBLE);
			holder.itemBracketPreLeft.setVisibility(View.VISIBLE);
			holder.itemArrowLeft.setVisibility(View.VISIBLE);
			if (typeLeft.getIsSystem() == 1) {
				if (position == 0) {
					holder.itemIconLeft.setImageResource(R.drawable.icon_my_speak);
				} else if(position == 1) {
					holder.itemIconLeft.setImageResource(R.drawable.icon_my_dowload);
				} 
			} else {
				holder.itemIconLeft.setImageResource(R.drawable.icon_my_new);
			}
		}
	}

	/**
	 * Holds both halves of a row plus the divider between them, so one tag lookup serves the whole
	 * pair.
	 */
	private static class ViewHolder {
		private LinearLayout itemLLLeft;
		private ImageView itemIconLeft;
		private TextView itemNameLeft;
		private TextView itemBracketPreLeft;
		private TextView itemBracketNextLeft;
		private TextView itemNumberLeft;
		private ImageView itemArrowLeft;

		private LinearLayout itemLLRight;
		private ImageView itemIconRight;
		private TextView itemNameRight;
		private TextView itemBracketPreRight;
		private TextView itemBracketNextRight;
		private TextView itemNumberRight;
		private ImageView itemArrowRight;

		private View splitView;

		private static ViewHolder findAndCacheViews(View view) {
			ViewHolder holder = new ViewHolder();
			holder.itemIconLeft = (ImageView) view.findViewById(R.id.tab_my_item_icon_left);
			holder.itemNameLeft = (TextView) view.findViewById(R.id.tab_my_item_name_left);
			holder.itemBracketPreLeft = (TextView) view.findViewById(R.id.tab_my_item_bracket_pre_left);
			holder.itemBracketNextLeft = (TextView) view.findViewById(R.id.tab_my_item_bracket_next_left);
			holder.itemNumberLeft = (TextView) view.findViewById(R.id.tab_my_item_number_left);
			holder.itemLLLeft = (LinearLayout) view.findViewById(R.id.leftll);

			holder.itemIconRight = (ImageView) view.findViewById(R.id.tab_my_item_icon_right);
			holder.itemNameRight = (TextView) view.findViewById(R.id.tab_my_item_name_right);
			holder.itemBracketPreRight = (TextView) view.findViewById(R.id.tab_my_item_bracket_pre_right);
			holder.itemBracketNextRight = (TextView) view.findViewById(R.id.tab_my_item_bracket_next_right);
			holder.itemNumberRight = (TextView) view.findViewById(R.id.tab_my_item_number_right);
			holder.itemLLRight = (LinearLayout) view.findViewById(R.id.rightll);

			holder.itemArrowLeft = (ImageView) view.findViewById(R.id.tab_my_item_goto_left);
			holder.itemArrowRight = (ImageView) view.findViewById(R.id.tab_my_item_goto_right);

			holder.splitView = view.findViewById(R.id.category_item_split);
			return holder;
		}
	}

	/**
	 * Opens the story list for the tapped item, choosing the list type from its 1-based place
	 * (the tag holds the flat 0-based index).
	 */
	@Override
	public void onClick(View v) {
		// The tag holds the 0-based flat index, so it is read as an Integer and turned into a
		// 1-based place.
		int postion = (Integer) v.getTag() + 1;
		// Returns when the place is beyond size.
		if (myStoryTypes == null || myStoryTypes.size() < postion) {
			return;
		}
		ExtPlayList ext = myStoryTypes.get(postion - 1);
		// Places 1 to 4 map to fixed list types, and these tests come before the last-item test,
		// so if the list has at most 4 items its last item opens a fixed list rather than calling
		// makeList.
		if (postion == 1) {
			MyStoryActivity.startActivity(mContext, MyStoryListType.myPublish, ext.getId(), ext.getName());
		} else if(postion == 2) {
			MyStoryActivity.startActivity(mContext, MyStoryListType.myCollect, ext.getId(), ext.getName());
		} else if(postion == 3) {
			MyStoryActivity.startActivity(mContext, MyStoryListType.myDownload, ext.getId(), ext.getName());
		}  else if (postion == 4) {
			MyStoryActivity.startActivity(mContext, MyStoryListType.myRecentPlay, ext.getId(), ext.getName());
		}  else if(postion == myStoryTypes.size()) {
			fragment.makeList();
			return;
		} else {
			// Every other place opens a custom list.
			MyStoryActivity.startActivity(mContext, MyStoryListType.myCustom, ext.getId(), ext.getName());
		}
	}
}
