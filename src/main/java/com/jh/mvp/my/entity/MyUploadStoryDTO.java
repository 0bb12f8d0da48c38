/*
 * Serializable story record extended with upload bookkeeping: local file paths, status and control
 * codes, an edit state, byte progress, a text publish time, a locality flag and an upload status.
 * Every field is a plain value set through a setter with no checks.
 */
package com.jh.mvp.my.entity;

import com.jh.mvp.story.entity.CategoryStoryResponseDTO;

import java.io.Serializable;

public class MyUploadStoryDTO extends CategoryStoryResponseDTO implements
		Serializable {
	/**
	 * 序列化存储故事实体类
	 */
	private static final long serialVersionUID = 6659078134981502005L;
	private String toldLocalAdudioUrl;
	private int toldStatus;// 此上传的当前状态对应
	private String toldLocalHealUrl;
	private int toldControl;// 用于设置上传开始暂停等的操作
	private int toldEdit;// 此上传的当前编辑状态
	private String toldID;// 此上传的ID
	/**
	 * A text copy of the publish time; nothing here keeps it in step with the publish time held by
	 * the superclass.
	 */
	private String publishTimeStr;
	/**
	 * Both byte counts default to 0. A ratio such as 512 of 2048 bytes gives 25 percent, but the
	 * zero total must be guarded first.
	 */
	private long toldCurrentSize;// 当前上传内容的大小
	private long toldTotalSize;// 上传内容的总大小
	/**
	 * Defaults to true, so a new instance counts as local until setLocal(false) is called.
	 */
	private boolean isLocal = true;
	/**
	 * Kept apart from toldStatus. The starting 0 equals StoryUploadStatus.STATUS_DEFAULT.
	 */
	private int uploadStatus = 0;// 上传状态

	public boolean isLocal() {
		return isLocal;
	}

	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public int getToldControl() {
		return toldControl;
	}

	public void setToldControl(int toldControl) {
		this.toldControl = toldControl;
	}

	public int getToldStatus() {
		return toldStatus;
	}

	public void setToldStatus(int toldStatus) {
		this.toldStatus = toldStatus;
	}

	public String getToldID() {
		return toldID;
	}

	public void setToldID(String toldID) {
		this.toldID = toldID;
	}

	public int getToldEdit() {
		return toldEdit;
	}

	public void setToldEdit(int toldEdit) {
		this.toldEdit = toldEdit;
	}

	public long getToldCurrentSize() {
		return toldCurrentSize;
	}

	public void setToldCurrentSize(long toldCurrentSize) {
		this.toldCurrentSize = toldCurrentSize;
	}

	public long getToldTotalSize() {
		return toldTotalSize;
	}

	public void setToldTotalSize(long toldTotalSize) {
		this.toldTotalSize = toldTotalSize;
	}

	public String getToldLocalAdudioUrl() {
		return toldLocalAdudioUrl;
	}

	/**
	 * The parameter is named toldLocalUrl, but it sets toldLocalAdudioUrl.
	 */
	public void setToldLocalAdudioUrl(String toldLocalUrl) {
		this.toldLocalAdudioUrl = toldLocalUrl;
	}

	public String getToldLocalHealUrl() {
		return toldLocalHealUrl;
	}

	public void setToldLocalHealUrl(String localHealUrl) {
		this.toldLocalHealUrl = localHealUrl;
	}

	public String getPublishTimeStr() {
		return publishTimeStr;
	}

	public void setPublishTimeStr(String publishTimeStr) {
		this.publishTimeStr = publishTimeStr;
	}

	public int getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}
}
