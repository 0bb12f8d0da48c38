/*
 * Provides video ads of three types: clips before the story (19), clips after it (20) and a
 * picture shown on pause (21). loadAdvertiseInfos starts a background thread that, type by type,
 * asks the ad service for up to 2 ads, downloads their files to the cache directory, reads clip
 * lengths and replaces that type's rows in VideoAdvertiseDBService. Each type is then handled on
 * the main thread, which picks from the stored ads whose files exist, least recently played first,
 * and passes the local path to the listener. The player walks the pre-roll clips, reads their
 * durations and sets mAdState, which getCurrentBean and the pre-roll report read.
 */
package com.jh.mvp.video.controller;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.mvp.ad.model.ADsLoadReqDTO;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.video.db.VideoAdvertiseDBService;
import com.jh.mvp.video.entity.VideoAdvertiseDTO;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;
import com.jinhe.publicAdvertisementInterface.interfaces.AdvertiseRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 视频广告：播放前（19）、播放后（20）的视频广告和暂停时（21）的图片广告。广告从广告服务取得，
 * 其文件下载到本地并记入 VideoAdvertiseDBService，下次直接从本地播放。
 */
public class VideoAdvertiseController {

	public static final int AD_TYPE_PRE = 19;
	public static final int AD_TYPE_POST = 20;
	public static final int AD_TYPE_PAUSE = 21;
	/**
	 * Order in which the thread fetches, so the pre-roll result comes first.
	 */
	private static final int[] AD_TYPES = { AD_TYPE_PRE, AD_TYPE_POST, AD_TYPE_PAUSE };
	/**
	 * Number of ads asked for per type in each request.
	 */
	private static final int AD_NUM = 2;
	private static final String GET_BIDDING_AD = "/Pelmedor.AMP.ADM.SV.AdComponentSV.svc/GetBiddingAD";

	/**
	 * 播放器所处的阶段：IDLE 尚未决定广告，PRE_PLAYING / POST_PLAYING 正在播放前/后广告，
	 * VIDEO_PLAYING 正在播放故事本身
	 */
	public enum VideoAdState {
		IDLE, PRE_PLAYING, VIDEO_PLAYING, POST_PLAYING
	}

	/**
	 * 某类广告加载完成；url 为广告文件的本地路径。前广告（19）只在仍处于 IDLE 时通知。
	 */
	public interface OnLoadResultListener {
		void onAdLoadResult(int adType, boolean isSuccess, String url);
	}

	private final Context mContext;
	private final OnLoadResultListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final VideoAdvertiseDBService mDBService;
	private final boolean mADNeeded;
	/**
	 * Set by the player; onTypeLoaded drops the pre-roll result once it is no longer IDLE, and
	 * getCurrentBean switches on it.
	 */
	private VideoAdState mAdState = VideoAdState.IDLE;
	/**
	 * Cleared through the handler after the last type is handled, so a second call while a load is
	 * running does nothing.
	 */
	private boolean mLoading = false;
	/**
	 * volatile because the background thread reads it between types while release() sets it on
	 * another thread.
	 */
	private volatile boolean mReleased = false;

	private List<VideoAdvertiseDTO> mPreList = new ArrayList<VideoAdvertiseDTO>();
	/**
	 * Index into mPreList of the clip playing now.
	 */
	private int mPreIndex = 0;
	private int mTotalDuration = 0;
	/**
	 * Sum of the lengths of pre-roll clips up to and including mPreIndex.
	 */
	private int mBaseDuration = 0;
	private VideoAdvertiseDTO mPostAd;
	private VideoAdvertiseDTO mPauseAd;

	public VideoAdvertiseController(Context context, OnLoadResultListener listener) {
		mContext = context;
		mListener = listener;
		mDBService = new VideoAdvertiseDBService(context);
		// Without a network there is no ad service to ask, so the player goes straight to the
		// story.
		mADNeeded = NetworkUtils.isNetworkAvaliable(context);
	}

	public boolean isADNeeded() {
		return mADNeeded;
	}

	public VideoAdState getAdState() {
		return mAdState;
	}

	public void setAdState(VideoAdState adState) {
		mAdState = adState;
	}

	/**
	 * Asks the ad service for the ads of each type in the background, downloads their files and
	 * reports each type through the listener on the main thread.
	 */
	public void loadAdvertiseInfos() {
		if (mLoading || mReleased) {
			return;
		}
		mLoading = true;
		new Thread("VideoAdvertiseLoad") {
			@Override
			public void run() {
				for (final int adType : AD_TYPES) {
					// Checked before each type, so release() skips the remaining requests; a
					// request already under way still completes.
					if (mReleased) {
						return;
					}
					final List<VideoAdvertiseDTO> ads = loadFromService(adType);
					// Null means the request failed; the stored rows of that type are then kept
					// and still used below.
					if (ads != null) {
						mDBService.replaceAdvertises(adType, ads);
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// onTypeLoaded picks from the database, so a failed request still
							// reports ads stored by an earlier load.
							onTypeLoaded(adType, ads);
						}
					});
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mLoading = false;
					}
				});
			}
		}.start();
	}

	private void onTypeLoaded(int adType, List<VideoAdvertiseDTO> ads) {
		if (mReleased) {
			return;
		}
		String url = null;
		if (adType == AD_TYPE_PRE) {
			// Once playback has moved past IDLE, a late pre-roll result is dropped without telling
			// the listener.
			if (mAdState != VideoAdState.IDLE) {
				return;
			}
			// loadPreVideo resets the clip walk and its durations before the first URL is taken.
			if (loadPreVideo()) {
				url = getPreADUrl();
			}
		} else if (adType == AD_TYPE_POST) {
			if (loadPostVideo()) {
				url = getPostADUrl();
			}
		} else {
			// The pause type reports whatever stored picture is on hand.
			url = getPauseUrl();
		}
		if (mListener != null) {
			// Success is exactly whether a local path was found.
			mListener.onAdLoadResult(adType, url != null, url);
		}
	}

	/**
	 * The ads of one type from the ad service, with their files downloaded; null when the service
	 * could not be asked.
	 */
	private List<VideoAdvertiseDTO> loadFromService(int adType) {
		try {
			AdvertiseRequest request = new AdvertiseRequest();
			ADsLoadReqDTO dto = new ADsLoadReqDTO();
			dto.setAppId(AppSystem.getInstance().getAppId());
			dto.setUserId(ContextDTO.getUserId());
			dto.setProductType(adType);
			// The request is marked anonymous whenever no user is logged in.
			dto.setIsAnon(!ILoginService.getIntance().isUserLogin());
			dto.setADNum(AD_NUM);
			request.setDto(dto);
			JHHttpClient client = ContextDTO.getWebClient();
			String result = client.request(AddressConfig.getInstance().getAddress("Advertisement")
					+ GET_BIDDING_AD, GsonUtil.format(request));
			List<VideoAdvertiseDTO> ads = GsonUtil.parseList(result, VideoAdvertiseDTO.class);
			if (ads == null) {
				return null;
			}
			for (VideoAdvertiseDTO ad : ads) {
				ad.setADType(adType);
				// Adds one to the count the service returned for each ad.
				ad.setCountRequest(ad.getCountRequest() + 1);
				// Naming the file by type and ad id lets a later load of the same ad reuse the
				// file already downloaded.
				File file = download(ad.getImageUrl(), adType + "_" + ad.getADId());
				ad.setSuccess(file != null);
				if (file != null) {
					ad.setLocalPath(file.getAbsolutePath());
					// Pause ads are pictures, so only clips get a length.
					if (adType != AD_TYPE_PAUSE) {
						ad.setDuration(readDuration(file));
					}
				}
			}
			return ads;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private File download(String url, String name) {
		if (url == null) {
			return null;
		}
		File dir = new File(mContext.getCacheDir(), "videoad");
		dir.mkdirs();
		File file = new File(dir, name);
		// A non-empty file of this name is returned without any network access.
		if (file.exists() && file.length() > 0) {
			return file;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Only 2xx responses are read; anything else, for example 404, yields null.
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			// read() returns -1 at end of stream; the loop stops on any value that is not
			// positive.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			// An empty body counts as a failed download.
			return file.length() > 0 ? file : null;
		} catch (Exception e) {
			e.printStackTrace();
			// Removes a partly written file so the non-empty check above does not later take it as
			// complete.
			file.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Length in milliseconds from the file's metadata, or 0 when it is missing or cannot be read
	 * or parsed.
	 */
	private static int readDuration(File file) {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			mmr.setDataSource(file.getAbsolutePath());
			String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return duration == null ? 0 : Integer.parseInt(duration);
		} catch (RuntimeException e) {
			return 0;
		} finally {
			try {
				// Errors while releasing are swallowed so the duration already read is still
				// returned.
				mmr.release();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The stored ads of a type whose file is on hand, least recently played first.
	 */
	private List<VideoAdvertiseDTO> readyAds(int adType) {
		List<VideoAdvertiseDTO> ready = new ArrayList<VideoAdvertiseDTO>();
		for (VideoAdvertiseDTO ad : mDBService.queryAdvertises(adType)) {
			// An ad counts only when its download succeeded, a path was stored and the file still
			// exists.
			if (ad.isSuccess() && ad.getLocalPath() != null && new File(ad.getLocalPath()).exists()) {
				ready.add(ad);
			}
		}
		Collections.sort(ready, new Comparator<VideoAdvertiseDTO>() {
			@Override
			public int compare(VideoAdvertiseDTO a, VideoAdvertiseDTO b) {
				// Ascending by last play time, so ads never played (0) come first;
				// Collections.sort is stable, so ties keep database order.
				return a.getLastPlay() < b.getLastPlay() ? -1 : (a.getLastPlay() == b.getLastPlay() ? 0 : 1);
			}
		});
		return ready;
	}

	/**
	 * Takes the pre-roll clips on hand; true when there is at least one.
	 */
	public boolean loadPreVideo() {
		// Example: clips of 15000 and 10000 ms give a total of 25000 and a base of 15000; after
		// playSurplusAdvertisePre the base is 25000.
		mPreList = readyAds(AD_TYPE_PRE);
		mPreIndex = 0;
		mTotalDuration = 0;
		for (VideoAdvertiseDTO ad : mPreList) {
			mTotalDuration += ad.getDuration();
		}
		mBaseDuration = mPreList.isEmpty() ? 0 : mPreList.get(0).getDuration();
		return !mPreList.isEmpty();
	}

	/**
	 * Moves on to the next pre-roll clip; false when none is left.
	 */
	public boolean playSurplusAdvertisePre() {
		// When no clip is left, the index stays on the last clip.
		if (mPreIndex + 1 < mPreList.size()) {
			mPreIndex++;
			mBaseDuration += mPreList.get(mPreIndex).getDuration();
			return true;
		}
		return false;
	}

	public String getPreADUrl() {
		if (mPreIndex < mPreList.size()) {
			// Taking a URL stamps the ad as played, so each call pushes that clip behind the
			// others in the next readyAds order.
			return played(mPreList.get(mPreIndex)).getLocalPath();
		}
		return null;
	}

	public boolean loadPostVideo() {
		List<VideoAdvertiseDTO> ready = readyAds(AD_TYPE_POST);
		// The least recently played post-roll clip; none on hand leaves mPostAd null.
		mPostAd = ready.isEmpty() ? null : ready.get(0);
		return mPostAd != null;
	}

	public String getPostADUrl() {
		return mPostAd == null ? null : played(mPostAd).getLocalPath();
	}

	/**
	 * The local picture of the pause ad, or null when there is none.
	 */
	public String getPauseUrl() {
		// The pause ad is not stamped as played, so the same one comes back until the stored set
		// changes.
		List<VideoAdvertiseDTO> ready = readyAds(AD_TYPE_PAUSE);
		mPauseAd = ready.isEmpty() ? null : ready.get(0);
		return mPauseAd == null ? null : mPauseAd.getLocalPath();
	}

	private VideoAdvertiseDTO played(VideoAdvertiseDTO ad) {
		ad.setLastPlay(System.currentTimeMillis());
		// Written by id and type together, matching the rows this ad was stored under.
		mDBService.updateLastPlay(ad.getADId(), ad.getADType(), ad.getLastPlay());
		return ad;
	}

	/**
	 * The ad now on screen: the pre-roll or post-roll clip while one plays, else the pause ad.
	 */
	public AdvertiseResponseDTO getCurrentBean() {
		// Selects the ad by the state the player last set.
		switch (mAdState) {
		case PRE_PLAYING:
			return mPreIndex < mPreList.size() ? mPreList.get(mPreIndex) : null;
		case POST_PLAYING:
			return mPostAd;
		default:
			return mPauseAd;
		}
	}

	/**
	 * Total length in ms of the pre-roll clips.
	 */
	public int getTotalDuration() {
		return mTotalDuration;
	}

	/**
	 * Length in ms of the pre-roll clips up to and including the one playing.
	 */
	public int getBaseDuration() {
		return mBaseDuration;
	}

	public void release() {
		// Stops the loader at its next type check and removes any reports already posted but not
		// yet run.
		mReleased = true;
		mHandler.removeCallbacksAndMessages(null);
	}
}
