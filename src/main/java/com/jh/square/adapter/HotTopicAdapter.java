/*
 * Feeds a list widget with hot-topic rows, each showing a topic name and an icon fetched from the
 * topic's photo URL. The constructor fixes the backing list, which getCount and getItem read by
 * position. getView inflates a row only when no recycled view is offered, caches its two child
 * views in a Holder stored as the view tag, and refills them on every bind.
 */
package com.jh.square.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.image.ImageLoader;
import com.jh.square.R;
import com.jh.square.bean.HotTopicDTO;

import java.util.ArrayList;
import java.util.List;

public class HotTopicAdapter extends BaseAdapter{
	private Context context;
	private List<HotTopicDTO> list=new ArrayList<HotTopicDTO>();
	protected LayoutInflater mInflater;
	
	public HotTopicAdapter(Context context, List<HotTopicDTO> list) {
		super();
		this.context = context;
		// A null list is swapped for an empty one so getCount returns 0 instead of throwing.
		this.list = list==null?new ArrayList<HotTopicDTO>():list;
		this.mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.squ_more_topic_item, null);
            holder = new Holder();
            holder.more_topic_tv=(TextView)convertView.findViewById(R.id.more_topic_tv);
            holder.more_topic_iv=(ImageView)convertView.findViewById(R.id.more_topic_iv);
            convertView.setTag(holder);
        }else {
        	// A recycled row already carries its Holder, so findViewById is skipped on rebinds.
        	holder = (Holder) convertView.getTag();
		}
        HotTopicDTO hot=list.get(position);
        String name= hot.getTopicName();
        String url=hot.getPhotoUrl();
        
        holder.more_topic_tv.setText(name);
        ImageLoader.getInstance(context).load1(holder.more_topic_iv, url, R.drawable.squ_topic_icon);
		return convertView;
	}
	public class Holder {
		public ImageView more_topic_iv;
		public TextView more_topic_tv;
	}
}
