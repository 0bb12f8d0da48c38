/*
 * Renders a flat list of CommentShwoDTO rows in which each row's infoType picks one of three
 * sections of the same inflated item: a top-level comment with avatar, a reply line, or a line
 * showing getCommentContent. Rows are recycled through a ViewHolder kept in the view's tag.
 * Because a recycled row may last have shown a different type, every branch sets the visibility of
 * all three sections and both dividers explicitly.
 */
package com.jh.mvp.play.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.common.adapter.MVPBaseAdapter;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.play.entity.CommentShwoDTO;

import java.util.List;

/**
 * 描述 ：服务端评论adapter
 */
public class CommentAdapter extends MVPBaseAdapter {
    /**
     * Held by reference, so row count and positions always follow the caller's current list.
     */
    private List<CommentShwoDTO> mDtos;
    private LayoutInflater inflater;
    /**
     * Avatar edge in pixels; getDimension returns a float and the cast truncates it.
     */
    private int iconSize = 0;
    private Context mContext;

    public CommentAdapter(Context context, List<CommentShwoDTO> dtos) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        mDtos = dtos;
        iconSize = (int) context.getResources().getDimension(R.dimen.comment_head_size);
    }

    @Override
    public int getCount() {
        return mDtos.size();
    }

    @Override
    public Object getItem(int position) {
        return mDtos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // Inflate and look up sub-views only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (view == null) {
            // With a null parent the root element's layout_* attributes are not applied.
            view = inflater.inflate(R.layout.commentitemlayout, null);
            holder = ViewHolder.findAndCacheViews(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        CommentShwoDTO dto = mDtos.get(position);
        // Type 0 is a top-level comment row.
        if (dto.getInfoType() == 0) {
            holder.commentLayout.setVisibility(View.VISIBLE);
            holder.replyLayout.setVisibility(View.GONE);
            holder.replyMoreLayout.setVisibility(View.GONE);

            // The first row hides the divider so the list does not open with a separator; position
            // 0 gives GONE, position 3 gives VISIBLE.
            if (position == 0)
                holder.commentSplit.setVisibility(View.GONE);
            else
                holder.commentSplit.setVisibility(View.VISIBLE);

            holder.replySplit.setVisibility(View.GONE);
            holder.commentName.setText(dto.getCommentUserName());
            holder.commentTime.setText(dto.getCommentTimeStr());
            holder.commentContent.setText(dto.getCommentContentStr());
            // The avatar is loaded with the rounded "fillet" shape and the comment placeholder
            // type.
            PhotoManager.getInstance().loadPhoto(holder.commentHeadIcon, dto.getUserPhotoStr(), PhotoManager.DefaultPhotoType.commentPhoto, PhotoManager.PhotoShapeType.fillet);
        } else if (dto.getInfoType() == 1) { // 回复人点评
            holder.commentLayout.setVisibility(View.GONE);
            holder.replyLayout.setVisibility(View.VISIBLE);
            holder.replyMoreLayout.setVisibility(View.GONE);
            holder.commentSplit.setVisibility(View.GONE);

            // Only the reply whose replyIndex is 1 shows the reply divider; every other reply
            // hides it.
            if (dto.getReplyIndex() == 1) {
                holder.replySplit.setVisibility(View.VISIBLE);
            } else {
                holder.replySplit.setVisibility(View.GONE);
            }

            // A colon is appended to the name, so "X" is shown as "X:".
            holder.replyName.setText(dto.getReplyUserName() + ":");
            holder.replyContent.setText(dto.getReplyContentStr());
            holder.replyTime.setText(dto.getReplyTimeStr());
        } else if (dto.getInfoType() == 2) { // 查看所有回复
            holder.commentLayout.setVisibility(View.GONE);
            holder.replyLayout.setVisibility(View.GONE);
            holder.replyMoreLayout.setVisibility(View.VISIBLE);
            holder.commentSplit.setVisibility(View.GONE);
            holder.replySplit.setVisibility(View.GONE);
            // This row type shows getCommentContent rather than the formatted getCommentContentStr
            // used for comments.
            holder.replyMoreContent.setText(dto.getCommentContent());
        } else {
            // Any other infoType leaves getView returning null.
            view = null;
        }

        return view;
    }

    /**
     * Caches the row's sub-views so each bind can skip findViewById.
     */
    private static class ViewHolder {
        private ImageView commentHeadIcon;
        private View commentSplit;
        private TextView commentName, commentTime, commentContent;

        private View replySplit;
        private LinearLayout commentLayout;
        private LinearLayout replyLayout;
        private LinearLayout replyMoreLayout;
        private TextView replyName;
        private TextView replyTime;
        private TextView replyContent;
        private TextView replyMoreContent;

        /**
         * Runs once per inflated row; replySplit comes from splitone and commentSplit from
         * splittwo.
         */
        private static ViewHolder findAndCacheViews(View view) {
            ViewHolder holder = new ViewHolder();
            holder.commentLayout = (LinearLayout) view.findViewById(R.id.comment_item_layerone);
            holder.commentHeadIcon = (ImageView) view.findViewById(R.id.comment_item_header);
            holder.commentName = (TextView) view.findViewById(R.id.comment_item_commenter);
            holder.commentTime = (TextView) view.findViewById(R.id.comment_item_time);
            holder.commentContent = (TextView) view.findViewById(R.id.comment_item_content);

            holder.replySplit = view.findViewById(R.id.comment_item_splitone);
            holder.replyLayout = (LinearLayout) view.findViewById(R.id.comment_item_layertwo);
            holder.replyName = (TextView) view.findViewById(R.id.comment_item_reply_commenter);
            holder.replyContent = (TextView) view.findViewById(R.id.comment_item_reply_content);
            holder.replyTime = (TextView) view.findViewById(R.id.reply_item_time);

            holder.replyMoreLayout = (LinearLayout) view.findViewById(R.id.comment_item_more);
            holder.replyMoreContent = (TextView) view.findViewById(R.id.comment_item_more_reply);
            holder.commentSplit = view.findViewById(R.id.comment_item_splittwo);
            return holder;
        }
    }
}
