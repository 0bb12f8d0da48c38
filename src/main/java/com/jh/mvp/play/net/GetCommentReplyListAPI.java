/*
 * Fetches a comment and its replies from the GetCommentReplyList endpoint. The request is keyed by
 * comment id, with a reply count and a last id. The constructor stores these. getRequestParams
 * sends them under an "arg" wrapper. parseResponse builds GetCommentReplyListResponse, which maps
 * the "Data" object onto CommentReplyResponse through GsonUtil.
 */
package com.jh.mvp.play.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.play.entity.CommentReplyResponse;
import com.jh.util.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取评论及其回复
 * 
 */
public class GetCommentReplyListAPI extends BBStoryServerAPI {

	private static final String GET_COMMENT_REPLY_PATH = "/Pelmedor.AMP.MVP.SV.CommentSV.svc/GetCommentReplyList";
	private String mAppId;
	private String mCommentId;
	/**
	 * Sent as given; how many replies come back, and from where, is decided by the server.
	 */
	private int mReplyCount;
	private String mLastId;

	public GetCommentReplyListAPI(String appId, String commentId,
			int replyCount, String lastId) {
		super(GET_COMMENT_REPLY_PATH);
		mAppId = appId;
		mCommentId = commentId;
		mReplyCount = replyCount;
		mLastId = lastId;
	}

	@Override
	protected String getRequestParams() {
		JSONObject parameters = new JSONObject();
		String reqParams = null;
		try {
			parameters.put("AppId", mAppId);
			parameters.put("CommentId", mCommentId);
			parameters.put("ReplyCount", mReplyCount);
			// With org.json, putting a null value removes the key, so a null last id means LastId
			// is simply absent from the body.
			parameters.put("LastId", mLastId);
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
			return new GetCommentReplyListResponse(response);
		} catch (JSONException e) {
			e.printStackTrace();
			return super.parseResponse(response);
		}
	}

	public static class GetCommentReplyListResponse extends BasicResponse {
		/**
		 * Package-private, so classes in the same package can read it directly as well as through
		 * getCommentReplyList.
		 */
		CommentReplyResponse replyResponse;

		public GetCommentReplyListResponse(JSONObject jResp)
				throws JSONException {
			super(jResp);
			// getJSONObject throws if "Data" is missing or is not an object, which sends
			// parseResponse to the base class's fallback.
			JSONObject jData = jResp.getJSONObject("Data");
			// The org.json object is turned back into text because GsonUtil.parseMessage takes a
			// JSON string and maps it onto the target class.
			String strData = jData.toString();
			replyResponse = GsonUtil.parseMessage(strData,
					CommentReplyResponse.class);
		}

		public CommentReplyResponse getCommentReplyList() {
			return replyResponse;
		}
	}
}
