/*
 * Plain holder of one upload's state: ids, media type, file and cover locations, the story data,
 * status and retry counters, cookie, referer and user-agent strings, raw cover and script bytes,
 * and byte progress.
 */
package com.jh.mvp.common.filetransfer;

import com.jh.mvp.my.entity.MyUploadStoryDTO;

public class Upload {
	public String mId;
	public String mUserID;
	public int mMediaType;
	public String mFileName;
	public String mCoverUrl;
	public String mScriptUrl;
	public String mStoryID;
	public MyUploadStoryDTO mStory;
	public String mLocalCoverUrl;//本地的图片url
	public int mStatus;
	public long mLastMod;
	public int mNumFailed;
	public int mRetryAfter;
	public String mUrl;
	public String mCookies;
	public byte[] mCover;
	public byte[] mScript;
	public String mReferer;
	public String mUserAgent;
	public int mControl;
	public int mEdit;
	public long mCurrentBytes;
	public long mTotalBytes;
}
