/*
 * Carries an app id and a file size, with the size held as text rather than a number and neither
 * value checked.
 */
package com.jh.mvp.my.entity;

public class IsAppOverStorageDTO {
	private String AppId;
	private String FileSize;
	public String getAppId() {
		return AppId;
	}
	public void setAppId(String appId) {
		AppId = appId;
	}
	public String getFileSize() {
		return FileSize;
	}
	public void setFileSize(String fileSize) {
		FileSize = fileSize;
	}
	
}
