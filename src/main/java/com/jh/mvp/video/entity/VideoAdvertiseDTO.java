/*
 * Extends the advertisement response bean with playback bookkeeping for one video ad: a type code,
 * a local file path, a request count, the last play time, a success flag and a duration, each
 * stored and returned by a plain getter and setter without checks.
 */
package com.jh.mvp.video.entity;

import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;

import java.io.Serializable;

public class VideoAdvertiseDTO extends AdvertiseResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int mADType;

	private String mLocalPath;

	// 累计请求次数
	private int mCountRequest;

	// 播放的时间
	private long mLastPlay;
	/**
	 * Only stored and returned here; nothing in this class derives it from the other fields.
	 */
	private boolean mSuccess;
	private int mDuration;

	public int getADType() {
		return mADType;
	}

	public void setADType(int iType) {
		this.mADType = iType;
	}

	public String getLocalPath() {
		return mLocalPath;
	}

	public void setLocalPath(String localPath) {
		this.mLocalPath = localPath;
	}

	public int getCountRequest() {
		return mCountRequest;
	}

	public void setCountRequest(int countRequest) {
		this.mCountRequest = countRequest;
	}

	public long getLastPlay() {
		return mLastPlay;
	}

	public void setLastPlay(long lastPlay) {
		this.mLastPlay = lastPlay;
	}

	public boolean isSuccess() {
		return mSuccess;
	}

	public void setSuccess(boolean bo) {
		this.mSuccess = bo;
	}

	public int getDuration() {
		return mDuration;
	}

	public void setDuration(int duration) {
		this.mDuration = duration;
	}

}
