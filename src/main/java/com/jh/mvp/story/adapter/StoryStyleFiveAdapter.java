/*
 * Binds a list of story DTOs to list rows and adds one extra row for the carousel when both the
 * carousel data and the story list are non-empty. For each row, getMainView fills a cached view
 * holder with text, a circular thumbnail, and buttons for like, favorite and download. Those
 * buttons are enabled or disabled from several checks: the category's auth and encryption status,
 * the story's own praised, collected and downloading flags, and the PayManager purchase and
 * permission checks, applied in that order. onClick reads the row position stored in each view's
 * tag and passes the chosen story to the ClickDeal callback, if one was set. Whole-row clicks are
 * gated by auth, login and decryption first.
 */
package com.jh.mvp.story.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.R;
import com.jh.mvp.category.util.CategoryAuthManage;
import com.jh.mvp.category.view.CategoryEncryptedDialog;
import com.jh.mvp.category.view.CategoryEncryptedDialog.CategoryEncryptedStatus;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.ThemeUtil;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.mystory.db.DownloadDataObserver;
import com.jh.mvp.pay.control.PayManager;
import com.jh.mvp.story.entity.CategoryStoryDTO;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.mvp.video.widget.MyImageView;
import com.jh.mvp.view.carousel.CarouselBaseAdapter;
import com.jh.mvp.view.carousel.CarouselData;

import java.util.List;

public class StoryStyleFiveAdapter extends CarouselBaseAdapter implements View.OnClickListener {

    /**
     * Width and height in pixels requested for video and text thumbnails. Audio thumbnails are
     * requested without a size.
     */
    private final static int ICON_SIZE = 160;

    private Context mContext;
    /**
     * Carousel data. It is also passed to the superclass and is used here only to decide whether
     * the carousel row exists.
     */
    private List<CarouselData> mTurns;
    /**
     * Stories shown as rows. getCount and getMainView dereference it without a null check, so it
     * must be non-null.
     */
    private List<CategoryStoryDTO> mStory;
    /**
     * Receiver for row clicks. It may stay null, and every dispatch checks for that.
     */
    private ClickDeal clickDeal;
    /**
     * Asked during binding whether a story id is currently downloading, to decide the download
     * button state.
     */
    private DownloadDataObserver downLoadData;

    private LayoutInflater inflater;

    /**
     * When true, rows show the publish time. The flag is read on each bind, so a change only
     * reaches rows that are bound afterwards.
     */
    private boolean isNewest = false;  //是否是最新更新列表

    public StoryStyleFiveAdapter(Context context, List<CategoryStoryDTO> story, List<CarouselData> turns, DownloadDataObserver downLoadData) {
        super(turns, context);
        this.mContext = context;
        this.mTurns = turns;
        this.mStory = story;
        this.downLoadData = downLoadData;
        inflater = LayoutInflater.from(mContext);
    }

    public void setIsNewest(boolean isNewest) {
        this.isNewest = isNewest;
    }

    /**
     * The carousel row is shown only when both lists are non-null and non-empty. An empty story
     * list therefore hides the carousel even if carousel data exists.
     */
    @Override
    public boolean showTurnADs() {
        return mTurns != null && mTurns.size() > 0 && mStory != null && mStory.size() > 0;
    }

    /**
     * Counts one row per story, plus one for the carousel when showTurnADs is true. For example, 5
     * stories with carousel data give 6 rows, and 5 stories without it give 5.
     */
    @Override
    public int getCount() {
        int count = mStory.size();
        return showTurnADs() ? count + 1 : count;
    }

    /**
     * Always returns null, so callers cannot get the story through getItem. onClick looks it up in
     * mStory by the tagged position instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds or reuses the row for the story at this position, which is used directly as an index
     * into mStory.
     */
    @Override
    protected View getMainView(int position, View convertView) {
        View currentView = convertView;
        StoryViewHolder holder;
        // New rows are inflated with no parent, and the holder is kept in the view's tag so that
        // reused rows skip the findViewById lookups.
        if (currentView == null) {
            currentView = inflater.inflate(R.layout.storystylefiveitemlayout, null);
            holder = StoryViewHolder.findAndCacheViews(currentView);
            currentView.setTag(holder);
        } else {
            holder = (StoryViewHolder) currentView.getTag();
        }
        // A reused view whose tag holds no holder is discarded, and a fresh row is inflated in its
        // place.
        if (holder == null) {
            currentView = inflater.inflate(R.layout.storystylefiveitemlayout, null);
            holder = StoryViewHolder.findAndCacheViews(currentView);
            currentView.setTag(holder);
        }

        CategoryStoryDTO story = mStory.get(position);
        // Hides the action and count views for media types 0, 1 and 2. Any other type keeps
        // whatever visibility the reused row already had.
        switchView(holder, story.getMediaType());

        holder.titleView.setText(story.getName());
        // A null or empty nickname hides the author line. Otherwise the nickname is shown with
        // surrounding whitespace trimmed.
        if (TextUtils.isEmpty(story.getCreatorNickName())) {
            holder.authorView.setVisibility(View.GONE);
        } else {
            holder.authorView.setText(story.getCreatorNickName().trim());
            holder.authorView.setVisibility(View.VISIBLE);
        }
        if (isNewest) {
            holder.timeView.setVisibility(View.VISIBLE);
            holder.timeView.setText(story.getPublishTimeStr());
        } else {
            holder.timeView.setVisibility(View.GONE);
        }

        // Only audio and video rows get a download listener and a position tag on the download
        // view during this bind.
        if (story.getMediaType() == StoryUtil.MediaType.audio.value() || story.getMediaType() == StoryUtil.MediaType.video.value()) {
            holder.downloadView.setTag(R.id.tag_position, position);
            holder.downloadView.setOnClickListener(this);
            holder.downloadView.setText(story.getDowloadStr());
        }
        holder.likedView.setText(story.getLikeStr());
        holder.favoriteView.setText(story.getCollectStr());
        holder.pictureView.setMediatType(story.getMediaType());

        // All three media types load a circular thumbnail of the cover URL and show the same
        // play-count string. Only the count view differs: listening, videoing or reading.
        String url = story.getCoverUrl();
        if (story.getMediaType() == StoryUtil.MediaType.audio.value()) {
            String photoUri = UrlHelpers.getThumbImageUrl(url,FileServicerType.mvpPic);
            PhotoManager.getInstance().loadPhoto(holder.pictureView, photoUri,
                    PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.circle);
            holder.listeningView.setText(story.getListenStr());
        } else if (story.getMediaType() == StoryUtil.MediaType.video.value()) {
            String photoUri = UrlHelpers.getThumbImageUrl(url,ICON_SIZE,ICON_SIZE,FileServicerType.mvpPic);
            PhotoManager.getInstance().loadPhoto(holder.pictureView, photoUri,
                    PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.circle);
            holder.videoingView.setText(story.getListenStr());
        } else if (story.getMediaType() == StoryUtil.MediaType.text.value()) {
            String photoUri = UrlHelpers.getThumbImageUrl(url,ICON_SIZE,ICON_SIZE,FileServicerType.mvpPic);
            PhotoManager.getInstance().loadPhoto(holder.pictureView, photoUri,
                    PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.circle);
            holder.readingView.setText(story.getListenStr());
        }

        // Each clickable view carries its row position under tag_position. onClick unboxes this
        // tag, so every view wired to this listener must have it set.
        holder.likedView.setTag(R.id.tag_position, position);
        holder.favoriteView.setTag(R.id.tag_position, position);
        holder.layout.setTag(R.id.tag_position, position);

        holder.likedView.setOnClickListener(this);
        holder.favoriteView.setOnClickListener(this);
        holder.layout.setOnClickListener(this);

        // Both checks are keyed by category id and are reused below, for the button states and for
        // the lock icon.
        boolean isAuthStatus = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(story.getCategoryId());   //先判断是否认证
        CategoryEncryptedStatus encStatusRight = CategoryEncryptedDialog.getInstance(mContext).getCategoryEncryptedStatus(story.getCategoryId());  //判断是否加密

        // A locked category, or one that needs auth, disables like, favorite and download
        // together, whatever the story's own flags say.
        if (encStatusRight == CategoryEncryptedStatus.lock  || isAuthStatus) {
        	holder.likedView
    	    .setCompoundDrawablesWithIntrinsicBounds(
    		    R.drawable.icon_liked_disable, 0, 0, 0);
    	    holder.likedView.setEnabled(false);
    	    holder.favoriteView
    	    .setCompoundDrawablesWithIntrinsicBounds(
    		    R.drawable.icon_favorite_disable, 0, 0, 0);
    	    holder.favoriteView.setEnabled(false);
    	    holder.downloadView
    	    .setCompoundDrawablesWithIntrinsicBounds(
    		    R.drawable.icon_download_disable, 0, 0, 0);
    	    holder.downloadView.setEnabled(false);

        } else {
        	// A story the user has already liked shows the disabled icon and cannot be liked
        	// again. Otherwise the themed enabled icon is looked up by name.
        	if(story.isHasPraised()){
    	        holder.likedView
    		.setCompoundDrawablesWithIntrinsicBounds(
    		        R.drawable.icon_liked_disable, 0, 0, 0);
    	        holder.likedView.setEnabled(false);
    	    }else{
    	        holder.likedView
    		.setCompoundDrawablesWithIntrinsicBounds(
    		        ThemeUtil.getInstance().getDrawableResId(mContext,
    		                "icon_like"),
    		        0, 0, 0);
    	        holder.likedView.setEnabled(true);
    	    }
    	    // The same rule as for like: a story already collected keeps favorite disabled.
    	    if(story.isHasCollected()){
    	        holder.favoriteView
    		.setCompoundDrawablesWithIntrinsicBounds(
    		        R.drawable.icon_favorite_disable, 0, 0, 0);
    	        holder.favoriteView.setEnabled(false);
    	    }else{
    	        holder.favoriteView
    		.setCompoundDrawablesWithIntrinsicBounds(
    		        ThemeUtil
    		                .getInstance()
    		                .getDrawableResId(mContext,
    		                        "icon_favorite_enable"), 0, 0,
    		        0);
    	        holder.favoriteView.setEnabled(true);
    	    }
            
            // The download state is only recomputed here for audio or video stories with a
            // non-empty media URL. Other rows keep the download state set earlier in this bind or
            // left from reuse.
            if (story.getMediaType() == StoryUtil.MediaType.audio.value() || story.getMediaType() == StoryUtil.MediaType.video.value()) {
                if (story != null && !TextUtils.isEmpty(story.getMediaUrl())) {
                    // A story that is already downloading gets a disabled download button, so it
                    // cannot be queued twice.
                    boolean isDownLoading = downLoadData.isDownLoad(story.getId());
                    if (isDownLoading) {
                        holder.downloadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_download_disable, 0, 0, 0);
                        holder.downloadView.setEnabled(false);
                    } else {
                        holder.downloadView.setCompoundDrawablesWithIntrinsicBounds(ThemeUtil.getInstance().getDrawableResId(mContext, "icon_download_enable"), 0, 0, 0);
                        holder.downloadView.setEnabled(true);
                    }
                }
            }
        }

        // lock shows the icon enabled and open shows it disabled. Any other status shows it only
        // when the category needs auth, and then enabled.
        if (encStatusRight == CategoryEncryptedStatus.lock) {
            holder.lock_unlock_status.setVisibility(View.VISIBLE);
            holder.lock_unlock_status.setEnabled(true);
        } else if (encStatusRight == CategoryEncryptedStatus.open) {
            holder.lock_unlock_status.setVisibility(View.VISIBLE);
            holder.lock_unlock_status.setEnabled(false);
        } else {
            holder.lock_unlock_status.setVisibility(View.GONE);

            if (isAuthStatus) {
                holder.lock_unlock_status.setVisibility(View.VISIBLE);
                holder.lock_unlock_status.setEnabled(true);
            }else{
                holder.lock_unlock_status.setVisibility(View.GONE);
            }
        }

        //收费标识
        String storyBuyInfo = PayManager.getInstance().getStoryBuyInfo(story.getCategoryId(), story.getId());   //-1 未购买，-2 已购买
        // A null or empty buy string hides the price area as INVISIBLE, so it still keeps its
        // space in the layout. Any other string that is not one of the two codes is shown as price
        // text.
        if (!TextUtils.isEmpty(storyBuyInfo)) {
            holder.buyLayout.setVisibility(View.VISIBLE);
            // The two status codes swap the price text for a lock or unlock image.
            if(storyBuyInfo.equals("-1")){
            	holder.tvPrice.setVisibility(View.GONE);
            	holder.tvPriceImg.setVisibility(View.VISIBLE);
            	holder.tvPriceImg.setImageResource(R.drawable.lock_category);
            }else if(storyBuyInfo.equals("-2")){
            	holder.tvPrice.setVisibility(View.GONE);
            	holder.tvPriceImg.setVisibility(View.VISIBLE);
            	holder.tvPriceImg.setImageResource(R.drawable.unlock_category);
            }else{
            	holder.tvPrice.setVisibility(View.VISIBLE);
            	holder.tvPriceImg.setVisibility(View.GONE);
            holder.tvPrice.setText(storyBuyInfo);
            }
        } else {
            holder.buyLayout.setVisibility(View.INVISIBLE);
        }

        /*不能操作改为不可点击*/
        boolean hasOperateAuthor = PayManager.getInstance().hasOperateAuthor(story.getCategoryId(), story.getId());
        // This runs last so that it overrides every earlier enable decision. Without operate
        // permission, like, download and favorite are all disabled, even when the checks above
        // enabled them.
        if (!hasOperateAuthor) {
            holder.likedView.setEnabled(false);
            holder.likedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked_disable, 0, 0, 0);
            holder.downloadView.setEnabled(false);
            holder.downloadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_download_disable, 0, 0, 0);
            holder.favoriteView.setEnabled(false);
            holder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_disable, 0, 0, 0);

        }
        return currentView;
    }

    /**
     * Holds the child views of one row so that rebinding does not search the view tree again. One
     * instance is stored in each row's tag.
     */
    private static class StoryViewHolder {
        private MyImageView pictureView;
        private TextView titleView;
        private TextView timeView;
        private TextView authorView;
        private TextView likedView;
        private TextView favoriteView;
        private TextView downloadView;
        private TextView listeningView;
        private TextView videoingView;
        private TextView readingView;
        private LinearLayout layout;
        private ImageView lock_unlock_status;
        private TextView tvPrice;
        private LinearLayout buyLayout;
        private ImageView tvPriceImg;

        /**
         * Looks up every child by id in the row layout. The casts assume the layout's view types
         * match, and ids missing from the layout leave null fields.
         */
        public static StoryViewHolder findAndCacheViews(View view) {
            StoryViewHolder holder = new StoryViewHolder();
            holder.pictureView = (MyImageView) view.findViewById(R.id.ssfil_imageview);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.timeView = (TextView) view.findViewById(R.id.time);
            holder.authorView = (TextView) view.findViewById(R.id.author);
            holder.likedView = (TextView) view.findViewById(R.id.liked);
            holder.favoriteView = (TextView) view.findViewById(R.id.favorite);
            holder.downloadView = (TextView) view.findViewById(R.id.download);
            holder.listeningView = (TextView) view.findViewById(R.id.listening);
            holder.videoingView = (TextView) view.findViewById(R.id.videoing);
            holder.readingView = (TextView) view.findViewById(R.id.reading);
            holder.layout = (LinearLayout) view.findViewById(R.id.ssfil_layout);
            holder.lock_unlock_status = (ImageView) view.findViewById(R.id.lock_unlock_status);
            holder.tvPrice = (TextView) view.findViewById(R.id.tv_price);
            holder.buyLayout = (LinearLayout) view.findViewById(R.id.ll_buy);

            holder.tvPriceImg=(ImageView) view.findViewById(R.id.tv_price_img);

            return holder;
        }
    }

    /**
     * The three handled media types all hide the same six views. Values other than 0, 1 and 2 fall
     * through unchanged.
     */
    private void switchView(StoryViewHolder holder, int mediaType) {
        switch (mediaType) {
            case 0:
                holder.downloadView.setVisibility(View.GONE);
                holder.favoriteView.setVisibility(View.GONE);
                holder.likedView.setVisibility(View.GONE);
                holder.listeningView.setVisibility(View.GONE);
                holder.videoingView.setVisibility(View.GONE);
                holder.readingView.setVisibility(View.GONE);
                break;
            case 1:
                holder.videoingView.setVisibility(View.GONE);
                holder.listeningView.setVisibility(View.GONE);
                holder.downloadView.setVisibility(View.GONE);
                holder.favoriteView.setVisibility(View.GONE);
                holder.likedView.setVisibility(View.GONE);
                holder.readingView.setVisibility(View.GONE);
                break;
            case 2:
                holder.videoingView.setVisibility(View.GONE);
                holder.listeningView.setVisibility(View.GONE);
                holder.downloadView.setVisibility(View.GONE);
                holder.favoriteView.setVisibility(View.GONE);
                holder.likedView.setVisibility(View.GONE);
                holder.readingView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Resolves the story from the clicked view's position tag, then branches on the view id. Each
     * branch forwards the story to clickDeal only when a ClickDeal is set.
     */
    @Override
    public void onClick(View view) {
        // A view without this tag would throw on unboxing, so only tagged views are wired to this
        // listener.
        int position = (Integer) view.getTag(R.id.tag_position);
        // The story is declared final so that the anonymous decryption callback below can capture
        // it.
        final CategoryStoryDTO story = mStory.get(position);
        if (view.getId() == R.id.start_play) {
            if (clickDeal != null) clickDeal.onPlayClickListener(story);
        } else if (view.getId() == R.id.liked) {
            if (clickDeal != null) clickDeal.onPraiseClickListener(story);
        } else if (view.getId() == R.id.favorite) {
            if (clickDeal != null) clickDeal.onCollectClickListener(story);
        } else if (view.getId() == R.id.download) {
            if (clickDeal != null) clickDeal.onDowloadClickListener(story);
        } else if (view.getId() == R.id.picture) {
            if (clickDeal != null) clickDeal.showBigPhotoClickListener(story);
        } else if (view.getId() == R.id.ssfil_layout) {

            // The auth status is checked again at click time rather than taken from the bind. A
            // category that needs auth never reaches itemClick.
            boolean isAuthStatus = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(story.getCategoryId());   //先判断是否认证
            if(isAuthStatus){
                // A logged-in user is only told they have no access, while a guest is sent to the
                // login screen.
                if (ILoginService.getIntance().isUserLogin()) {
                    Toast.makeText(mContext, R.string.no_authority_look, Toast.LENGTH_SHORT).show();
                } else {
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                }
            }else {
                // For categories that do not need auth, the decryption flow decides whether the
                // row opens. itemClick is called only from onOk.
                CategoryEncryptedDialog.getInstance(mContext).categoryDecryption(mContext, story.getCategoryId(), new CategoryEncryptedDialog.DecryptionCallBack() {
                    @Override
                    public void onOk() {
                        if (clickDeal != null) {
                            clickDeal.itemClick(story);
                        }

                    }

                    // A failed decryption is ignored here, so the row simply does not open.
                    @Override
                    public void onError() {

                    }
                });
            }
        }
    }

    /**
     * May be called at any time, and onClick reads the current value on each click. Passing null
     * stops click dispatch.
     */
    public void setClickDeal(ClickDeal clickDeal) {
        this.clickDeal = clickDeal;
    }

    /**
     * Callbacks that receive the story tied to a clicked row. itemClick is called only after the
     * auth and decryption checks pass.
     */
    public interface ClickDeal {
        void itemClick(CategoryStoryDTO story);

        void onPlayClickListener(CategoryStoryDTO story);

        void onPraiseClickListener(CategoryStoryDTO story);

        void onCollectClickListener(CategoryStoryDTO story);

        void onDowloadClickListener(CategoryStoryDTO story);

        void showBigPhotoClickListener(CategoryStoryDTO story);
    }

}
