/*
 * Asks the DeleteComment endpoint to remove a comment, sending the app, user and comment ids.
 * getRequestParams serializes the three stored ids as a flat object. parseResponse wraps the reply
 * in MyDeleteCommentAPI, which keeps the whole reply as text.
 */
package com.jh.mvp.play.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除评论
 * 
 */
public class DeleteCommentAPI extends BBStoryServerAPI {
	private static final String DEL_COMMENT_PATH = "/Pelmedor.AMP.MVP.SV.CommentSV.svc/DeleteComment";

	private String mAppId;
	private String mUserId;
	private String mCommentId;

	public DeleteCommentAPI(String appId, String userId, String commentId) {
		super(DEL_COMMENT_PATH);
		mAppId = appId;
		mUserId = userId;
		mCommentId = commentId;
	}

	@Override
	protected String getRequestParams() {
		JSONObject parameters = new JSONObject();
		String reqParams = null;
		try {
			// These keys begin lowercase (appId, userId, commentId), and the object is sent bare,
			// without an "arg" wrapper.
			parameters.put("appId", mAppId);
			parameters.put("userId", mUserId);
			parameters.put("commentId", mCommentId);

			reqParams = parameters.toString();

		} catch (JSONException e) {
			e.printStackTrace();
			// Any put failure returns the base class's parameters in place of this body.
			reqParams = super.getRequestParams();
		}
		return reqParams;
	}

	@Override
	protected BasicResponse parseResponse(JSONObject response) {
		try {
			return new MyDeleteCommentAPI(response);
		} catch (JSONException e) {
			e.printStackTrace();
			return super.parseResponse(response);
		}
	}

	public static class MyDeleteCommentAPI extends BasicResponse {
		private String returnValue;

		public MyDeleteCommentAPI(JSONObject jResp) throws JSONException {
			super(jResp);
			// The full reply is stored as its JSON text, so getDelCommentValue exposes the
			// complete response rather than a single result field.
			returnValue = jResp.toString();

		}

		public String getDelCommentValue() {
			return returnValue;
		}
	}

}
