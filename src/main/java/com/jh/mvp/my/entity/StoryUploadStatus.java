/*
 * Integer status codes grouped by stage: idle, running and pending, then upload error and success,
 * then create-story and create-story-version each with in-progress, error and success values, then
 * delete and category-clear.
 */
package com.jh.mvp.my.entity;

public class StoryUploadStatus {
	public static final int STATUS_DEFAULT=0;
	public static final int STATUS_RUNNING=1;
	public static final int STATUS_PENDING=2;

	/**
	 * Values 3 and 4 are unassigned, so the upload codes start at 5.
	 */
	public static final int STATUS_UPLOAD_ERROR=5;
	public static final int STATUS_UPLOAD_SUCCESS=6;

	public static final int STATUS_CREATE_STORY=7;
	public static final int STATUS_CREATE_STORY_ERROR=8;
	public static final int STATUS_CREATE_STORY_SUCCESS=9;

	public static final int STATUS_CREATE_STORY_VERSION=10;
	public static final int STATUS_CREATE_STORY_VERSION_ERROR=11;
	public static final int STATUS_CREATE_STORY_VERSION_SUCCESS=12;

	//删除
	public static final int STATUS_DELETE_STORY=13;
	//清除题材
	public static final int STATUS_CLEAR_CATEGORY=14;

}
