/*
 * Shows the collections the user has paid for, one row each with a category name, story count
 * text, price text and a cover thumbnail. Rows are recycled through a BuySpecialViewHolder kept in
 * each view's tag.
 */
package com.jh.mvp.mystory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.common.adapter.MVPBaseAdapter;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.pay.entity.MyPaySpecialShowDTO;

import java.util.List;

public class MyBuySpecialAdapter extends MVPBaseAdapter {
	private static final int ICON_SIZE = 160;
	List<MyPaySpecialShowDTO> mBuySpecialist;
	private Context mContext;
	private LayoutInflater inflater;

	public MyBuySpecialAdapter(Context context, List<MyPaySpecialShowDTO> stories) {
		mContext=context;
		mBuySpecialist = stories;
		inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mBuySpecialist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View currentView = convertView;
		BuySpecialViewHolder holder;
		// A new row is inflated and its holder attached only when there is nothing to recycle;
		// otherwise the cached holder is reused.
		if (currentView == null) {
			currentView = inflater.inflate(R.layout.listitem_my_special, null);
			holder = BuySpecialViewHolder.findBuySpecialViewHolder(currentView);
			currentView.setTag(holder);
		} else {
			holder = (BuySpecialViewHolder) currentView.getTag();
		}
		MyPaySpecialShowDTO buyStory = mBuySpecialist.get(position);
		holder.title.setText(buyStory.getCategoryName());
		// Concatenating with an empty string hands setText a String, so the value is shown as
		// text; a null value would display as "null".
		holder.totalNumber.setText(""+buyStory.getStoryCountStr());
		holder.price.setText(""+buyStory.getPayRMBStr());
		// Requests a 160 by 160 thumbnail of the collection cover, loaded with the rounded
		// (fillet) shape and the story default image.
		String photoUri = UrlHelpers.getThumbImageUrl(
				buyStory.getCoverUrl(), ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic);
		PhotoManager.getInstance().loadPhoto(holder.picture, photoUri,
				PhotoManager.DefaultPhotoType.storyPhoto,PhotoManager.PhotoShapeType.fillet);
		return currentView;
	}

	/**
	 * Holds the picture, title, price and total views of one row, looked up once by
	 * findBuySpecialViewHolder.
	 */
	public static class BuySpecialViewHolder {
		private ImageView picture;
		private TextView title;
		private TextView price;
		private TextView totalNumber;

		public static BuySpecialViewHolder findBuySpecialViewHolder(
				View view) {
			BuySpecialViewHolder holder = new BuySpecialViewHolder();
			holder.picture = (ImageView) view
					.findViewById(R.id.picture);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.price = (TextView) view.findViewById(R.id.price);
			holder.totalNumber=(TextView) view.findViewById(R.id.total);
			return holder;
		}
	}
}
