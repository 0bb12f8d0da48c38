/*
 * Shows the user's published stories with a cover, title and creator, plus an upload control for
 * stories kept only on the device. The adapter copies the given entries into its own list when it
 * is built. Each bind reads the entry's flags together with the upload service's queue of tasks
 * keyed by local path. A story that came from the network, or has been uploaded, hides the
 * control. Otherwise the control reads pause while a task for its path is queued, and publish when
 * none is.
 */
package com.jh.mvp.my.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.upload.UpLoadService;
import com.jh.mvp.R;
import com.jh.mvp.common.adapter.MVPBaseAdapter;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.view.TextProgressBar;
import com.jh.mvp.my.entity.MyPublish;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PublishAdapter extends MVPBaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Filled by addAll in the constructor, so later changes to the caller's list do not reach this
	 * adapter.
	 */
	private List<MyPublish> returnDatas = new ArrayList<MyPublish>();
	private HashSet<StoryExpandDTO> uploadDatas = new HashSet<StoryExpandDTO>();

	public PublishAdapter(Context context, List<MyPublish> returnDatas) {
		this.context = context;
		// A null list leaves the adapter empty instead of failing.
		if (returnDatas != null) {
			this.returnDatas.addAll(returnDatas);
		}

		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return returnDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return returnDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MyPublish itemData = returnDatas.get(position);
		View root;
		ViewHolder holder;

		if (convertView == null) {
			root = inflater.inflate(R.layout.listitem_my_publish, null);
			holder = new ViewHolder();
			holder.picture = (ImageView) root.findViewById(R.id.picture);
			holder.title = (TextView) root.findViewById(R.id.title);
			holder.author = (TextView) root.findViewById(R.id.author);
			holder.progress = (TextProgressBar) root.findViewById(R.id.progress);
			root.setTag(holder);
		} else {
			root = convertView;
			holder = (ViewHolder) root.getTag();
		}
		holder.title.setText(itemData.getName());
		// The author field is shown only when the category name has text; INVISIBLE keeps its
		// space so the row layout does not shift.
		if (TextUtils.isEmpty(itemData.getCategoryName())) {
			holder.author.setVisibility(View.INVISIBLE);
		} else {
			holder.author.setVisibility(View.VISIBLE);
			holder.author.setText(itemData.getCreatorNickName());
		}
		PhotoManager.getInstance().loadPhoto(holder.picture, itemData.getCoverUrl(), PhotoManager.DefaultPhotoType.storyPhoto,
				PhotoManager.PhotoShapeType.fillet);

		// The upload control is shown only for local stories that have not been uploaded yet.
		if (itemData.isFromNet() || itemData.isHasUpload()) {
			holder.progress.setVisibility(View.GONE);
		} else {
			holder.progress.setVisibility(View.VISIBLE);
			// Asks the upload service whether a task exists for this story's local path and labels
			// the control to match.
			if (UpLoadService.getInstance().hasTask(itemData.getLocalPath())) {
				holder.progress.setText(context.getString(R.string.pause));
			} else {
				holder.progress.setText(context.getString(R.string.publish));
			}
		}

		return root;
	}

	private class ViewHolder {
		public ImageView picture;
		public TextView title;
		public TextView author;
		public TextProgressBar progress;
	}
}
