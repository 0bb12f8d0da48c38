/*
 * Binds a list of CategoryStoryDTO items into rows of the style-4 story list, inside a
 * CarouselBaseAdapter that can count one extra carousel slot beside them. getMainView inflates or
 * reuses a row and first sets which widgets are visible from the media type through switchView. It
 * then fills in the text, cover thumbnail, like, favorite and download icons, the purchase info
 * from PayManager, and the enabled state from PayManager's operate check. Every clickable widget
 * is tagged with its list position under R.id.tag_position and is handled by the adapter's own
 * onClick. onClick maps the position back to a story and passes it to the ClickDeal callback set
 * by the host.
 */
package com.jh.mvp.story.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.ThemeUtil;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.mystory.db.DownloadDataObserver;
import com.jh.mvp.pay.control.PayManager;
import com.jh.mvp.story.entity.CategoryStoryDTO;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.mvp.view.carousel.CarouselBaseAdapter;
import com.jh.mvp.view.carousel.CarouselData;

import java.util.List;

/**
 * 内容显示列表 样式4 适配器
 */
public class StoryStyleFourAdapter extends CarouselBaseAdapter implements View.OnClickListener {
    /**
     * Story rows to display; getMainView and onClick index it directly by position, and the
     * constructor keeps the caller's list reference rather than copying it.
     */
    private List<CategoryStoryDTO> mStory;
    private LayoutInflater inflater;
    /**
     * Carousel entries; a non-empty list, together with a non-empty story list, adds one extra
     * slot to getCount.
     */
    private List<CarouselData> mTurns;
    /**
     * Consulted for each audio or video row to decide whether its download button is greyed out
     * and stops taking clicks.
     */
    private DownloadDataObserver downLoadData;
    /**
     * Used as both width and height in every cover thumbnail request sent to
     * UrlHelpers.getThumbImageUrl.
     */
    private static final int ICON_SIZE = 160;
    private Context mContext;
    /**
     * Host callback for the click actions; it stays null until setClickDeal is called, and while
     * it is null every click is ignored.
     */
    private ClickDeal clickDeal;

    public StoryStyleFourAdapter(Context context, List<CategoryStoryDTO> story, List<CarouselData> turns,
                                 DownloadDataObserver downLoadData) {
        super(turns, context);
        this.mContext = context;
        this.mTurns = turns;
        this.mStory = story;
        this.downLoadData = downLoadData;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public boolean showTurnADs() {
        // True only when both lists are non-null and non-empty, so stories without carousel
        // entries, or carousel entries without stories, add no carousel slot.
        return mTurns != null && mTurns.size() > 0 && mStory != null && mStory.size() > 0;
    }

    @Override
    public int getCount() {
        // mStory must be non-null here because size() is read before showTurnADs checks for null.
        // Example: 10 stories and 3 carousel entries give 11, 10 stories and an empty carousel
        // list give 10, and 0 stories give 0 even when there are carousel entries.
        int count = mStory.size();
        if (showTurnADs()) {
            count++;
        }
        return count;
    }

    @Override
    public Object getItem(int arg0) {
        // Returns null for every position, so callers cannot get a story through getItem; this
        // class looks stories up in mStory by position instead.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    protected View getMainView(final int position, View convertView) {
        // Builds or reuses one story row for the given mStory index.
        StoryViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.storystylefouritemlayout, null);
            holder = StoryViewHolder.findAndCacheViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (StoryViewHolder) convertView.getTag();
        }
        // Handles a recycled view whose plain tag holds no holder by inflating a fresh row; the
        // keyed tags set with R.id.tag_position below do not occupy the plain tag.
        if (holder == null) {
            convertView = inflater.inflate(R.layout.storystylefouritemlayout, null);
            holder = StoryViewHolder.findAndCacheViews(convertView);
            convertView.setTag(holder);
        }
        CategoryStoryDTO story = mStory.get(position);
        // Visibility is set first so that widgets hidden for text stories are not left showing
        // when a recycled audio or video row is reused.
        switchView(holder, story.getMediaType());
        holder.titleView.setText(story.getName());
        holder.authorView.setText(mContext.getResources().getString(R.string.tab_story_author)
                + story.getCreatorNickName());
        // Drops the first five characters of the publish time string; a string shorter than five
        // characters makes substring throw StringIndexOutOfBoundsException.
        holder.timeView.setText(story.getPublishTimeStr().substring(5));
        if (story.getMediaType() == StoryUtil.MediaType.audio.value()
                || story.getMediaType() == StoryUtil.MediaType.video.value()) {
            // Only audio and video rows get a download listener. setOnClickListener also makes the
            // view clickable, so the setClickable calls below must come after it to take effect.
            holder.downloadView.setTag(R.id.tag_position, position);
            holder.downloadView.setOnClickListener(this);
            if (story != null && !TextUtils.isEmpty(story.getMediaUrl())) {
                // A story the observer reports as downloading gets the disabled icon and stops
                // taking clicks; otherwise the themed enabled icon is looked up by name. When the
                // media URL is empty, neither branch runs and the icon and clickable state stay as
                // the recycled row left them.
                boolean isDownLoading = downLoadData.isDownLoad(story.getId());
                if (isDownLoading) {
                    holder.downloadView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_download_disable, 0, 0);
                    holder.downloadView.setClickable(false);
                } else {
                    holder.downloadView.setCompoundDrawablesWithIntrinsicBounds(0, ThemeUtil.getInstance().
                            getDrawableResId(mContext, "icon_download_enable"), 0, 0);
                    holder.downloadView.setClickable(true);
                }
            }
            holder.downloadView.setText(story.getDowloadStr());
        }
        //判断内容是否点过赞；点过赞-》图标使用icon_liked_disable并可点击；未点过赞-》图标用icon_like；
        if (story.isHasPraised()) {
            holder.likedView.setCompoundDrawablesWithIntrinsicBounds(0,
                    ThemeUtil.getInstance().getDrawableResId(mContext, "icon_liked_disable"), 0, 0);
        } else {
            holder.likedView.setCompoundDrawablesWithIntrinsicBounds(0,
                    ThemeUtil.getInstance().getDrawableResId(mContext, "icon_like"), 0, 0);
        }
        holder.likedView.setText(story.getLikeStr());
        //判断内容是否已收藏；已收藏-》图标使用icon_favorite_disable并可点击；未收藏-》图标用icon_favorite_enable；
        if (story.isHasCollected()) {
            holder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_favorite_disable, 0, 0);
        } else {
            holder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(0, ThemeUtil.getInstance().
                    getDrawableResId(mContext, "icon_favorite_enable"), 0, 0);
        }
        holder.favoriteView.setText(story.getCollectStr());
        // Audio, video and text rows all turn the same cover URL into a 160 by 160 thumbnail
        // request. Only audio and video rows also set a media badge on photoView, because
        // switchView hides photoView for text. Any other media type loads no cover, so pictureView
        // keeps its previous image.
        String url = story.getCoverUrl();
        if (story.getMediaType() == StoryUtil.MediaType.audio.value()) {
            holder.photoView.setImageResource(R.drawable.local_audio_show);
            String photoUri = UrlHelpers.getThumbImageUrl(url, ICON_SIZE,
                    ICON_SIZE, FileServicerType.mvpPic);
            PhotoManager.getInstance().loadPhoto(holder.pictureView,
                    photoUri, PhotoManager.DefaultPhotoType.storyPhoto,
                    PhotoManager.PhotoShapeType.quadrate);
            holder.listeningView.setText(story.getReadStr());
        } else if (story.getMediaType() == StoryUtil.MediaType.video.value()) {
            holder.photoView.setImageResource(R.drawable.local_video_show);
            String photoUri = UrlHelpers.getThumbImageUrl(url, ICON_SIZE,
                    ICON_SIZE, FileServicerType.mvpPic);
            PhotoManager.getInstance().loadPhoto(holder.pictureView,
                    photoUri, PhotoManager.DefaultPhotoType.storyPhoto,
                    PhotoManager.PhotoShapeType.quadrate);
            holder.videoingView.setText(story.getListenStr());
        } else if (story.getMediaType() == StoryUtil.MediaType.text.value()) {
            String photoUri = UrlHelpers.getThumbImageUrl(url, ICON_SIZE,
                    ICON_SIZE, FileServicerType.mvpPic);
            PhotoManager.getInstance().loadPhoto(holder.pictureView,
                    photoUri, PhotoManager.DefaultPhotoType.storyPhoto,
                    PhotoManager.PhotoShapeType.quadrate);
        }
        // onClick reads these positions back to pick the story from mStory. They are set again on
        // every bind because a reused row can show a different position.
        holder.startPlayView.setTag(R.id.tag_position, position);
        holder.titleView.setTag(R.id.tag_position, position);
        holder.likedView.setTag(R.id.tag_position, position);
        holder.favoriteView.setTag(R.id.tag_position, position);
        holder.likedView.setOnClickListener(this);
        holder.favoriteView.setOnClickListener(this);
        holder.startPlayView.setOnClickListener(this);
        // The row itself also gets its position and this adapter as listener; its click reaches
        // onClick, which does nothing unless the row's id matches one of its branches.
        convertView.setTag(R.id.tag_position, position);
        convertView.setOnClickListener(this);

        // The price text starts visible with a fixed label, and the buy-info branch below decides
        // what finally shows.
        holder.tvPrice.setVisibility(View.VISIBLE);
        holder.tvPrice.setText("样式4");
        // Buy info is read as follows: "-1" shows the lock image, "-2" shows the unlock image, any
        // other non-empty text is shown as the price, and null or empty hides the buy area as
        // INVISIBLE so it keeps its space.
        String storyBuyInfo = PayManager.getInstance().getStoryBuyInfo(story.getCategoryId(), story.getId());
        if (!TextUtils.isEmpty(storyBuyInfo)) {
            holder.buyLayout.setVisibility(View.VISIBLE);
            if (storyBuyInfo.equals("-1")) {
                holder.tvPrice.setVisibility(View.GONE);
                holder.tvPriceImg.setVisibility(View.VISIBLE);
                holder.tvPriceImg.setImageResource(R.drawable.lock_category);
            } else if (storyBuyInfo.equals("-2")) {
                holder.tvPrice.setVisibility(View.GONE);
                holder.tvPriceImg.setVisibility(View.VISIBLE);
                holder.tvPriceImg.setImageResource(R.drawable.unlock_category);
            } else {
                holder.tvPrice.setVisibility(View.VISIBLE);
                holder.tvPriceImg.setVisibility(View.GONE);
                holder.tvPrice.setText(storyBuyInfo);
            }
        } else {
            holder.buyLayout.setVisibility(View.INVISIBLE);
        }

        // Runs after the icon setup above so that, when the story may not be operated on, it
        // overrides the like, download and favorite buttons, disabling all three and putting
        // disabled icons in their left drawable slot. When the story is allowed, only the enabled
        // flags are restored and the icons come from the earlier branches.
        boolean hasOperateAuthor = PayManager.getInstance().hasOperateAuthor(story.getCategoryId(), story.getId());
        if (!hasOperateAuthor) {
            holder.likedView.setEnabled(false);
            holder.likedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked_disable, 0, 0, 0);
            holder.downloadView.setEnabled(false);
            holder.downloadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_download_disable, 0, 0, 0);
            holder.favoriteView.setEnabled(false);
            holder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_disable, 0, 0, 0);
        } else {
            holder.likedView.setEnabled(true);
            holder.downloadView.setEnabled(true);
            holder.favoriteView.setEnabled(true);
        }
        return convertView;
    }

    /**
     * Sets widget visibility from the raw media type. 0 and 1 show the badge, the action buttons
     * and the matching count view. 2 makes them all INVISIBLE so the row keeps its layout. Any
     * other value changes nothing, leaving a recycled row as it was.
     */
    private void switchView(StoryViewHolder holder, int mediaType){
        switch (mediaType){
            case 0://音频
                holder.photoView.setVisibility(View.VISIBLE);
                holder.downloadView.setVisibility(View.VISIBLE);
                holder.favoriteView.setVisibility(View.VISIBLE);
                holder.likedView.setVisibility(View.VISIBLE);

                holder.listeningView.setVisibility(View.VISIBLE);
                holder.videoingView.setVisibility(View.GONE);
                break;
            case 1://视频
                holder.photoView.setVisibility(View.VISIBLE);
                holder.videoingView.setVisibility(View.VISIBLE);
                holder.listeningView.setVisibility(View.GONE);

                holder.downloadView.setVisibility(View.VISIBLE);
                holder.favoriteView.setVisibility(View.VISIBLE);
                holder.likedView.setVisibility(View.VISIBLE);
                break;
            case 2://文本
                holder.photoView.setVisibility(View.INVISIBLE);
                holder.videoingView.setVisibility(View.INVISIBLE);
                holder.listeningView.setVisibility(View.INVISIBLE);

                holder.downloadView.setVisibility(View.INVISIBLE);
                holder.favoriteView.setVisibility(View.INVISIBLE);
                holder.likedView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The Integer cast requires every view routed here to carry a position tag, which
        // getMainView sets on each view it registers.
        int position = (Integer) v.getTag(R.id.tag_position);
        CategoryStoryDTO story = mStory.get(position);
        // Each branch forwards the story to one ClickDeal method, but only when a callback is set;
        // a view id that matches no branch is ignored.
        if (v.getId() == R.id.start_play) {
            if (clickDeal != null){
                clickDeal.onPlayClickListener(story);
            }
        } else if (v.getId() == R.id.liked) {
            if (clickDeal != null){
                clickDeal.onPraiseClickListener(story);
            }
        } else if (v.getId() == R.id.favorite) {
            if (clickDeal != null){
                clickDeal.onCollectClickListener(story);
            }
        } else if (v.getId() == R.id.download){
            if (clickDeal != null){
                clickDeal.onDowloadClickListener(story);
            }
        } else if (v.getId() == R.id.picture){
            if (clickDeal != null){
                clickDeal.showBigPhotoClickListener(story);
            }
        }
    }

    /**
     * Caches a row's child views once per inflated row so that binding does not repeat
     * findViewById.
     */
    private static class StoryViewHolder {
        private TextView titleView;
        private TextView authorView;
        private TextView timeView;
        private TextView listeningView;
        private TextView videoingView;
        private TextView likedView;
        private TextView favoriteView;
        private TextView downloadView;
        private ImageView pictureView;
        private ImageView photoView;
        private View startPlayView;

        private TextView tvPrice;
        private LinearLayout buyLayout;
        private ImageView tvPriceImg;

        /**
         * Looks up every child by id; the casts expect the layout to use these widget types for
         * these ids.
         */
        public static StoryViewHolder findAndCacheViews(View view) {
            StoryViewHolder holder = new StoryViewHolder();
            holder.startPlayView = view.findViewById(R.id.start_play);
            holder.photoView = (ImageView) view.findViewById(R.id.photo);
            holder.pictureView = (ImageView) view.findViewById(R.id.picture);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.authorView = (TextView) view.findViewById(R.id.author);
            holder.timeView = (TextView) view.findViewById(R.id.time);
            holder.likedView = (TextView) view.findViewById(R.id.liked);
            holder.favoriteView = (TextView) view.findViewById(R.id.favorite);
            holder.downloadView = (TextView) view.findViewById(R.id.download);
            holder.listeningView = (TextView) view.findViewById(R.id.listening);
            holder.videoingView = (TextView) view.findViewById(R.id.videoing);

            holder.tvPrice = (TextView) view.findViewById(R.id.tv_price);
            holder.buyLayout = (LinearLayout) view.findViewById(R.id.ll_buy);
            holder.tvPriceImg = (ImageView) view.findViewById(R.id.tv_price_img);
            return holder;
        }
    }

    /**
     * Each click reads the current value, so replacing or clearing the callback takes effect on
     * the next click.
     */
    public void setClickDeal (ClickDeal clickDeal){
        this.clickDeal = clickDeal;
    }
    /**
     * Implemented by the host to act on row clicks; each method receives the story at the clicked
     * position.
     */
    public interface ClickDeal{
        public void onPlayClickListener(CategoryStoryDTO story);
        public void onPraiseClickListener(CategoryStoryDTO story);
        public void onCollectClickListener(CategoryStoryDTO story);
        public void onDowloadClickListener(CategoryStoryDTO story);
        public void showBigPhotoClickListener(CategoryStoryDTO story);
    }
}
