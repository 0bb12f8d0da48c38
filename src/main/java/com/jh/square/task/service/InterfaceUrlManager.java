/*
 * Builds the full service addresses used by the square tasks. Each method looks up a base address
 * by key from the AddressConfig singleton on every call and appends a fixed service path, so the
 * result follows whatever AddressConfig returns at the time of the call. Four keys are used:
 * IUSAddress for posts, comments, likes, topics and hot data, CBCAddress for user profiles,
 * SNSAddress for online counts, and PIPAddress for user levels.
 */
package com.jh.square.task.service;

import com.jh.common.app.application.AddressConfig;

public class InterfaceUrlManager {
	/**
	 * 发表图文信息接口
	 */
	public static final String url_AddIUSPicText() {
		// SubmitNoticeTask posts here, and the reply is parsed there as ReturnInfoExt.
		return AddressConfig.getInstance().getAddress("IUSAddress")
				+ "Pelmedor.AMP.IUS.SV.IUSAddDataSV.svc/AddIUSPicText";
	}

	/**
	 * 删除动态接口
	 */
	public static final String url_DelIUSInfo() {
		return AddressConfig.getInstance().getAddress("IUSAddress")
				+ "Pelmedor.AMP.IUS.SV.IUSAddDataSV.svc/DelIUSInfo";
	}

	/**
	 * 根据ID号取相信息
	 */
	public static final String url_GetIUSInfoById() {
		return AddressConfig.getInstance().getAddress("IUSAddress")
				+ "Pelmedor.AMP.IUS.SV.IUSQueryDataSV.svc/GetIUSInfoById";
	}

	/**
	 * 获取个人动态列表
	 */
	public static final String url_GetIUSInfoByUser() {
		return AddressConfig.getInstance().getAddress("IUSAddress")
				+ "Pelmedor.AMP.IUS.SV.IUSQueryDataSV.svc/GetIUSInfoByUser";
	}

	/**
	 * 取得个人信息的接口
	 */
	public static final String url_GetUserBasicInfoNew() {
		// Only this endpoint uses the CBC base address; GetUserBasicInfoNewTask posts userId and
		// isCheck to it.
		return AddressConfig.getInstance().getAddress("CBCAddress")
				+ "Pelmedor.AMP.CBC.SV.UserSV.svc/GetUserBasicInfoNew";
	}

	/**
	 * 获取当前应用的圈子消息/动态消息
	 */
	public static final String url_GetIUSInfo() {
		return AddressConfig.getInstance().getAddress("IUSAddress")
				+ "Pelmedor.AMP.IUS.SV.IUSQueryDataSV.svc/GetIUSInfo";
	}

	/**
	 * 获取用户在线信息
	 */
	public static final String url_GetOnline() {
		// The path ends in GetOnlineUserCount on the SNS query service.
		return AddressConfig.getInstance().getAddress("SNSAddress")
				+ "Pelmedor.AMP.SNS.SV.AppOnlineUserQuerySV.svc/GetOnlineUserCount";
	}

	/**
	 * 热门话题接口
	 */
	public static final String url_GetHotTopic() {
		return AddressConfig.getInstance().getAddress("IUSAddress")
				+ "Pelmedor.AMP.IUS.SV.IUSQueryDataSV.svc/GetHotTopic";
	}

	/**
	 * 查询话题下所有动态接口
	 */
	public static final String url_GetIUSInfoByTopic() {
		return AddressConfig.getInstance().getAddress("IUSAddress")
				+ "Pelmedor.AMP.IUS.SV.IUSQueryDataSV.svc/GetIUSInfoByTopic";
	}

	/**
	 * 查询话题下所有动态接口
	 */
	public static final String url_GetIUSInfoByTopicId() {
		return AddressConfig.getInstance().getAddress("IUSAddress")
				+ "Pelmedor.AMP.IUS.SV.IUSQueryDataSV.svc/GetIUSInfoByTopicId";
	}

	/**
	 * 对某个新闻点赞
	 */
	public static final String url_AddSupport() {
		// SubmitNoticePraiseTask posts SupportReqDTO here, and a reply with data carries the new
		// support id and time.
		return AddressConfig.getInstance().getAddress("IUSAddress")
				+ "Pelmedor.AMP.IUS.SV.IUSAddDataSV.svc/AddSupport";
	}

	/**
	 * 对某个新闻评论
	 */
	public static final String url_AddComment() {
		// SubmitNoticeCommentTask posts its formatted CommentReqDTO here.
		return AddressConfig.getInstance().getAddress("IUSAddress")
				+ "Pelmedor.AMP.IUS.SV.IUSAddDataSV.svc/AddComment";
	}

	/**
	 * 删除评论
	 */
	public static final String url_DelComment() {
		return AddressConfig.getInstance().getAddress("IUSAddress")
				+ "Pelmedor.AMP.IUS.SV.IUSAddDataSV.svc/DelComment";
	}

	/**
	 * 删除点赞
	 */
	public static final String url_DelSupport() {
		return AddressConfig.getInstance().getAddress("IUSAddress")
				+ "Pelmedor.AMP.IUS.SV.IUSAddDataSV.svc/DelSupport";
	}

	/**
	 * 根据 ID 获取点赞信息
	 */
	public static final String url_GetSupportTopById = null;
	/**
	 * 根据 ID 获取评论信息
	 */
	public static final String url_GetCommentById = null;
	/**
	 * 获取热门数据接口
	 */
	public static final String url_GetHotData() {
		return AddressConfig.getInstance().getAddress("IUSAddress")
				+ "Pelmedor.AMP.IUS.SV.HotDataSV.svc/GetHotData";
	}

	/*************** 取得用户等级 ************************/

	/**
	 * 通过用户ID取得用户等级
	 */
	public static final String url_GetUserLevelByUserID() {
		// Read from the PIP base address; GetUserLevelTask sends a hand-built {"userId":...} body
		// to it.
		return AddressConfig.getInstance().getAddress("PIPAddress")
				+ "Pelmedor.AMP.PIP.SV.UserGrowValueSV.svc/GetUserIULevelByUserID";
	}

	/**
	 * 我的消息帖子列表
	 */
	public static final String url_GetPersonalForumList() {
		// Served by the GetIUSInfoByAppID operation of the IUS query service.
		return AddressConfig.getInstance().getAddress("IUSAddress")
				+ "Pelmedor.AMP.IUS.SV.IUSQueryDataSV.svc/GetIUSInfoByAppID";
	}


}
