/*
 * Story record extended with a local file path, an upload-done flag and a one-way marker for
 * records that came from the network.
 */
package com.jh.mvp.my.entity;

import com.jh.mvp.common.entity.StoryExpandDTO;

public class MyPublish extends StoryExpandDTO {
	/**
	 * This field only ever becomes 1, through setfromNet; nothing here resets it to 0.
	 */
	private int fromNet;
	private String localPath;
	/**
	 * Starts false until setHasUpload(true) is called.
	 */
	private boolean hasUpload=false;

	
	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public void setfromNet() {
		this.fromNet = 1;
	}
	public boolean isFromNet() {
		return fromNet==1;
	}

	public boolean isHasUpload() {
		return hasUpload;
	}

	public void setHasUpload(boolean hasUpload) {
		this.hasUpload = hasUpload;
	}
	

}
