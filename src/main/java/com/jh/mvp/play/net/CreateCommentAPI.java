/*
 * Submits a new comment on a story to the CreateComment endpoint and returns the id the server
 * assigns. The six constructor values are stored unchanged. getRequestParams serializes them under
 * an "arg" wrapper. parseResponse builds a CreateCommentResponse that reads "Data" as the comment
 * id. If that read throws, parseResponse falls back to the base class's parsing.
 */
package com.jh.mvp.play.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表故事评论
 * 
 */
public class CreateCommentAPI extends BBStoryServerAPI {
	private static final String CREATE_COMMENT_PATH = "/Pelmedor.AMP.MVP.SV.CommentSV.svc/CreateComment";
	private String mAppId;
	private String mStoryId;
	private String mContent;
	/**
	 * Geographic information and location are two separate strings and are sent exactly as given,
	 * with no formatting applied.
	 */
	private String mGeographicInformation;
	private String mLocation;
	private String mUserId;

	public CreateCommentAPI(String appId, String storyId, String content,
			String geographicInformation, String location, String userId) {
		super(CREATE_COMMENT_PATH);
		this.mAppId = appId;
		this.mStoryId = storyId;
		this.mContent = content;
		this.mGeographicInformation = geographicInformation;
		this.mLocation = location;
		this.mUserId = userId;

	}

	@Override
	protected String getRequestParams() {
		JSONObject parameters = new JSONObject();
		String reqParams = null;
		try {
			parameters.put("AppId", mAppId);
			parameters.put("StoryId", mStoryId);
			parameters.put("Content", mContent);
			parameters.put("GeographicInformation", mGeographicInformation);
			parameters.put("Location", mLocation);
			parameters.put("UserId", mUserId);
			StringBuffer requestParams = new StringBuffer();
			// The object is nested under "arg", giving
			// {"arg":{"AppId":…,"StoryId":…,"Content":…,…}}.
			requestParams.append("{\"arg\":").append(parameters.toString())
					.append("}");
			reqParams = requestParams.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSONException from any put replaces the whole body with the base class's
			// parameters.
			reqParams = super.getRequestParams();
		}
		return reqParams;
	}

	@Override
	protected BasicResponse parseResponse(JSONObject response) {
		try {
			return new CreateCommentResponse(response);
		} catch (JSONException e) {
			e.printStackTrace();
			return super.parseResponse(response);
		}
	}

	public static class CreateCommentResponse extends BasicResponse {
		private String commentId;

		public CreateCommentResponse(JSONObject jResp) throws JSONException {
			super(jResp);
			// The id is taken as a string from "Data". If that field is missing, the constructor
			// throws and CreateCommentAPI.parseResponse falls back to the base class.
			commentId = jResp.getString("Data");
		}

		public String getCommentId() {
			return commentId;
		}
	}
}
