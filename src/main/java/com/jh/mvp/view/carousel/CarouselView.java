/*
 * Shows a paged banner that mixes advertisement items and story items. Each CarouselData becomes
 * one inflated page whose image is loaded at screen size. Clicking a page goes either to the ad
 * manager or through a category authorization or decryption check and a payment check before the
 * audio, video or image-text screen opens. addDatas rebuilds the pages, selects the first one and
 * starts a timer that advances the pager every five seconds; attaching to and detaching from the
 * window restart and stop that timer. Each page change updates the title or ad marker and the
 * indicator dots, and may report an ad view, checked against a static map that the ads-submit
 * callback fills in.
 */
package com.jh.mvp.view.carousel;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.advertisement.manager.AdvertiseOperateManager;
import com.jh.common.hardware.HardwareInfo;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.R;
import com.jh.mvp.category.util.CategoryAuthManage;
import com.jh.mvp.category.view.CategoryEncryptedDialog;
import com.jh.mvp.common.entity.RecommendStoryDTO;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.pay.control.PayManager;
import com.jh.mvp.play.activity.AudioPlayActivity;
import com.jh.mvp.play.activity.ImageTextShowActivity;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.play.util.PlayListUtil;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.mvp.video.VideoActivity;
import com.jinhe.publicAdvertisementInterface.bean.AdsSubmitRequestDTO;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;
import com.jinhe.publicAdvertisementInterface.interfaces.AdsSubmitResultCallBackManager;
import com.jinhe.publicAdvertisementInterface.interfaces.IAdsSubmitCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CarouselView extends RelativeLayout {
    private Context mContext;
    private ImageView adMarker;
    private TextView recommendTitle;
    private CarouselViewPager viewPager;
    // 指示器圆点
    private View indexIconOne, indexIconTwo, indexIconThree, indexIconFour, indexIconFive;

    private CarouselPagerAdapter adapter;
    /**
     * Source items in page order; index i here matches page i in pagers and the integer tag on
     * that page's image.
     */
    private List<CarouselData> mDatas;

    /**
     * Inflated page roots shared with the adapter, which receives this same list in initView, so
     * it is refilled in place and followed by notifyDataSetChanged rather than replaced.
     */
    private List<View> pagers;
    /**
     * Set to the full screen height and width and passed as the requested thumbnail size for every
     * page image.
     */
    private int hotImageHeight;
    private int hotImageWidth;
    private IPagerClick pagerClick;
    private IPagerChange pagerChange;

    // view轮播间隔时间 单位：秒
    private final int carouselRate = 5;

    /**
     * Non-null only while auto-play is scheduled; startViewpagerAutoPlay checks it so repeated
     * starts never stack a second timer.
     */
    private ScheduledFuture<?> scheduleAtFixedRate;
    private ScheduledExecutorService autoPlayExecutor;

    public CarouselView(Context context) {
        super(context);
        initView(context);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        mDatas = new ArrayList<CarouselData>();

        // Two separate HardwareInfo instances are created only to read the screen height and
        // width.
        int sh = new HardwareInfo(mContext).getScreenHeight();
        int sw = new HardwareInfo(mContext).getScreenWidth();
        hotImageHeight = sh;
        hotImageWidth = sw;
        View view = View.inflate(context, R.layout.carouselviewlayout, null);
        viewPager = (CarouselViewPager) view.findViewById(R.id.carousel_viewpager);

        adMarker = (ImageView) view.findViewById(R.id.carousel_ad_icon);
        recommendTitle = (TextView) view.findViewById(R.id.carousel_recommend_title);

        indexIconOne = view.findViewById(R.id.carousel_item_index_one);
        indexIconTwo = view.findViewById(R.id.carousel_item_index_two);
        indexIconThree = view.findViewById(R.id.carousel_item_index_three);
        indexIconFour = view.findViewById(R.id.carousel_item_index_four);
        indexIconFive = view.findViewById(R.id.carousel_item_index_five);

        pagers = new ArrayList<View>();
        adapter = new CarouselPagerAdapter(pagers);
        viewPager.setAdapter(adapter);
        // Selection changes from both swipes and the auto-play timer arrive through this listener.
        viewPager.setOnPageChangeListener(pageChangeListener);

        // Registered once per view construction, so ad submit results seen from then on can mark
        // ads as already reported.
        registerAdsSubmitCallBack();
        // The inflated layout is added as this view's only child; the children found above live
        // inside it.
        addView(view);
    }

    /**
     * Replaces the whole data set rather than appending. The list passed in is copied into mDatas,
     * so later changes to the caller's list do not affect the pages.
     */
    public void addDatas(List<CarouselData> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        initViewPagerData();
    }

    /**
     * Rebuilds every page from mDatas, then resets the dots, selection and title to item 0. An
     * empty list leaves no pages and hides all dots.
     */
    private void initViewPagerData() {
        pagers.clear();

        for (int i = 0; i < mDatas.size(); i++) {
            View relativelayout = View.inflate(mContext, R.layout.carsouselpageritemlayout, null);
            ImageView view = (ImageView) relativelayout.findViewById(R.id.view_photo);
            ImageView lock_unlock_status = (ImageView) relativelayout.findViewById(R.id.lock_unlock_status);
            String photoUri;

            // Ad pages never show the lock icon and carry their AdvertiseResponseDTO as the keyed
            // tag, which the click listener uses to tell ads from stories.
            if (mDatas.get(i).getDataType() == CarouselData.CarouselDataType.advertise) {
                lock_unlock_status.setVisibility(View.GONE);

                String imageUrl = mDatas.get(i).getAdvertiseDto().getImageUrl();
                if (!TextUtils.isEmpty(imageUrl)) {
                    // Keeps only the text after the last "fileURL=". For "a?fileURL=b" the split
                    // yields ["a?", "b"], so "b" is used; a URL without that marker splits into
                    // itself and stays unchanged.
                    String[] url = imageUrl.split("fileURL=");
                    if (url.length > 0) {
                        imageUrl = url[url.length - 1];
                    }
                }
                photoUri = UrlHelpers.getThumbImageUrl(imageUrl, hotImageWidth, hotImageHeight,
                        FileServicerType.pub);
                view.setTag(R.id.tag_turn_oo, mDatas.get(i).getAdvertiseDto());
            } else {
                // 优先取高清大图
                String imageUrl = mDatas.get(i).getStoryDto().getPicTrueUrl();
                if (TextUtils.isEmpty(imageUrl)) {
                    imageUrl = mDatas.get(i).getStoryDto().getCoverUrl();
                }

                photoUri = UrlHelpers.getThumbImageUrl(imageUrl, hotImageWidth, hotImageHeight,
                        FileServicerType.mvpPic);
                view.setTag(R.id.tag_turn_oo, mDatas.get(i).getStoryDto());

                // Lock icon rule: a locked category shows it enabled, an opened category shows it
                // disabled, and any other status falls back to the authorization check below.
                CategoryEncryptedDialog.CategoryEncryptedStatus encStatus = CategoryEncryptedDialog.getInstance(mContext)
                        .getCategoryEncryptedStatus(mDatas.get(i).getStoryDto().getCategoryId());
                if (encStatus == CategoryEncryptedDialog.CategoryEncryptedStatus.lock) {
                    lock_unlock_status.setVisibility(View.VISIBLE);
                    lock_unlock_status.setEnabled(true);
                } else if (encStatus == CategoryEncryptedDialog.CategoryEncryptedStatus.open) {
                    lock_unlock_status.setVisibility(View.VISIBLE);
                    lock_unlock_status.setEnabled(false);
                } else {
                    lock_unlock_status.setVisibility(View.GONE);
                    // With no encryption status, the icon is shown enabled only when the category
                    // requires authorization.
                    boolean isAuthStatus = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(
                            mDatas.get(i).getStoryDto().getCategoryId());
                    if (isAuthStatus) {
                        lock_unlock_status.setVisibility(View.VISIBLE);
                        lock_unlock_status.setEnabled(true);
                    } else {
                        lock_unlock_status.setVisibility(View.GONE);
                    }
                }
            }
            // Besides the keyed DTO tag, the image also carries its page index as the plain tag;
            // pagerItemClickListener casts that tag to Integer for pagerClick.
            view.setTag(Integer.valueOf(i));
            PhotoManager.getInstance().loadPhoto(view, photoUri, PhotoManager.DefaultPhotoType.recommendPhoto,
                    PhotoManager.PhotoShapeType.quadrate);
            // The listener sits on the image view, not on the page root, so only the image area
            // handles taps.
            view.setOnClickListener(pagerItemClickListener);
            pagers.add(relativelayout);
        }

        // Dots and title are set by hand because setCurrentItem(0) may not fire onPageSelected
        // when the pager is already on page 0.
        initIndexIcon(mDatas.size(), 0);
        adapter.notifyDataSetChanged();
        // 默认选中首项
        viewPager.setCurrentItem(0);
        pagerChangeDeal(0);
        // Has no effect if a timer is already running, so calling addDatas again keeps the
        // existing five-second schedule.
        startViewpagerAutoPlay(carouselRate);
    }

    /**
     * Five fixed dots are shown only when there are two or more pages. For 3 pages, dots one to
     * three become visible; for 1 or 0 pages, all stay invisible.
     */
    private void initIndexIcon(int pagerSize, int curPos) {
        indexIconOne.setVisibility(View.INVISIBLE);
        indexIconTwo.setVisibility(View.INVISIBLE);
        indexIconThree.setVisibility(View.INVISIBLE);
        indexIconFour.setVisibility(View.INVISIBLE);
        indexIconFive.setVisibility(View.INVISIBLE);

        if (pagerSize > 1) {
            indexIconOne.setVisibility(View.VISIBLE);
            indexIconTwo.setVisibility(View.VISIBLE);
        }
        if (pagerSize > 2) {
            indexIconThree.setVisibility(View.VISIBLE);
        }
        if (pagerSize > 3) {
            indexIconFour.setVisibility(View.VISIBLE);
        }
        if (pagerSize > 4) {
            indexIconFive.setVisibility(View.VISIBLE);
        }
        changeIndexIconState(curPos);
    }

    /**
     * Resets every dot to normal and then focuses the one for curPos; any index of 5 or more also
     * focuses the fifth dot, so pages past the fifth keep it lit.
     */
    private void changeIndexIconState(int curPos) {
        indexIconOne.setBackgroundResource(R.drawable.vp_index_normal);
        indexIconTwo.setBackgroundResource(R.drawable.vp_index_normal);
        indexIconThree.setBackgroundResource(R.drawable.vp_index_normal);
        indexIconFour.setBackgroundResource(R.drawable.vp_index_normal);
        indexIconFive.setBackgroundResource(R.drawable.vp_index_normal);
        if (curPos == 0) {
            indexIconOne.setBackgroundResource(R.drawable.vp_index_focus);
        } else if (curPos == 1) {
            indexIconTwo.setBackgroundResource(R.drawable.vp_index_focus);
        } else if (curPos == 2) {
            indexIconThree.setBackgroundResource(R.drawable.vp_index_focus);
        } else if (curPos == 3) {
            indexIconFour.setBackgroundResource(R.drawable.vp_index_focus);
        } else if (curPos == 4) {
            indexIconFive.setBackgroundResource(R.drawable.vp_index_focus);
        } else {
            indexIconFive.setBackgroundResource(R.drawable.vp_index_focus);
        }
    }

    public void setPagerChange(IPagerChange pagerChange) {
        this.pagerChange = pagerChange;
    }

    /**
     * IPagerClick is private to this class, so only code inside this class can name the type
     * passed here.
     */
    public void setPagerClick(IPagerClick pagerClick) {
        this.pagerClick = pagerClick;

    }

    /**
     * Handles taps on page images by the type of the keyed tag, then always reports the page index
     * to pagerClick if one is set, whatever the type.
     */
    private OnClickListener pagerItemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag(R.id.tag_turn_oo);
            if (obj != null && obj instanceof RecommendStoryDTO) {
                final RecommendStoryDTO dto = (RecommendStoryDTO) obj;
                boolean isAuthStatus = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(
                        dto.getCategoryId());
                // A category needing authorization is never opened from here: a logged-in user
                // gets a no-authority toast, otherwise the login screen starts.
                if (isAuthStatus) {
                    if (ILoginService.getIntance().isUserLogin()) {
                        Toast.makeText(mContext, R.string.no_authority_look, Toast.LENGTH_SHORT).show();
                    } else {
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    }
                } else {
                    // Without an authorization requirement, the decryption dialog decides; only
                    // onOk leads to showMedios, and onError does nothing.
                    CategoryEncryptedDialog.getInstance(mContext).categoryDecryption(mContext,
                            dto.getCategoryId(), new CategoryEncryptedDialog.DecryptionCallBack() {

                                @Override
                                public void onOk() {
                                    showMedios(dto);
                                }

                                @Override
                                public void onError() {
                                }
                            });
                }

            } else if (obj != null && obj instanceof AdvertiseResponseDTO) {
                AdvertiseResponseDTO advertiseBean = (AdvertiseResponseDTO) obj;
                // Reports the ad click through the advertisement manager with the fixed value 8,
                // which pagerChangeDeal also passes when reporting a view.
                AdvertiseOperateManager.getInstance().clickAdvertise(mContext, advertiseBean, 8);
            }
            if (pagerClick != null) {
                pagerClick.onClickListener((Integer) v.getTag());
            }

        }
    };

    /**
     * Runs the payment check first; the screen that opens depends on the media type only after
     * PayVerify.sucess is called.
     */
    public void showMedios(final RecommendStoryDTO dto) {
        PayManager.getInstance().storyPlayDeal(mContext, dto.getCategoryId(), dto.getName(), dto.getCoverUrl(),
                dto.getId(), dto.getMediaType(), new PayManager.PayVerify() {

                    @Override
                    public void sucess() {
                        // Media type 2 opens image-text, 0 sets a category play list and opens the
                        // audio player, 1 does the same and opens the video player, and any other
                        // value shows a not-supported toast.
                        if (dto.getMediaType() == 2) {
                            ImageTextShowActivity.startImageTextShowActivity(mContext, dto.getId());
                        } else if (dto.getMediaType() == 0) {

                            PlayControllerDTO playDto = new PlayControllerDTO();
                            playDto.setId(dto.getId());
                            playDto.setMediaFileName(null);
                            playDto.setMediaType(dto.getMediaType());
                            playDto.setMediaUrl(dto.getMediaUrl());
                            playDto.setName(dto.getName());
                            playDto.setCategoryId(dto.getCategoryId());

                            // The play list is set before play, so playback continues through the
                            // story's category in default order.
                            PlayController.getInstance().setPlayListInfo(PlayListUtil.PlayListType.categoryPlaylist,
                                    dto.getCategoryId(), dto.getCategoryName(),
                                    StoryUtil.StorySortID.defaultOrder.value());
                            PlayController.getInstance().play(playDto,false);

                            AudioPlayActivity.startActivity(mContext);

                        } else if (dto.getMediaType() == 1) {
                            PlayControllerDTO playDto = new PlayControllerDTO();
                            playDto.setId(dto.getId());
                            playDto.setMediaFileName(null);
                            playDto.setMediaType(dto.getMediaType());
                            playDto.setMediaUrl(dto.getMediaUrl());
                            playDto.setName(dto.getName());
                            playDto.setCategoryId(dto.getCategoryId());

                            PlayController.getInstance().setPlayListInfo(PlayListUtil.PlayListType.categoryPlaylist,
                                    dto.getCategoryId(), dto.getCategoryName(),
                                    StoryUtil.StorySortID.defaultOrder.value());
                            PlayController.getInstance().play(playDto,false);

                            VideoActivity.startActivity(mContext, playDto, VideoActivity.VideoPlayMode.SIMPLE);

                        } else {
                            Toast.makeText(mContext, R.string.not_support, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Title, marker and dots are updated before the external pagerChange listener is told
            // the new position.
            pagerChangeDeal(position);
            if (pagerChange != null) {
                pagerChange.onChangeListener(position);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Out-of-range indexes are ignored, which covers a page change that arrives after mDatas has
     * shrunk.
     */
    private void pagerChangeDeal(int index) {
        if (mDatas.size() > index) {
            CarouselData data = mDatas.get(index);
            if (data.getDataType() == CarouselData.CarouselDataType.advertise) {
                AdvertiseResponseDTO dto = data.getAdvertiseDto();
                recommendTitle.setVisibility(View.GONE);
                adMarker.setVisibility(View.VISIBLE);
                // The map key is the ad id, an underscore, then the last user id; for ad id 7 and
                // user u1 it is "7_u1". A browse is reported unless that key maps to true.
                if (BBStoryMainActivity.advertiseMap != null && dto != null) {
                    Boolean pand = BBStoryMainActivity.advertiseMap.get(dto.getADId() + "_"
                            + ILoginService.getIntance().getLastUserId());
                    if (pand == null || !pand) {
                        AdvertiseOperateManager.getInstance().browseAdvertise(mContext, dto, 8);
                    }

                }
            } else {
                recommendTitle.setText(data.getStoryDto().getName());
                recommendTitle.setVisibility(View.VISIBLE);
                adMarker.setVisibility(View.GONE);
            }
            changeIndexIconState(index);
        }
    }

    public interface IPagerChange {
        void onChangeListener(int position);
    }

    private interface IPagerClick {
        void onClickListener(int position);
    }

    /**
     * The scheduled task runs on a background thread and only posts work to the pager, so the page
     * change itself runs on the UI thread. The first advance comes one full period after starting.
     */
    private void startViewpagerAutoPlay(int seconds) {
        if (scheduleAtFixedRate == null) {
            autoPlayExecutor = Executors.newSingleThreadScheduledExecutor();
            scheduleAtFixedRate = autoPlayExecutor.scheduleAtFixedRate(new Runnable() {

                @Override
                public void run() {
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int pagerSize = pagers.size();
                            if (pagerSize > 0) {
                                int curIndex = viewPager.getCurrentItem();
                                // Wraps to the first page after the last: with 3 pages, index 2
                                // goes to (2 + 1) % 3 = 0.
                                viewPager.setCurrentItem((curIndex + 1) % pagerSize);
                            }
                        }
                    }, 200);
                }
            }, seconds, seconds, TimeUnit.SECONDS);
        }
    }

    /**
     * Cancels the repeating task and clears the handle, so a later startViewpagerAutoPlay can
     * schedule again; the executor that ran the task is shut down.
     */
    public void stopViewpagerAutoPlay() {
        if (scheduleAtFixedRate != null) {
            scheduleAtFixedRate.cancel(true);
            scheduleAtFixedRate = null;
        }
        if (autoPlayExecutor != null) {
            autoPlayExecutor.shutdownNow();
            autoPlayExecutor = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts auto-play after the view is reattached, but only when there is data to rotate.
        if (!mDatas.isEmpty()) {
            startViewpagerAutoPlay(carouselRate);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping before detaching means the timer no longer posts page changes to a pager that
        // is off screen.
        stopViewpagerAutoPlay();
        super.onDetachedFromWindow();
    }

    /**
     * The callback object is passed to the ads manager's setCurrentActivity; only loadAdsSuccessOO
     * does anything.
     */
    private void registerAdsSubmitCallBack() {
        AdsSubmitResultCallBackManager.getInstance().setCurrentActivity(new IAdsSubmitCallBack() {
            @Override
            public void loadAdsSuccess(String adsSubmitRequestDTO) {
            }

            @Override
            public void loadAdsFailed(String errMsg) {
            }

            @Override
            public void loadAdsSuccessOO(AdsSubmitRequestDTO dto) {
                // Marks the submitted ad as reported for the current last user id, using the same
                // key format as pagerChangeDeal, so that ad's later page views are not reported
                // again.
                if (dto != null && BBStoryMainActivity.advertiseMap != null) {
                    String userId = ILoginService.getIntance().getLastUserId();
                    BBStoryMainActivity.advertiseMap.put(dto.getADId() + "_" + userId, true);
                }
            }
        });
    }
}
