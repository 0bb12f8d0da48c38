/*
 * A list adapter that, when a subclass makes showTurnADs return true, puts a swiping banner row at
 * position 0 ahead of the mainList rows. getTurnView gives the row's TurnViewPager a new
 * TurnViewPagerAdapter over mTurns and registers this class as that adapter's page loader and as
 * the page-change task. Each page is then filled by loadPartTask with an image, a title and a
 * five-dot indicator. Tapping a banner image goes through TurnImageOnClick, which branches on the
 * tagged object's type. switchTurnPhoto moves the pager and may report an ad browse.
 */
package com.jh.mvp.ad.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.advertisement.manager.AdvertiseOperateManager;
import com.jh.common.hardware.HardwareInfo;
import com.jh.common.login.ILoginService;
import com.jh.mvp.R;
import com.jh.mvp.ad.controller.TurnHotNewsViewPagerListener;
import com.jh.mvp.ad.model.TurnCategoryStoryDTO;
import com.jh.mvp.ad.view.TurnViewPager;
import com.jh.mvp.common.adapter.MVPBaseAdapter;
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
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;

import java.util.ArrayList;
import java.util.List;

public class BaseWithTurnAdAdapter<T> extends MVPBaseAdapter implements
		TurnHotNewsViewPagerListener.IDoTaskTurnOnPageSelected, ViewPagerAdapter.ILoadProNextPartInfo {
	/**
	 * The indicator has exactly maxCount dot views; with more turns than that, all five show and
	 * only positions turnCount-5 to turnCount-1 can be highlighted.
	 */
	private static int maxCount = 5 ;
	private int  turnCount ;
	/**
	 * Replaced by the pager found on every getTurnView call, so it refers to the most recently
	 * bound banner row.
	 */
	private TurnViewPager pager;
	private List<TurnCategoryStoryDTO> mTurns;
	private List<View> mDotsView;
	private TurnHotNewsViewPagerListener<TurnCategoryStoryDTO> turnListener;
	private Context mContext;
	private LayoutInflater inflater;
	private List<T> mainList;


	private int hotImageWidth;
	private int hotImageHeight;
	/**
	 * One listener serves every banner image; it decides what to open from the tag set on the
	 * clicked view.
	 */
	private TurnImageOnClick turnImageOnClick = new TurnImageOnClick();

	private IRefreshCurrentIndex refreshCurrent;
	public BaseWithTurnAdAdapter() {

	}

	/**
	 * Thumbnails are requested at the full screen width and height; mainList must be non-null
	 * because getCount reads its size.
	 */
	public BaseWithTurnAdAdapter(List<TurnCategoryStoryDTO> mTurns, List<T> mainList, Context context) {
		this.mTurns = mTurns;
		this.mContext = context;
		this.mainList = mainList;
		inflater = LayoutInflater.from(context);
		hotImageHeight = new HardwareInfo(context).getScreenHeight();
		hotImageWidth = new HardwareInfo(context).getScreenWidth();
	}

	public TurnViewPager getPager() {
		return pager;
	}

	public void setPager(TurnViewPager pager) {
		this.pager = pager;
	}

	public List<TurnCategoryStoryDTO> getmTurns() {
		return mTurns;
	}

	public void setmTurns(List<TurnCategoryStoryDTO> mTurns) {
		this.mTurns = mTurns;
	}

	/**
	 * Hook for subclasses; the default false means no banner row and getCount equals
	 * mainList.size().
	 */
	protected boolean showTurnADs() {

		return false;
	};

	@Override
	public int getCount() {
		// With the banner on, a mainList of 10 gives 11 rows.
		return showTurnADs()?mainList.size() + 1:mainList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Story rows receive the raw list position, which still counts the banner row, so a
		// subclass showing the banner must shift it by one before indexing mainList.
		if (showTurnADs() && position == 0) {

			return getTurnView(position, convertView);
		} else {
			return getStoryView(position, convertView);
		}
	}

	/**
	 * Default just hands back the recycled view; subclasses are expected to build story rows here.
	 */
	protected View getStoryView(int position, View convertView) {

	
		return convertView;
	}

	private View getTurnView(int position, View convertView) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.turn_ad_layout, null);
			TurnViewHolder holder = TurnViewHolder
					.findAndCacheViews(convertView);
			convertView.setTag(R.id.view_turn, holder);
		}
		TurnViewHolder holder = (TurnViewHolder) convertView.getTag(
				R.id.view_turn);
		// A recycled view from a story row has no holder under R.id.view_turn, so a fresh banner
		// layout is inflated instead of reusing it.
		if (holder == null) {
			convertView = inflater.inflate(R.layout.turn_ad_layout, null);
			holder = TurnViewHolder.findAndCacheViews(convertView);
			convertView.setTag(R.id.view_turn, holder);
		}
		TurnViewPager viewpager = holder.ad_taketurnsviewpager;
		pager = viewpager;

		// A new pager adapter and dot list are made on each bind of row 0, so the banner pages are
		// rebuilt every time this row is drawn.
		TurnViewPagerAdapter adapter = new TurnViewPagerAdapter(mTurns, mContext);
		adapter.setViewId(R.layout.turn_ad_viewpager_layout);
		adapter.setLoadInfo(this);
		mDotsView = new ArrayList<View>();
		viewpager.setAdapter(adapter);
		// The page-change listener is created once and reused, but is pointed at the current
		// mTurns and this adapter on every bind.
		if (turnListener == null) {
			turnListener = new TurnHotNewsViewPagerListener<>();
		}
		turnListener.setList(mTurns);
		turnListener.setDoTask(this);
		viewpager.setOnPageChangeListener(turnListener);

		return convertView;
	}



	/**
	 * Called by ViewPagerAdapter for each page it creates; position indexes mTurns directly, so it
	 * must be below mTurns.size().
	 */
	private void loadPartTask(int position, View view) {
		TurnCategoryStoryDTO turndto = mTurns.get(position);
		RecommendStoryDTO rDto = turndto.getRecommendDto();
		AdvertiseResponseDTO dto = turndto.getAd();
		// A missing ad is replaced by an empty DTO so the getters below can be called; which
		// branch runs then depends on its ADId.
		if (dto == null) {
			dto = new AdvertiseResponseDTO();
		}
		 turnCount = mTurns.size();
		ImageView iv = (ImageView) view.findViewById(R.id.turn_view_iv);
		ImageView turn_ad_iv = (ImageView) view.findViewById(R.id.turn_ad_iv);
		TextView title = (TextView) view.findViewById(R.id.turn_view_title);
		View dot1 = view.findViewById(R.id.home_main_v_dot1);
		View dot2 = view.findViewById(R.id.home_main_v_dot2);
		View dot3 = view.findViewById(R.id.home_main_v_dot3);
		View dot4 = view.findViewById(R.id.home_main_v_dot4);
		View dot5 = view.findViewById(R.id.home_main_v_dot5);
		// Each page layout carries its own five dots, so the shared list is refilled with this
		// page's views before they are styled.
		mDotsView.clear();
		mDotsView.add(dot1);
		mDotsView.add(dot2);
		mDotsView.add(dot3);
		mDotsView.add(dot4);
		mDotsView.add(dot5);

		// Only the last turnCount dots are shown, right-aligned
		for (int j = 0; j < maxCount; j++) {
			// Dots are right-aligned: with turnCount 3, dots 0 and 1 are hidden and dots 2, 3 and
			// 4 stand for pages 0, 1 and 2, so page 1 highlights dot 3.
			if (j < maxCount - turnCount) {
				mDotsView.get(j).setVisibility(View.GONE);
			} else {
				mDotsView.get(j).setVisibility(View.VISIBLE);
				if (turnCount + j - maxCount == position) {
					mDotsView.get(j).setBackgroundResource(
							R.drawable.vp_index_focus);
				} else {
					mDotsView.get(j).setBackgroundResource(
							R.drawable.vp_index_normal);
				}
			}
		}

		if (turnCount == 0) {
			try {
				mDotsView.get(maxCount - 1).setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String adId = dto.getADId();
		String imageUrl = dto.getImageUrl();
		String content = dto.getContent();

		String storyTitle = rDto.getName();
		String storyPhotoUrl = rDto.getPicTrueUrl();
		String storyPhotoContentUrl = rDto.getCoverUrl();

		// A non-null ADId that differs from the fixed id string marks the slide as an ad;
		// otherwise the story branch below runs.
		if (adId != null && !adId.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")) {
			if (!TextUtils.isEmpty(content)) {
				title.setText(content);
			} else {
				title.setText("");
			}
			turn_ad_iv.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(imageUrl)) {
				// Keeps only the text after the last "fileURL=" marker, e.g. "a?fileURL=b" becomes
				// "b"; a URL without the marker is kept whole.
				String[] url = imageUrl.split("fileURL=");
				if (url.length > 0) {
					imageUrl = url[url.length - 1];

				}
			}

			// Ad images are resolved against the pub file server, story images below against
			// mvpPic.
			String photoUri = UrlHelpers.getThumbImageUrl(imageUrl,
					hotImageWidth,hotImageHeight, FileServicerType.pub);

			PhotoManager.getInstance().loadPhoto(iv,
					photoUri, PhotoManager.DefaultPhotoType.recommendPhoto,
					PhotoManager.PhotoShapeType.quadrate);
			// The ad DTO is stored as the tag so the click listener reports an ad click rather
			// than opening a story.
			iv.setTag(R.id.tag_turn_oo, dto);
			iv.setOnClickListener(turnImageOnClick);
		} else if (adId == null
				|| adId.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")) {
			turn_ad_iv.setVisibility(View.GONE);
			title.setText(storyTitle);
			// The story's PicTrueUrl is preferred; the cover URL is used only when it is empty.
			if (TextUtils.isEmpty(storyPhotoUrl)) {

				String photoUri = UrlHelpers.getThumbImageUrl(
						storyPhotoContentUrl, hotImageWidth,
						hotImageHeight, FileServicerType.mvpPic);

				PhotoManager.getInstance().loadPhoto(iv,
						photoUri, PhotoManager.DefaultPhotoType.recommendPhoto,
						PhotoManager.PhotoShapeType.quadrate);
				// The whole TurnCategoryStoryDTO is tagged so the click listener can reach its
				// RecommendStoryDTO.
				iv.setTag(R.id.tag_turn_oo, turndto);
				iv.setOnClickListener(turnImageOnClick);

			} else {
				String photoUri = UrlHelpers.getThumbImageUrl(
						storyPhotoUrl, hotImageWidth,
						hotImageHeight, FileServicerType.mvpPic);
				
				PhotoManager.getInstance().loadPhoto(iv,
						photoUri, PhotoManager.DefaultPhotoType.recommendPhoto,
						PhotoManager.PhotoShapeType.quadrate);
				iv.setTag(R.id.tag_turn_oo, turndto);
				iv.setOnClickListener(turnImageOnClick);
			}
		}
	}

	/**
	 * Dispatches on the tag type: a TurnCategoryStoryDTO opens the story once payment is verified,
	 * an AdvertiseResponseDTO is reported as an ad click, anything else is ignored.
	 */
	class TurnImageOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Object obj = v.getTag(R.id.tag_turn_oo);
			if (obj != null
					&& obj instanceof com.jh.mvp.ad.model.TurnCategoryStoryDTO) {
				TurnCategoryStoryDTO tdto = (TurnCategoryStoryDTO) obj;
				final RecommendStoryDTO dto = tdto.getRecommendDto();
				// The callback runs only when PayManager accepts the story; nothing is opened
				// otherwise.
				PayManager.getInstance().storyPlayDeal(mContext,
						dto.getCategoryId(), dto.getName(), dto.getCoverUrl(),
						dto.getId(), dto.getMediaType(), new PayManager.PayVerify() {

							@Override
							public void sucess() {
								// Media type 2 opens the image-text screen, 0 plays audio, 1 plays
								// video, and any other value shows a not-supported toast.
								if (dto.getMediaType() == 2) {
									ImageTextShowActivity
											.startImageTextShowActivity(mContext,
													dto.getId());
								} else if (dto.getMediaType() == 0) {

									PlayControllerDTO playDto = new PlayControllerDTO();
									playDto.setId(dto.getId());
									playDto.setMediaFileName(null);
									playDto.setMediaType(dto.getMediaType());
									playDto.setMediaUrl(dto.getMediaUrl());
									playDto.setName(dto.getName());
									playDto.setCategoryId(dto.getCategoryId());

									// Playback starts before the playlist info is set and the
									// player screen is opened.
									PlayController.getInstance().play(playDto,
											false);

									// The stored "sortMethod" value (default 0) indexes
									// StoryUtil.SORT_BYS, so it must stay within that array's
									// bounds.
									SharedPreferences pre = PreferenceManager
											.getDefaultSharedPreferences(mContext
													.getApplicationContext());
									PlayController.getInstance()
											.setPlayListInfo(
													PlayListUtil.PlayListType.categoryPlaylist,
													dto.getCategoryId(),
													dto.getCategoryName(),
													StoryUtil.SORT_BYS[pre
															.getInt(
																	"sortMethod",
																	0)]);

									AudioPlayActivity
											.startActivity(mContext);
								} else if (dto.getMediaType() == 1) {
									PlayControllerDTO playDto = new PlayControllerDTO();
									playDto.setId(dto.getId());
									playDto.setMediaFileName(null);
									playDto.setMediaType(dto.getMediaType());
									playDto.setMediaUrl(dto.getMediaUrl());
									playDto.setName(dto.getName());
									playDto.setCategoryId(dto.getCategoryId());

									PlayController.getInstance().play(playDto,
											false);
									SharedPreferences pre = PreferenceManager
											.getDefaultSharedPreferences(mContext
													.getApplicationContext());
									PlayController.getInstance()
											.setPlayListInfo(
													PlayListUtil.PlayListType.categoryPlaylist,
													dto.getCategoryId(),
													dto.getCategoryName(),
													StoryUtil.SORT_BYS[pre
															.getInt(
																	"sortMethod",
																	0)]);
									VideoActivity.startActivity(mContext,
											playDto, VideoActivity.VideoPlayMode.SIMPLE);
								} else {
									Toast.makeText(mContext,
											R.string.not_support,
											Toast.LENGTH_SHORT).show();
								}
							}
						});

			} else if (obj != null && obj instanceof AdvertiseResponseDTO) {
				AdvertiseResponseDTO advertiseBean = (AdvertiseResponseDTO) obj;
				// The ad click is reported with code 8, the same code switchTurnPhoto uses for
				// browse reports.
				AdvertiseOperateManager.getInstance().clickAdvertise(
						mContext, advertiseBean, 8);
			}

		}

	}

	/**
	 * The method's own type parameter T hides the class's T; the list is ignored and only the
	 * selected position is passed on.
	 */
	@Override
	public <T> void doTask(List<T> list,int position) {

		// Without a registered callback, page changes are not reported.
		if (refreshCurrent != null) {
			refreshCurrent.refreshCurrent(position);
		}

	}

	public IRefreshCurrentIndex getRefreshCurrent() {
		return refreshCurrent;
	}

	public void setRefreshCurrent(IRefreshCurrentIndex refreshCurrent) {
		this.refreshCurrent = refreshCurrent;
	}

	public static interface IRefreshCurrentIndex {
		public void refreshCurrent(int index);
	}

	/**
	 * Caches the banner pager so later binds of row 0 skip findViewById.
	 */
	private static class TurnViewHolder {
		private TurnViewPager ad_taketurnsviewpager;

		private static TurnViewHolder findAndCacheViews(View view) {
			TurnViewHolder holder = new TurnViewHolder();
			holder.ad_taketurnsviewpager = (TurnViewPager) view
					.findViewById(R.id.ad_taketurnsviewpager);
			return holder;
		}
	}

	/**
	 * Hook called by the pager adapter when it creates a page; it delegates straight to
	 * loadPartTask.
	 */
	@Override
	public void loadPart(int position, View view) {
		loadPartTask(position, view);
	}

	/**
	 * Wraps index by the page count before selecting it, e.g. index 7 with 5 pages shows page 2.
	 */
	public void switchTurnPhoto(int index, TurnViewPager viewpager, Context context) {
		if(viewpager!=null&&viewpager.getAdapter()!=null&&viewpager.getAdapter().getCount()>0){
		index %=viewpager.getAdapter().getCount();
            if(viewpager!=null){
                viewpager.setCurrentItem(index);
                // The browse report also needs index to fall inside mTurns, which can differ in
                // size from the adapter's page list.
                if(mTurns!=null&&mTurns.size()>0&&index<mTurns.size()){
        			viewpager.getAdapter().notifyDataSetChanged();
        			String userId = ILoginService.getIntance().getLoginUserId();
                    TurnCategoryStoryDTO turnphoto = mTurns.get(index%viewpager.getAdapter().getCount());
                    AdvertiseResponseDTO advertiseBean = turnphoto.getAd();
                    if (BBStoryMainActivity.advertiseMap != null && advertiseBean != null) {
                        // The key is the ad id, "_" and the logged-in user id; a missing or false
                        // entry triggers a browse report, and this method never writes to the map.
                        Boolean pand = BBStoryMainActivity.advertiseMap.get(advertiseBean.getADId() + "_" + userId);
                        if (pand == null || !pand){

                            AdvertiseOperateManager.getInstance().browseAdvertise(context,advertiseBean, 8);

                        }
                    }
                }
            }}
	}
}
