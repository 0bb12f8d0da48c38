/*
 * Shows recently played stories, each row with a square cover thumbnail, the story name, the
 * creator's nickname and the point where playback last stopped. getView fills recycled rows
 * through a cached ViewHolder and reads the stop point from a Bookmarker, keyed by the story's
 * media path. onClick reacts only to the view with the play_status ID: it hides that view, stops
 * the shared player and redraws the list.
 */
package com.jh.mvp.mystory.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.common.adapter.MVPBaseAdapter;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.story.entity.CategoryStoryResponseDTO;
import com.jh.mvp.video.util.Bookmarker;
import com.jh.mvp.video.util.Utils;
import com.jh.mvp.video.widget.MyImageView;

import java.util.List;

public class MyRecentPlayStoryAdapter extends MVPBaseAdapter implements View.OnClickListener {

    /**
     * Milliseconds per second, used to turn a bookmark in milliseconds into seconds.
     */
    private static final int SECONDS = 1000;

    /**
     * Default thumbnail edge, replaced in the constructor by the video_icon_size dimension in
     * whole pixels.
     */
    private int icon_size = 160;

    private List<CategoryStoryResponseDTO> mStoryList;
    private Context mContext;
    private LayoutInflater inflater;

    private Bookmarker mBookmarker;

    public MyRecentPlayStoryAdapter(Context context, List<CategoryStoryResponseDTO> storyLists) {
        mContext = context;
        mStoryList = storyLists;
        inflater = LayoutInflater.from(mContext);
        mBookmarker = new Bookmarker(context);
        icon_size = context.getResources().getDimensionPixelOffset(R.dimen.video_icon_size);
    }

    @Override
    public int getCount() {
        return mStoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View currentView = convertView;
        if (currentView == null) {
            currentView = inflater.inflate(R.layout.listitem_recent_story, null);
            holder = ViewHolder.findAndCacheViews(currentView);
            currentView.setTag(holder);
        } else {
            holder = (ViewHolder) currentView.getTag();
        }
        StoryExpandDTO story = mStoryList.get(position);
        holder.mediaIcon.setMediatType(story.getMediaType());
        String picUri = story.getCoverUrl();
        // Center-crop fills the square thumbnail without distortion, cutting off whatever
        // overflows.
        holder.mediaIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String url = UrlHelpers.getThumbImageUrl(picUri, icon_size, icon_size,
                FileServicerType.mvpPic);
        PhotoManager.getInstance().loadPhoto(holder.mediaIcon, url, PhotoManager.DefaultPhotoType.storyPhoto,
                PhotoManager.PhotoShapeType.quadrate);

        // A null or empty name or nickname falls back to fixed placeholder text, so a recycled row
        // never keeps the previous story's text.
        if (TextUtils.isEmpty(story.getName())) {
            holder.storyName.setText("未知名称");
        } else {
            holder.storyName.setText(story.getName());
        }
        String creatorNickName = story.getCreatorNickName();
        if (TextUtils.isEmpty(creatorNickName)) {
            creatorNickName = "佚名";
        }
        holder.authorName.setText(creatorNickName);
        // 书签记录的是上次播放到的位置（毫秒）
        Integer data = mBookmarker
                .getBookmark(Utils.getMediaPath(story.getMediaUrl(), story.getMediaFileName()));
        // Stays empty when no bookmark exists, which clears any time left over from a recycled
        // row.
        String dateStr = "";
        if (data != null) {
            // Integer division drops the remainder: a bookmark of 95500 ms becomes 95 seconds
            // before formatting.
            dateStr = mContext.getString(R.string.playing_point,
                    Utils.formatDuration(mContext, data / SECONDS));

        }
        holder.timePlayed.setText(dateStr);
        return currentView;
    }

    private static class ViewHolder {
        private MyImageView mediaIcon;
        private TextView storyName;
        private TextView authorName;
        private TextView timePlayed;

        private static ViewHolder findAndCacheViews(View view) {
            ViewHolder holder = new ViewHolder();
            holder.mediaIcon = (MyImageView) view.findViewById(R.id.localvideo_info);
            holder.storyName = (TextView) view.findViewById(R.id.name);
            holder.authorName = (TextView) view.findViewById(R.id.author);
            holder.timePlayed = (TextView) view.findViewById(R.id.time);
            // The holder is returned untagged; getView stores it in the row's tag.
            return holder;
        }
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view is ignored.
        if (v.getId() == R.id.play_status) {
            v.setVisibility(View.GONE);

            PlayController.getInstance().stop();
            notifyDataSetChanged();
        }
    }

}
