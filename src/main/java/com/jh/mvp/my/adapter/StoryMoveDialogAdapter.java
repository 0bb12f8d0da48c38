/*
 * Lists play lists in a move dialog, each row showing either a play-list choice or an add-new
 * entry. One shared click listener sends taps to the StoryMoveDeal callback given through
 * setStoryMoveDeal. A tap on the add-new layout calls addNew, and a tap elsewhere calls select
 * with the row position read from the tag. Until a callback is set, taps do nothing.
 */
package com.jh.mvp.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.common.adapter.MVPBaseAdapter;
import com.jh.mvp.my.entity.PlayListSelectDTO;

import java.util.List;

public class StoryMoveDialogAdapter extends MVPBaseAdapter {

	private List<PlayListSelectDTO> mDtos;
	private LayoutInflater inflater;
	/**
	 * Stays null until setStoryMoveDeal is called, and the click listener checks for null before
	 * each call.
	 */
	private StoryMoveDeal deal;

	public StoryMoveDialogAdapter(Context context, List<PlayListSelectDTO> dtos) {
		mDtos = dtos;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mDtos.size();
	}

	@Override
	public Object getItem(int index) {
		return mDtos.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * One listener serves all rows; the tapped view's id and tag tell which row and action it came
	 * from.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The add-new layout carries a position tag as well, but the id check sends its taps
			// to addNew first.
			if (v.getId() == R.id.story_move_item_addnew) {
				if (deal != null) {
					deal.addNew();
				}
			} else {
				if (deal != null) {
					// The tag is an Integer from getView, read back through its text form to give
					// the row position.
					int pos = Integer.parseInt(v.getTag().toString());
					deal.select(pos);
				}
			}
		}

	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View currentView = convertView;
		ViewHolder holder;
		if (currentView == null) {
			currentView = inflater.inflate(R.layout.dialog_story_move_item, null);
			holder = ViewHolder.findAndCacheViews(currentView);
			currentView.setTag(holder);
		} else {
			holder = (ViewHolder) currentView.getTag();
		}

		PlayListSelectDTO dto = mDtos.get(position);
		// A play-list entry shows the description layout and hides the add-new layout; a
		// non-play-list entry shows the reverse.
		if (dto.isPlayList()) {
			holder.layoutAddNew.setVisibility(View.GONE);
			holder.layoutDes.setVisibility(View.VISIBLE);
		} else {
			holder.layoutAddNew.setVisibility(View.VISIBLE);
			holder.layoutDes.setVisibility(View.GONE);
		}
		if (dto.isSelected()) {
			holder.radioButton.setSelected(true);
		} else {
			holder.radioButton.setSelected(false);
		}
		holder.textView.setText(dto.getPlaylistName());

		// Tags and the listener are set again on every bind, because a recycled row must report
		// its new position.
		holder.radioButton.setTag(position);
		holder.radioButton.setOnClickListener(clickListener);
		holder.layoutAddNew.setTag(position);
		holder.layoutAddNew.setOnClickListener(clickListener);
		holder.layoutDes.setTag(position);
		holder.layoutDes.setOnClickListener(clickListener);
		return currentView;
	}

	public void setStoryMoveDeal(StoryMoveDeal moveDeal) {
		this.deal = moveDeal;
	}

	private static class ViewHolder {
		private LinearLayout layoutDes;
		private LinearLayout layoutAddNew;
		private RadioButton radioButton;
		private TextView textView;

		private static ViewHolder findAndCacheViews(View view) {
			ViewHolder holder = new ViewHolder();
			holder.layoutDes = (LinearLayout) view.findViewById(R.id.story_move_item_des);
			holder.layoutAddNew = (LinearLayout) view.findViewById(R.id.story_move_item_addnew);
			holder.radioButton = (RadioButton) view.findViewById(R.id.story_move_item_radio);
			holder.textView = (TextView) view.findViewById(R.id.story_move_item_content);
			return holder;
		}
	}

	/**
	 * Callback for the dialog owner, receiving either a request to make a new list or the position
	 * of the chosen row.
	 */
	public interface StoryMoveDeal {
		void addNew();

		void select(int position);
	}
}
