/*
 * Binds notice messages into list rows showing the sender's avatar and name, the message text with
 * emoji spans, and a formatted time. getView builds a row only when none is recycled, keeps its
 * views in a ViewHolder tag, and on every bind switches between the message text and a praise icon
 * depending on whether the message has content. The list may be null, in which case no rows are
 * reported.
 */
package com.jh.square.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.square.R;
import com.jh.square.bean.NoticeMessage;
import com.jh.square.util.EmojiUtil;
import com.jh.square.util.TimeUtils;
import com.jh.square.view.HeaderView;

import java.util.List;

public class NoticeMessageAdapter extends BaseAdapter {

	private List<NoticeMessage> list;
	private Context context;

	public NoticeMessageAdapter(Context context, List<NoticeMessage> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		// A null list yields zero rows, so getItem and getView, which assume a non-null list, are
		// not reached for it.
		return list == null ? 0 : list.size();
	}

	public NoticeMessage getItem(int i) {
		return list.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {
		NoticeMessage comment = (NoticeMessage) list.get(i);
		ViewHolder holder;
		if (view == null) {
			view = View.inflate(context, R.layout.squ_item_list_notice_message,
					null);
			holder = new ViewHolder();
			holder.headview = (HeaderView) view.findViewById(R.id.header_view);
			holder.mTvWriter = (TextView) view.findViewById(R.id.tv_writer);
			holder.mTvContent = (TextView) view
					.findViewById(R.id.tv_message_content);
			holder.mTvTime = (TextView) view.findViewById(R.id.tv_message_time);
			holder.mIvPraise = (ImageView) view
					.findViewById(R.id.tv_message_praise);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		String url = comment.getUserPhoto();
		String name = comment.getUsername();
		holder.headview.setImageResource(url, name);
		holder.mTvWriter.setText(name);
		
		String content=comment.getContent();
		// Empty or null content is shown as a praise icon instead of text. Both visibilities are
		// set on every bind because a recycled row still holds the previous row's state.
		if (TextUtils.isEmpty(content)) {
			holder.mIvPraise.setVisibility(View.VISIBLE);
			holder.mTvContent.setVisibility(View.GONE);
		}else {
			holder.mIvPraise.setVisibility(View.GONE);
			holder.mTvContent.setVisibility(View.VISIBLE);
		}
		
		// The text is converted and set even when hidden, so a recycled row does not keep the
		// previous message in its hidden view.
		SpannableString sp = EmojiUtil.getInstace(context).getEmoji(context,
				content);
		holder.mTvContent.setText(sp);
		holder.mTvTime.setText(TimeUtils.formatDateTime(comment.getTime(),
				context));
		return view;
	}
	
	
	class ViewHolder {

		HeaderView headview;
		TextView mTvWriter;
		TextView mTvContent;
		TextView mTvTime;
		ImageView mIvPraise;

	}
}
