/*
 * Shows a comment's replies as a flat list, one row per CommentReply with name, content and time.
 * Rows are recycled through a ViewHolder kept in each view's tag, so lookups happen only when a
 * row is first inflated.
 */
package com.jh.mvp.play.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.common.adapter.MVPBaseAdapter;
import com.jh.mvp.play.entity.CommentReply;

import java.util.List;

/**
 * 描述 ：发现---评论回复列表
 */
public class CommentReplyAdapter extends MVPBaseAdapter {
    private LayoutInflater inflater;
    /**
     * Held by reference; count and positions follow the caller's list.
     */
    private List<CommentReply> mReplies;
    private Context mContext;
    public CommentReplyAdapter(Context context,List<CommentReply> replies){
        inflater = LayoutInflater.from(context);
        mReplies = replies;
        mContext = context;
    }
    
    @Override
    public int getCount() {
        return mReplies.size();
    }

    @Override
    public Object getItem(int position) {
        return mReplies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // Inflate only when no recycled view is supplied.
        if (view == null) {
            view = inflater.inflate(R.layout.commentreplayitemlayout, null);
            holder = ViewHolder.findAndCacheViews(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        CommentReply replay = mReplies.get(position);
        
        // A null or empty name falls back to the no_name string; a full-width colon is appended,
        // so "X" shows as "X：".
        holder.replyName.setText((TextUtils.isEmpty(replay.getUserName()) ? mContext.getString(R.string.no_name) : replay.getUserName()) + "：");
        // Content and time use the formatted Str getters.
        holder.replyContent.setText(replay.getReplyContentStr());
        holder.replyTime.setText(replay.getReplyTimeStr());
        return view;
    }
    
    /**
     * Caches a reply row's three text views.
     */
    private static class ViewHolder {
        private TextView replyName;
        private TextView replyTime;
        private TextView replyContent;

        private static ViewHolder findAndCacheViews(View view) {
        	ViewHolder holder = new ViewHolder();
            holder.replyName = (TextView) view.findViewById(R.id.reply_item_content_name);
            holder.replyContent = (TextView) view.findViewById(R.id.reply_item_content_content);
            holder.replyTime = (TextView) view.findViewById(R.id.reply_item_time);
            return holder;
        }
    }

}
