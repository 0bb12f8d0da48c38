/*
 * Posts a reply under an existing comment to the CreateReply endpoint and returns the new reply's
 * id. The constructor stores the values. getRequestParams serializes them under an "arg" wrapper
 * and adds a reply target only when one was given. parseResponse reads the server's "Data" string
 * as the id, or falls back to the base class's parsing if that read throws.
 */
package com.jh.mvp.play.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表故事回复评论
 * 
 */
public class CreateReplyAPI extends BBStoryServerAPI {

	private static final String CREATE_REPLY_PATH = "/Pelmedor.AMP.MVP.SV.CommentSV.svc/CreateReply";
	private String mAppId;
	private String mCommentId;
	private String mContent;
	private String mGeographicInformation;
	private String mLocation;
	private String mUserId;
	/**
	 * May be null; see getRequestParams for how a null target changes the body.
	 */
	private String mReplyToUserId;

	public CreateReplyAPI(String appId, String commentId, String content,
			String geographicInformation, String location, String userId,
			String replyToUserId) {
		super(CREATE_REPLY_PATH);
		mAppId = appId;
		mCommentId = commentId;
		mContent = content;
		mGeographicInformation = geographicInformation;
		mLocation = location;
		mUserId = userId;
		mReplyToUserId = replyToUserId;
	}

	@Override
	protected String getRequestParams() {
		JSONObject parameters = new JSONObject();
		String reqParams = null;
		try {
			parameters.put("AppId", mAppId);
			parameters.put("CommentId", mCommentId);
			parameters.put("Content", mContent);
			parameters.put("GeographicInformation", mGeographicInformation);
			// This key is spelled with a lowercase "location", while the other keys here start
			// uppercase; the server receives exactly this spelling.
			parameters.put("location", mLocation);
			parameters.put("UserId", mUserId);
			// A null target leaves the ReplyToUserId key out of the body entirely rather than
			// sending it as null. For example, new CreateReplyAPI(a, c, text, g, loc, u, null)
			// yields an "arg" object with six keys, not seven.
			if (mReplyToUserId != null) {
				parameters.put("ReplyToUserId", mReplyToUserId);
			}
			StringBuffer requestParams = new StringBuffer();
			requestParams.append("{\"arg\":").append(parameters.toString())
					.append("}");
			reqParams = requestParams.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			reqParams = super.getRequestParams();
		}
		return reqParams;
	}

	@Override
	protected BasicResponse parseResponse(JSONObject response) {
		try {
			return new CreateReplyResponse(response);
		} catch (JSONException e) {
			e.printStackTrace();
			return super.parseResponse(response);
		}
	}

	public static class CreateReplyResponse extends BasicResponse {
		private String replyId;

		public CreateReplyResponse(JSONObject jResp) throws JSONException {
			super(jResp);
			// A missing "Data" makes getString throw, which routes parseResponse to the base
			// class's fallback.
			replyId = jResp.getString("Data");
		}

		public String getReplyId() {
			return replyId;
		}
	}
}
