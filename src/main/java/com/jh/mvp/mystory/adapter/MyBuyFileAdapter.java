/*
 * Shows the stories the user has bought, one row each with a 160 by 160 cover thumbnail, title,
 * author nickname and a purchase text from PayManager. Rows are recycled through a ViewHolder
 * cached in each view's tag, so child lookups happen once per inflated row.
 */
package com.jh.mvp.mystory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.common.adapter.MVPBaseAdapter;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.pay.control.PayManager;
import com.jh.mvp.story.entity.CategoryStoryDTO;
import com.jh.mvp.video.widget.MyImageView;

import java.util.List;

public class MyBuyFileAdapter extends MVPBaseAdapter {
	private List<CategoryStoryDTO> mBuyFileList;
	private Context mContext;
	private static final int ICON_SIZE = 160;
	private LayoutInflater inflater;
	
	public MyBuyFileAdapter(Context context, List<CategoryStoryDTO> storyLists) {
		mContext = context;
		mBuyFileList = storyLists;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mBuyFileList.size();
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
		ViewHolder holder;
		// Only a freshly inflated row looks up its child views; a recycled row takes its holder
		// back from the tag.
		if(null == currentView){
			currentView = inflater.inflate(R.layout.listitem_my_file, null);
			holder = ViewHolder.findAndCacheViews(currentView);
			currentView.setTag(holder);
		} else {
			holder = (ViewHolder) currentView.getTag();
		}
		CategoryStoryDTO story = mBuyFileList.get(position);
		holder.title.setText(story.getName());
		// The nickname is set as it is, and the view stays visible even when the nickname is
		// empty.
		holder.author.setText(story.getCreatorNickName());
		// PayManager builds the purchase text from the story's category id together with its story
		// id.
		holder.price.setText(PayManager.getInstance().getStoryBuyInfo(story.getCategoryId(),story.getId()));
		holder.picture.setMediatType(story.getMediaType());
		String url=story.getCoverUrl();
		// The cover URL becomes a square thumbnail request of ICON_SIZE pixels per side, drawn
		// with rounded (fillet) corners.
		String photoUri = UrlHelpers.getThumbImageUrl(url,
				ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic);
		PhotoManager.getInstance().loadPhoto(holder.picture,
				photoUri,PhotoManager.DefaultPhotoType.storyPhoto,PhotoManager.PhotoShapeType.fillet);
		return currentView;
	}

	/**
	 * Caches the four row views found by id, so getView can rebind a recycled row without
	 * searching its hierarchy again.
	 */
	public static class ViewHolder {
		private MyImageView picture;
		private TextView title;
		private TextView author;
		private TextView price;

		public static ViewHolder findAndCacheViews(View view) {
			ViewHolder holder = new ViewHolder();
			holder.picture = (MyImageView) view.findViewById(R.id.picture);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.author = (TextView) view.findViewById(R.id.author);
			holder.price = (TextView) view.findViewById(R.id.price);
			return holder;
		}
	}
}
