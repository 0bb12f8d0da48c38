/*
 * Backs an expandable list in which each group is a Comment and its children are that comment's
 * replies. Group rows show an avatar thumbnail, name, time and content; child rows show the
 * replier's name and content. Comment and reply text both pass through ExpressionStorage to become
 * a Spannable before display. Both row kinds are recycled through holders stored in view tags, and
 * child counts come from each comment's reply list, where a null list counts as empty.
 */
package com.jh.mvp.play.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.ExpressionStorage;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.play.entity.Comment;
import com.jh.mvp.play.entity.CommentReply;

import java.util.List;

/**
 * 描述 ：发现---可展开的评论列表
 */
public class CommentExpandAdapter extends BaseExpandableListAdapter {
    /**
     * Held by reference, so group count and positions follow the caller's current list.
     */
    private List<com.jh.mvp.play.entity.Comment> mComments;
    private LayoutInflater inflater;
    private Context mContext;

    /**
     * Avatar edge in pixels, used as both dimensions of the requested thumbnail.
     */
    private int iconSize = 0;

    public CommentExpandAdapter(Context context, List<Comment> comments) {
        mContext = context;
        mComments = comments;
        inflater = LayoutInflater.from(mContext);
        iconSize = (int) mContext.getResources().getDimension(R.dimen.comment_head_size);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // A null or empty reply list yields null; otherwise the reply is read directly by index.
        if (mComments.get(groupPosition).getReplyList() != null &&
                mComments.get(groupPosition).getReplyList().size() > 0)
            return mComments.get(groupPosition).getReplyList().get(childPosition);
        else
            return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positional, matching hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolderChildren holder;
        if (view == null) {
            // A null parent means the root element's layout_* attributes are not applied.
            view = inflater.inflate(R.layout.commentitemchildlayout, null);
            holder = ViewHolderChildren.findAndCacheViews(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolderChildren) view.getTag();
        }

        // Reached only for childPosition below getChildrenCount, which is zero for a null list, so
        // the list is non-null here.
        CommentReply replay = (CommentReply) mComments.get(groupPosition).getReplyList().get(childPosition);

        // Only the first reply of each comment shows the divider; child 0 gives VISIBLE, child 2
        // gives GONE.
        if (childPosition == 0)
            holder.replaySplit.setVisibility(View.VISIBLE);
        else
            holder.replaySplit.setVisibility(View.GONE);

        // Reply text is turned into a Spannable by ExpressionStorage before being set.
        holder.replayContent.setText(ExpressionStorage.getInstance().parStringToSpannable(replay.getReplyContent(), mContext));
        holder.replayerName.setText(replay.getUserName());
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null reply list reports zero children, so that group cannot expand into rows.
        return mComments.get(groupPosition).getReplyList() != null ? mComments.get(groupPosition).getReplyList().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mComments.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mComments.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolderGroup holder;
        if (view == null) {
            view = inflater.inflate(R.layout.commentitemparentlayout, null);
            holder = ViewHolderGroup.findAndCacheViews(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolderGroup) view.getTag();
        }

        // The comment is read directly by group position.
        Comment com = mComments.get(groupPosition);

        if (groupPosition != mComments.size() - 1)// 非末尾项
            holder.commentSplit.setVisibility(View.GONE);
        else
            holder.commentSplit.setVisibility(View.GONE);

        holder.commentContent.setText(ExpressionStorage.getInstance().parStringToSpannable(com.getCommentContent(), mContext));
        holder.commenterName.setText(com.getUserName());
        holder.commentTime.setText(com.getCommentTime());

        // Builds a square thumbnail URL at iconSize by iconSize on the pub file server; with
        // iconSize 48 a 48×48 image is requested.
        String photo = UrlHelpers.getThumbImageUrl(com.getUserPhoto(), iconSize, iconSize, FileServicerType.pub);
        // Loaded with the rounded "fillet" shape and the head-photo placeholder type.
        PhotoManager.getInstance().loadPhoto(holder.headIcon, photo, PhotoManager.DefaultPhotoType.headPhoto, PhotoManager.PhotoShapeType.fillet);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they are declared unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Reply rows cannot be selected.
        return false;
    }

    /**
     * Caches the group row's sub-views.
     */
    private static class ViewHolderGroup {
        private ImageView headIcon;
        private TextView commenterName;
        private TextView commentTime;
        private TextView commentContent;

        private View commentSplit;

        private static ViewHolderGroup findAndCacheViews(View view) {
            ViewHolderGroup holder = new ViewHolderGroup();
            holder.headIcon = (ImageView) view.findViewById(R.id.comment_item_parent_header);
            holder.commenterName = (TextView) view.findViewById(R.id.comment_item_parent_name);
            holder.commentTime = (TextView) view.findViewById(R.id.comment_item_parent_time);
            holder.commentContent = (TextView) view.findViewById(R.id.comment_item_parent_content);
            holder.commentSplit = (TextView) view.findViewById(R.id.comment_item_parent_split);
            return holder;
        }
    }

    /**
     * Caches the child row's sub-views.
     */
    private static class ViewHolderChildren {
        private View replaySplit;
        private TextView replayerName;
        private TextView replayContent;

        private static ViewHolderChildren findAndCacheViews(View view) {
            ViewHolderChildren holder = new ViewHolderChildren();
            holder.replaySplit = (ImageView) view.findViewById(R.id.comment_item_child_split);
            holder.replayerName = (TextView) view.findViewById(R.id.comment_item_child_name);
            holder.replayContent = (TextView) view.findViewById(R.id.comment_item_child_content);
            return holder;
        }
    }
}
