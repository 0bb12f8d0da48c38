/*
 * Builds the rows of a category screen: an optional carousel row, one row holding a grid of
 * subcategory cards, and rows of recommended stories shown two per row. getCount sizes the list
 * from the carousel, category and recommendation lists, and getMainView sends each position it
 * receives either to the single cached category grid or to a recycled two-cell recommendation row.
 * getColorNames turns the category list into card data, and a card tap opens either a subcategory
 * screen or a story list. A tap on a recommendation cell runs onClick, which checks authority,
 * then decryption, then payment, before opening the matching player or viewer.
 */
package com.jh.mvp.category.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.R;
import com.jh.mvp.category.activity.SecondCategoryActivity;
import com.jh.mvp.category.entity.MediaCategoryDTO;
import com.jh.mvp.category.util.CategoryAuthManage;
import com.jh.mvp.category.view.CategoryEncryptedDialog;
import com.jh.mvp.common.entity.RecommendStoryDTO;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.pay.control.PayManager;
import com.jh.mvp.play.activity.AudioPlayActivity;
import com.jh.mvp.play.activity.ImageTextShowActivity;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.play.util.PlayListUtil;
import com.jh.mvp.story.activity.CategoryStoryActivity;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.mvp.video.VideoActivity;
import com.jh.mvp.video.widget.MyImageView;
import com.jh.mvp.view.carousel.CarouselBaseAdapter;
import com.jh.mvp.view.carousel.CarouselData;
import com.jh.mvp.view.colorcard.ColorCardData;
import com.jh.mvp.view.colorcard.ColorCardView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类样式二适配器
 */
public class CategoryStyleTwoAdapter extends CarouselBaseAdapter implements View.OnClickListener {
    /**
     * Kept as an Activity because screens are started from it and it is handed to the dialog, auth
     * and pay managers.
     */
    private Activity mContext;
    private LayoutInflater inflater;
    /**
     * Subcategories; the card at grid position i stands for the entry at index i here, since
     * getColorNames adds cards in list order.
     */
    private List<MediaCategoryDTO> mCategorys;
    /**
     * Recommended stories; row r shows entry 2r in its left cell and entry 2r+1 in its right cell.
     */
    private List<RecommendStoryDTO> mRemmends;
    /**
     * The category grid row, inflated once and then returned for every request regardless of
     * convertView, so scrolling never rebuilds the grid.
     */
    private View categoryView;
    /**
     * Width and height passed when requesting cover thumbnails, so covers are fetched as square
     * images.
     */
    private static final int ICON_SIZE = 160;
    /**
     * Carousel items, kept so refreshCarouselDatas can hand the same list to the base class again.
     */
    private List<CarouselData> mTurns;
    /**
     * Grid inside categoryView; it stays null until getCategorysView first runs, which
     * refreshCategorys checks for.
     */
    private ColorCardView cardView;
    /**
     * Parent category id, passed on to CategoryStoryActivity when a card without children is
     * tapped.
     */
    private String categoryId;

    /**
     * All lists are stored as given, without copying, so later changes the caller makes to them
     * show up on the next refresh.
     */
    public CategoryStyleTwoAdapter(List<CarouselData> mTurns, List<MediaCategoryDTO> mainList, List<RecommendStoryDTO> mRemmends,
                                   Activity mContext, String categoryId) {
        super(mTurns, mContext);
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        mCategorys = mainList;
        this.mRemmends = mRemmends;
        this.mTurns = mTurns;
        this.categoryId = categoryId;
        // Runs after mCategorys is assigned, because it reads that list to fill the card data that
        // the grid uses when first built.
        getColorNames();
    }



    /**
     * The carousel row appears only when there are carousel items and also at least one category;
     * with no categories the carousel is hidden even if it has items.
     */
    @Override
    protected boolean showTurnADs(){
        return mTurns != null && mTurns.size() > 0 && mCategorys != null && mCategorys.size() > 0 ;
    }

    @Override
    public int getCount() {
        // Example: carousel shown, 4 categories and 5 recommendations give 1 + 1 + 3 = 5 rows.
        int count = 0;
        if (showTurnADs()) {// 轮播图
            count += 1;
        }
        if (mCategorys.size() > 0) {// 分类列表
            count += 1;
        }
        if (mRemmends.size() > 0) {// 推荐
            // An odd count needs one extra row for the last story: 5 stories need 5 / 2 + 1 = 3
            // rows, 4 stories need 2.
            if (mRemmends.size() % 2 == 1) {
                count = count + 1 + mRemmends.size() / 2;
            } else {
                count = count + mRemmends.size() / 2;
            }
        } else if(mCategorys.size() > 0){ // 没有推荐时显示空推荐项
            count += 2;
        }
        return count;
    }

    @Override
    public View getMainView(int position, View convertView) {
        // When categories exist, position 0 is the grid and recommendation rows follow it shifted
        // by one; without categories every position is a recommendation row.
        if (mCategorys.size() > 0) {
            if (position == 0) {
                convertView = getCategorysView(convertView);
            } else {
                convertView = getRecommendsView(position - 1, convertView);
            }
        } else {
            convertView = getRecommendsView(position, convertView);
        }
        return convertView;
    }

    private View getCategorysView(View convertView) {
        // The card view is wired only on first inflation; later calls just recompute the row
        // height.
        if (categoryView == null) {
            categoryView = inflater.inflate(R.layout.categorystyletwoitemcategorylayout, null);
            cardView = (ColorCardView) categoryView.findViewById(R.id.cstc_colorcardview);
            cardView.setHasExpandFunction(true);
            cardView.setItemClickListener(itemClickListener);
            cardView.setData(colorDatas);
        }
        // The count comes from the grid's own adapter, so it reflects what the grid currently
        // shows; 0 gives a height of 0 and no padding.
        int number = 0;
        if (cardView.getAdapter() != null) {
            number = cardView.getAdapter().getCount();
        }
        int height = (int) mContext.getResources().getDimension(R.dimen.colorcarditemheight);// 列表的item的高度
        // Three cards per grid line, rounded up: 7 cards give 7 / 3 = 2 with a remainder, so 3
        // lines of item height, then padding is added.
        if (number % 3 == 0) {
            height = height * (number / 3);
        } else {
            height = height * ((number / 3) + 1);
        }
        if (height > 0) {
            height += (int) mContext.getResources().getDimension(R.dimen.padding_large);
        }
        // An explicit height is set because the grid sits inside a list row, where its own height
        // would not be measured from its contents.
        android.widget.AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        categoryView.setLayoutParams(lp);
        return categoryView;
    }

    private View getRecommendsView(int position, View convertView) {
        RecommendViewHolder holder = null;
        // Holders are stored under the view_story key so they can be looked up again when the row
        // view is recycled.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.categorystyletworecomitemlayout, null);
            holder = RecommendViewHolder.findAndCacheViews(convertView);
            convertView.setTag(R.id.view_story, holder);
        } else {
            holder = (RecommendViewHolder) convertView.getTag(R.id.view_story);
        }

        // A recycled view from another row type, such as the category grid, has no holder under
        // that key, so a fresh recommendation row is inflated instead.
        if (null == holder) {
            convertView = inflater.inflate(R.layout.categorystyletworecomitemlayout, null);
            holder = RecommendViewHolder.findAndCacheViews(convertView);
            convertView.setTag(R.id.view_story, holder);
        }

        // Only the first recommendation row shows the section header view.
        if (position == 0) {
            holder.viewDes.setVisibility(View.VISIBLE);
        } else {
            holder.viewDes.setVisibility(View.GONE);
        }
        // Placeholder rows: both cells show an empty image with no type badge or title, and clicks
        // are cleared so tapping does nothing.
        if (mRemmends.size() == 0) {
            holder.cstgTypeLeft.setVisibility(View.GONE);
            holder.desLeft.setVisibility(View.GONE);
            holder.imageViewLeft.setMediatType(StoryUtil.MediaType.text.value());
            holder.imageViewLeft.setImageResource(R.drawable.recommendempty);
            holder.layoutLeft.setOnClickListener(null);
            holder.cstgTypeRight.setVisibility(View.GONE);
            holder.desRight.setVisibility(View.GONE);
            holder.imageViewRight.setMediatType(StoryUtil.MediaType.text.value());
            holder.imageViewRight.setImageResource(R.drawable.recommendempty);
            holder.layoutRight.setOnClickListener(null);
        } else {
                // The left cell always exists here because getCount only counts rows that have at
                // least one story.
                RecommendStoryDTO recommendLeft = mRemmends.get(position * 2);
                // The tag is the index into mRemmends that onClick reads back.
                holder.layoutLeft.setTag(position * 2);
                holder.layoutLeft.setOnClickListener(this);
                // Lock icon rule: lock shows it enabled, open shows it disabled, and any other
                // status shows it enabled only when the auth manager reports a restriction for the
                // category, otherwise hides it.
                CategoryEncryptedDialog.CategoryEncryptedStatus encStatusLeft = CategoryEncryptedDialog.getInstance(mContext).getCategoryEncryptedStatus(recommendLeft.getCategoryId());
                if (encStatusLeft == CategoryEncryptedDialog.CategoryEncryptedStatus.lock) {
                    holder.lockLeft.setVisibility(View.VISIBLE);
                    holder.lockLeft.setEnabled(true);
                } else if (encStatusLeft == CategoryEncryptedDialog.CategoryEncryptedStatus.open) {
                    holder.lockLeft.setVisibility(View.VISIBLE);
                    holder.lockLeft.setEnabled(false);
                } else {
                    holder.lockLeft.setVisibility(View.GONE);
                    boolean isAuthStatus = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(recommendLeft.getCategoryId());
                    if (isAuthStatus) {
                        holder.lockLeft.setVisibility(View.VISIBLE);
                        holder.lockLeft.setEnabled(true);
                    } else {
                        holder.lockLeft.setVisibility(View.GONE);
                    }
                }
                // Text stories show the type badge only when their category has an encryption
                // status other than none, and in that case hide the listen count and image; audio
                // and video always show badge, count and image.
                if (recommendLeft.getMediaType() == StoryUtil.MediaType.text.value()) {
                    if (encStatusLeft == CategoryEncryptedDialog.CategoryEncryptedStatus.none) {
                        holder.cstgTypeLeft.setVisibility(View.GONE);
                    } else {
                        holder.cstgTypeLeft.setVisibility(View.VISIBLE);
                        holder.listingNumLeft.setVisibility(View.GONE);
                        holder.imageViewLeft.setVisibility(View.GONE);
                    }
                } else {
                    holder.cstgTypeLeft.setVisibility(View.VISIBLE);
                    holder.listingNumLeft.setVisibility(View.VISIBLE);
                    holder.imageViewLeft.setVisibility(View.VISIBLE);
                    // Any non-text type other than audio gets the video icon.
                    if (recommendLeft.getMediaType() == StoryUtil.MediaType.audio.value()) {
                        holder.cstgTypeIconLeft.setImageResource(R.drawable.categorystoryaudio);
                    } else {
                        holder.cstgTypeIconLeft.setImageResource(R.drawable.categorystoryvideo);
                    }
                }
                holder.listingNumLeft.setText(recommendLeft.getListenStr());
                holder.imageViewLeft.setMediatType(recommendLeft.getMediaType());
                holder.desLeft.setVisibility(View.VISIBLE);
                holder.desLeft.setText(recommendLeft.getName());
                // 加载图片
                String photoUri = UrlHelpers.getThumbImageUrl(recommendLeft.getCoverUrl(), ICON_SIZE, ICON_SIZE,
                        FileServicerType.mvpPic);
                PhotoManager.getInstance().loadPhoto(holder.imageViewLeft, photoUri, PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.quadrate);
                // The left story is the last one when the count is odd: with 5 stories, row 2 has
                // left index 4 == 5 - 1, so the right cell is made INVISIBLE, which keeps its
                // space and the left cell's width.
                if (position * 2 == mRemmends.size() - 1) {
                    holder.layoutRight.setVisibility(View.INVISIBLE);
                } else {
                    holder.layoutRight.setVisibility(View.VISIBLE);
                    // The right cell is reset to VISIBLE because a recycled row may have hidden it
                    // for an odd last row.
                    holder.layoutRight.setTag(position * 2 + 1);
                    holder.layoutRight.setOnClickListener(this);
                    RecommendStoryDTO recommendRight = mRemmends.get(position * 2 + 1);
                    // Same lock, badge and cover rules as the left cell, applied to entry 2r+1.
                    CategoryEncryptedDialog.CategoryEncryptedStatus encStatusRight = CategoryEncryptedDialog.getInstance(mContext).getCategoryEncryptedStatus(recommendRight.getCategoryId());
                    if (encStatusRight == CategoryEncryptedDialog.CategoryEncryptedStatus.lock) {
                        holder.lockRight.setVisibility(View.VISIBLE);
                        holder.lockRight.setEnabled(true);
                    } else if (encStatusRight == CategoryEncryptedDialog.CategoryEncryptedStatus.open) {
                        holder.lockRight.setVisibility(View.VISIBLE);
                        holder.lockRight.setEnabled(false);
                    } else {
                        holder.lockRight.setVisibility(View.GONE);
                        boolean isAuthStatus = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(recommendRight.getCategoryId());
                        if (isAuthStatus) {
                            holder.lockRight.setVisibility(View.VISIBLE);
                            holder.lockRight.setEnabled(true);
                        } else {
                            holder.lockRight.setVisibility(View.GONE);
                        }
                    }
                    if (recommendRight.getMediaType() == StoryUtil.MediaType.text.value()) {
                        if (encStatusRight == CategoryEncryptedDialog.CategoryEncryptedStatus.none) {
                            holder.cstgTypeRight.setVisibility(View.GONE);
                        } else {
                            holder.cstgTypeRight.setVisibility(View.VISIBLE);
                            holder.listingNumRight.setVisibility(View.GONE);
                            holder.imageViewRight.setVisibility(View.GONE);
                        }
                    } else {
                        holder.cstgTypeRight.setVisibility(View.VISIBLE);
                        holder.listingNumRight.setVisibility(View.VISIBLE);
                        holder.imageViewRight.setVisibility(View.VISIBLE);
                        if (recommendRight.getMediaType() == StoryUtil.MediaType.audio.value()) {
                            holder.cstgTypeIconRight.setImageResource(R.drawable.categorystoryaudio);
                        } else {
                            holder.cstgTypeIconRight.setImageResource(R.drawable.categorystoryvideo);
                        }
                    }
                    holder.desRight.setVisibility(View.VISIBLE);
                    holder.desRight.setText(recommendRight.getName());
                    holder.listingNumRight.setText(recommendRight.getListenStr());
                    holder.imageViewRight.setMediatType(recommendRight.getMediaType());
                    // 加载图片
                    String photoUri2 = UrlHelpers.getThumbImageUrl(recommendRight.getCoverUrl(), ICON_SIZE, ICON_SIZE,
                            FileServicerType.mvpPic);
                    PhotoManager.getInstance().loadPhoto(holder.imageViewRight, photoUri2, PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.quadrate);
                }
        }
        return convertView;
    }

    /**
     * Hands the stored carousel list to the base class again and redraws, so the carousel shows
     * whatever that list holds now.
     */
    public void refreshCarouselDatas(){
        setCarouselDatas(mTurns);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds card data from mCategorys; if the grid has not been built yet, getCategorysView
     * will pass the fresh data when it is first created.
     */
    public void refreshCategorys(){
        getColorNames();
        if(cardView != null) {
            cardView.setData(colorDatas);
        }
        // Redraw also makes getCategorysView recompute the grid row height for the new card count.
        notifyDataSetChanged();
    }

    /**
     * Caches the views of one two-cell recommendation row so binding does not repeat findViewById.
     */
    private static class RecommendViewHolder {
        private View viewDes;
        private LinearLayout layoutRight;
        private LinearLayout layoutLeft;
        private View viewLeft;
        private View viewRight;
        private MyImageView imageViewLeft;
        private MyImageView imageViewRight;
        private TextView desLeft;
        private TextView desRight;
        private LinearLayout cstgTypeLeft; // 音频/视频/文字类型
        private LinearLayout cstgTypeRight; // 音频/视频/文字类型
        private ImageView cstgTypeIconLeft; // 类型左边的图标
        private ImageView cstgTypeIconRight; // 类型右边的图标
        private TextView listingNumLeft; // 收听（点击）次数
        private TextView listingNumRight;
        private ImageView lockLeft;
        private ImageView lockRight;

        /**
         * Both cells share one inner layout, so the same ids are looked up under the left and
         * right containers to tell them apart.
         */
        private static RecommendViewHolder findAndCacheViews(View view) {
            RecommendViewHolder holder = new RecommendViewHolder();
            holder.viewDes = view.findViewById(R.id.cstwil_des);
            holder.layoutRight = (LinearLayout) view.findViewById(R.id.cstwil_right);
            holder.layoutLeft = (LinearLayout) view.findViewById(R.id.cstwil_left);
            holder.viewLeft = view.findViewById(R.id.cstwil_left_layout);
            holder.viewRight = view.findViewById(R.id.cstwil_right_layout);
            holder.desLeft = (TextView) view.findViewById(R.id.cstwil_left_text);
            holder.desRight = (TextView) view.findViewById(R.id.cstwil_right_text);
            holder.imageViewLeft = (MyImageView) holder.viewLeft.findViewById(R.id.cstg_imageview);
            holder.cstgTypeLeft = (LinearLayout) holder.viewLeft.findViewById(R.id.cstg_storytype);
            holder.cstgTypeIconLeft = (ImageView) holder.viewLeft.findViewById(R.id.cstg_storytype_icon);
            holder.listingNumLeft = (TextView) holder.viewLeft.findViewById(R.id.cstg_storytype_des);
            holder.lockLeft = (ImageView) holder.viewLeft.findViewById(R.id.cstgvi_unlock_status);
            holder.imageViewRight = (MyImageView) holder.viewRight.findViewById(R.id.cstg_imageview);
            holder.cstgTypeRight = (LinearLayout) holder.viewRight.findViewById(R.id.cstg_storytype);
            holder.cstgTypeIconRight = (ImageView) holder.viewRight.findViewById(R.id.cstg_storytype_icon);
            holder.listingNumRight = (TextView) holder.viewRight.findViewById(R.id.cstg_storytype_des);
            holder.lockRight = (ImageView) holder.viewRight.findViewById(R.id.cstgvi_unlock_status);
            return holder;
        }
    }

    /**
     * One list instance is created once, then cleared and refilled on each rebuild.
     */
    private List<ColorCardData> colorDatas;
    private void getColorNames(){
        if(colorDatas == null){
            colorDatas = new ArrayList<ColorCardData>();
        }else{
            colorDatas.clear();
        }
        // An empty or null category list leaves the card data empty.
        if(mCategorys != null && mCategorys.size() > 0){
            for(MediaCategoryDTO dto : mCategorys){
                ColorCardData data = new ColorCardData();
                data.setId(dto.getId());
                data.setName(dto.getName());
                colorDatas.add(data);

            }
        }
    }



    /**
     * Created as a field initializer, so it is set before the constructor body and before the grid
     * is wired with it.
     */
    private ColorCardView.IItemClickListener itemClickListener = new ColorCardView.IItemClickListener() {
        @Override
        public void onItemClickListener(int pos) {
            // The grid position indexes mCategorys directly, which holds because cards are built
            // in the same order.
            MediaCategoryDTO category = (MediaCategoryDTO) mCategorys.get(pos);
            // Categories with children open the next category level; leaf categories open their
            // story list with this screen's category id as parent.
            if (category.isHasChild()) {
                SecondCategoryActivity.startActivity(mContext, category.getId(), category.getName());
            } else {
                CategoryStoryActivity.startActivity(mContext, category.getId(), category.getName(), categoryId);
            }
        }

        // Called by the grid, for example after it expands, so the list redraws and the grid row
        // gets a height for the new card count.
        @Override
        public void refresh() {
            notifyDataSetChanged();
        }


    };

    @Override
    public void onClick(View v) {
        // Cells are only given this listener after their tag is set to an Integer index, so the
        // cast and the lookup match getRecommendsView.
        int pos = (Integer) v.getTag();
        final RecommendStoryDTO dto = mRemmends.get(pos);
        if(dto != null){
            boolean isAuthStatus = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(dto.getCategoryId());
            // A restricted category never plays: a signed-in user gets a no-authority message,
            // anyone else is sent to the login screen.
            if(isAuthStatus){
                if(ILoginService.getIntance().isUserLogin()){
                    Toast.makeText(mContext,R.string.no_authority_look, Toast.LENGTH_SHORT).show();
                }else{
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                }
            }else{
                // Otherwise playback waits on the decryption dialog, which may ask for a password;
                // only onOk continues.
                CategoryEncryptedDialog.getInstance(mContext).categoryDecryption(mContext, dto.getCategoryId(), new CategoryEncryptedDialog.DecryptionCallBack() {

                    @Override
                    public void onOk() {
                        // Payment is checked next, and the story opens only from the sucess
                        // callback.
                        PayManager.getInstance().storyPlayDeal(mContext, dto.getCategoryId(), dto.getName(), dto.getCoverUrl(), dto.getId(),
                                dto.getMediaType(), new PayManager.PayVerify() {

                            @Override
                            public void sucess() {
                                // Media types are matched here as 0 audio, 1 video and 2
                                // image-text; any other value shows a not-supported message.
                                if (dto.getMediaType() == 0) {// 音频
                                    PlayControllerDTO playDto = new PlayControllerDTO();
                                    playDto.setId(dto.getId());
                                    playDto.setMediaFileName(null);// 文件名称为空
                                    playDto.setMediaType(dto.getMediaType());
                                    playDto.setMediaUrl(dto.getMediaUrl());
                                    playDto.setName(dto.getName());
                                    playDto.setCategoryId(dto.getCategoryId());

                                    // 设置播放列表信息
                                    PlayController.getInstance().setPlayListInfo(PlayListUtil.PlayListType.categoryPlaylist, dto.getCategoryId(),
                                            dto.getCategoryName(), StoryUtil.StorySortID.defaultOrder.value());// 分类播放

                                    PlayController.getInstance().play(playDto, false);
                                    // The audio screen opens after play has been started through
                                    // the shared controller.
                                    AudioPlayActivity.startActivity(mContext);
                                } else if (dto.getMediaType() == 1) {// 视频
                                    PlayControllerDTO playDto = new PlayControllerDTO();
                                    playDto.setId(dto.getId());
                                    playDto.setMediaFileName(null);// 文件名称为空
                                    playDto.setMediaType(dto.getMediaType());
                                    playDto.setMediaUrl(dto.getMediaUrl());
                                    playDto.setName(dto.getName());
                                    playDto.setCategoryId(dto.getCategoryId());

                                    PlayController.getInstance().setPlayListInfo(PlayListUtil.PlayListType.categoryPlaylist, dto.getCategoryId(),
                                            dto.getCategoryName(), StoryUtil.StorySortID.defaultOrder.value());// 分类播放

                                    PlayController.getInstance().play(playDto, false);
                                    // Video goes through the same controller and list setup, then
                                    // opens the video screen in combined mode with the same play
                                    // data.
                                    VideoActivity.startActivity(mContext, playDto, VideoActivity.VideoPlayMode.COMBINE);
                                } else if (dto.getMediaType() == 2) {// 图文
                                    // Image-text stories skip the player and open a viewer by
                                    // story id.
                                    ImageTextShowActivity.startImageTextShowActivity(mContext,
                                            dto.getId());
                                } else {
                                    Toast.makeText(mContext, R.string.not_support, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        }
    }
}
