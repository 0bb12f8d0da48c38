/*
 * Binds CategoryStoryDTO items into style-1 story rows for a CarouselBaseAdapter that may count
 * one extra carousel slot. Each row shows the title, author, publish time and a cover thumbnail.
 * It also shows a lock icon, whose state comes from the category's encryption status or, failing
 * that, its authorization status, and purchase info from PayManager. The adapter registers no
 * click listeners; it only tags the picture and title with their list positions.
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
import com.jh.mvp.category.util.CategoryAuthManage;
import com.jh.mvp.category.view.CategoryEncryptedDialog;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.pay.control.PayManager;
import com.jh.mvp.story.entity.CategoryStoryDTO;
import com.jh.mvp.video.widget.MyImageView;
import com.jh.mvp.view.carousel.CarouselBaseAdapter;
import com.jh.mvp.view.carousel.CarouselData;

import java.util.List;

/**
 * 内容显示列表 样式1 适配器
 */
public class StoryStyleOneAdapter extends CarouselBaseAdapter {
    private List<CategoryStoryDTO> mStory;
    private LayoutInflater inflater;
    private List<CarouselData> mTurns;
    private static final int ICON_SIZE = 160;
    private Context mContext;

    public StoryStyleOneAdapter(Context context, List<CategoryStoryDTO> story, List<CarouselData> turns) {
        super(turns, context);
        this.mTurns = turns;
        this.mContext = context;
        this.mStory = story;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public boolean showTurnADs() {
        // Both lists must be non-null and non-empty before a carousel slot is counted.
        return mTurns != null && mTurns.size() > 0 && mStory != null && mStory.size() > 0;
    }

    @Override
    public int getCount() {
        // mStory must be non-null. The count is the number of stories plus one when showTurnADs
        // holds; for example, 5 stories and 2 carousel entries give 6.
        int count = mStory.size();
        if (showTurnADs()) {
            count++;
        }
        return count;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    protected View getMainView(int position, View convertView) {
        // The convertView passed in must be one this method built, because its plain tag is cast
        // straight to the holder with no null check.
        StoryViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.storystyleoneitemlayout, null);
            holder = StoryViewHolder.findAndCacheViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (StoryViewHolder) convertView.getTag();
        }
        CategoryStoryDTO story = mStory.get(position);
        holder.titleView.setText(story.getName());
        // An empty or null nickname makes the author INVISIBLE so it keeps its space; otherwise
        // the trimmed name is shown.
        if (TextUtils.isEmpty(story.getCreatorNickName())) {
            holder.authorView.setVisibility(View.INVISIBLE);
        } else {
            holder.authorView.setText(story.getCreatorNickName().trim());
            holder.authorView.setVisibility(View.VISIBLE);
        }
        // The age region is hidden on every row.
        holder.ageRegionView.setVisibility(View.GONE);
        holder.uploadTimeView.setText(story.getPublishTimeStr());
        // The position tags on the picture and title let code holding these views map them back to
        // an index in mStory.
        holder.pictureView.setTag(R.id.tag_position, position);
        holder.pictureView.setMediatType(story.getMediaType());
        String url = story.getCoverUrl();
        // Loads a 160 by 160 cover thumbnail, or sets the default picture when there is no cover
        // URL so that a recycled row's image is not left behind.
        if (!TextUtils.isEmpty(url)) {
            String photoUri = UrlHelpers.getThumbImageUrl(url, ICON_SIZE, ICON_SIZE,
                    FileServicerType.mvpPic);
            PhotoManager.getInstance().loadPhoto(holder.pictureView, photoUri,
                    PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.quadrate);
        } else {
            holder.pictureView.setImageResource(R.drawable.default_picture);
        }
        holder.titleView.setTag(R.id.tag_position, position);
        // A lock status shows the icon enabled and an open status shows it disabled. Any other
        // status falls back to the category's auth status, which shows the icon enabled when
        // authorized and hides it otherwise.
        CategoryEncryptedDialog.CategoryEncryptedStatus encStatusRight = CategoryEncryptedDialog.getInstance(mContext).getCategoryEncryptedStatus(story.getCategoryId());
        if (encStatusRight== CategoryEncryptedDialog.CategoryEncryptedStatus.lock){
            holder.lock_unlock_status.setVisibility(View.VISIBLE);
            holder.lock_unlock_status.setEnabled(true);
        }else if (encStatusRight== CategoryEncryptedDialog.CategoryEncryptedStatus.open){
            holder.lock_unlock_status.setVisibility(View.VISIBLE);
            holder.lock_unlock_status.setEnabled(false);
        }else {
            holder.lock_unlock_status.setVisibility(View.GONE);
            boolean isAuthStatus = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(story.getCategoryId());
            if (isAuthStatus){
                holder.lock_unlock_status.setVisibility(View.VISIBLE);
                holder.lock_unlock_status.setEnabled(true);
            }else{
                holder.lock_unlock_status.setVisibility(View.GONE);
            }
        }

        // Buy info is read as follows: "-1" shows the lock image, "-2" shows the unlock image,
        // other non-empty text is shown as the price, and null or empty leaves the buy area
        // INVISIBLE.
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

        return convertView;
    }

    /**
     * Holds the row's child views, which are found once when the row is inflated.
     */
    private static class StoryViewHolder {
        private TextView titleView;
        private TextView authorView;
        private TextView ageRegionView;
        private TextView uploadTimeView;
        private MyImageView pictureView;
        private ImageView lock_unlock_status;

        private TextView tvPrice;
        private LinearLayout buyLayout;
        private ImageView tvPriceImg;

        public static StoryViewHolder findAndCacheViews(View view) {
            StoryViewHolder holder = new StoryViewHolder();
            holder.pictureView = (MyImageView) view.findViewById(R.id.picture);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.authorView = (TextView) view.findViewById(R.id.author);
            holder.ageRegionView = (TextView) view.findViewById(R.id.age_region);
            holder.uploadTimeView = (TextView) view.findViewById(R.id.upload_time);
            holder.lock_unlock_status = (ImageView) view.findViewById(R.id.lock_unlock_status);
            holder.tvPrice = (TextView) view.findViewById(R.id.tv_price);
            holder.buyLayout = (LinearLayout) view.findViewById(R.id.ll_buy);
            holder.tvPriceImg = (ImageView) view.findViewById(R.id.tv_price_img);
            return holder;
        }
    }
}
