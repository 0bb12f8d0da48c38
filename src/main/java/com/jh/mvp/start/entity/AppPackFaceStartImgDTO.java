/*
 * Adds three start-screen response fields to the common ReturnInfo fields: a style type, a start
 * image address and a business status code, each with a plain getter and setter.
 */
package com.jh.mvp.start.entity;

import com.jh.common.bean.ReturnInfo;

public class AppPackFaceStartImgDTO extends ReturnInfo{

	/** 风格类型 */
	private  short FaceStyle;
	
	/** 启动图地址  */
	private String StartPageUrl;
	
	/** 业务状态码 */
	private String StatusCode;

	public short getFaceStyle() {
		return FaceStyle;
	}

	public void setFaceStyle(short faceStyle) {
		FaceStyle = faceStyle;
	}

	public String getStartPageUrl() {
		return StartPageUrl;
	}

	public void setStartPageUrl(String startPageUrl) {
		StartPageUrl = startPageUrl;
	}

	public String getStatusCode() {
		return StatusCode;
	}

	public void setStatusCode(String statusCode) {
		StatusCode = statusCode;
	}
	
}
