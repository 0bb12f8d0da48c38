/*
 * Fills a grid with the avatars of users who praised an item, one HeaderView per cell built from
 * the praise entry's photo URL. The list is set after construction through setmPraiseList and may
 * be null, which gives zero cells.
 */
package com.jh.square.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jh.square.R;
import com.jh.square.bean.NoticePraiseDTO;
import com.jh.square.view.HeaderView;

import java.util.List;

public class ShareSupportAdatper extends BaseAdapter {

	private List<NoticePraiseDTO> mPraiseList;
	private Context mContext;
	
	public void setmPraiseList(List<NoticePraiseDTO> mPraiseList) {
		this.mPraiseList = mPraiseList;
	}

	public ShareSupportAdatper(Context ctx) {
		this.mContext = ctx;
	}

	public int getCount() {
		return mPraiseList == null ? 0 : mPraiseList.size();
	}

	public Object getItem(int i) {
		return mPraiseList.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {
		if (view == null) {
			view = View.inflate(mContext, R.layout.squ_item_grid_support, null);
		}
		// The view is looked up on every bind since no holder is kept. The image is reset each
		// time so a recycled cell shows the current user.
		HeaderView headerview = (HeaderView) view.findViewById(R.id.header_view);
		headerview.setImageResource(mPraiseList.get(i).getUserPhotoUrl() , null);
		return view;
	}
}
