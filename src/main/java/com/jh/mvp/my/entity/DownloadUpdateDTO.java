package com.jh.mvp.my.entity;

/**
 * In-memory progress of one download that BBStoryApplication keeps between the writes to the
 * download table: how many progress calls came since the last write, the byte counts and the
 * download status (192 running, 200 done).
 */
public class DownloadUpdateDTO {
	private String storyId;
	/**
	 * Progress calls received since the last write of this download to the table.
	 */
	private int count;
	/**
	 * Held as float, while DownloadDBService stores the byte counts in INTEGER columns.
	 */
	private float downloadBytes;
	private float totalBytes;
	private int status;

	public String getStoryId() {
		return storyId;
	}

	public void setStoryId(String storyId) {
		this.storyId = storyId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public float getDownloadBytes() {
		return downloadBytes;
	}

	public void setDownloadBytes(float downloadBytes) {
		this.downloadBytes = downloadBytes;
	}

	public float getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(float totalBytes) {
		this.totalBytes = totalBytes;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
