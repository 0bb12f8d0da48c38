/*
 * Asks the DeleteReply endpoint to remove a reply, identified by app, user and reply ids.
 * getRequestParams sends these as a flat object with lowercase-first keys. parseResponse stores
 * the whole reply as text in MyDeleteReplyAPI, or defers to the base class's parsing if
 * construction throws.
 */
package com.jh.mvp.play.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除回复评论
 * 
 */
public class DeleteReplyAPI extends BBStoryServerAPI {

	private static final String DEL_REPLY_PATH = "/Pelmedor.AMP.MVP.SV.CommentSV.svc/DeleteReply";

	private String mAppId;
	private String mUserId;
	private String mReplyId;

	public DeleteReplyAPI(String appId, String userId, String replyId) {
		super(DEL_REPLY_PATH);
		mAppId = appId;
		mUserId = userId;
		mReplyId = replyId;
	}

	@Override
	protected String getRequestParams() {
		JSONObject parameters = new JSONObject();
		String reqParams = null;
		try {
			// The keys are camel case with a lowercase first letter, and the object is sent bare,
			// with no "arg" wrapper.
			parameters.put("appId", mAppId);
			parameters.put("userId", mUserId);
			parameters.put("replyId", mReplyId);

			reqParams = parameters.toString();

		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSONException the partially built object is abandoned and the base class's
			// parameters are used.
			reqParams = super.getRequestParams();
		}
		return reqParams;
	}

	@Override
	protected BasicResponse parseResponse(JSONObject response) {
		try {
			return new MyDeleteReplyAPI(response);
		} catch (JSONException e) {
			e.printStackTrace();
			return super.parseResponse(response);
		}
	}

	public static class MyDeleteReplyAPI extends BasicResponse {
		private String returnValue;

		public MyDeleteReplyAPI(JSONObject jResp) throws JSONException {
			super(jResp);
			// Keeps the reply serialized back to text. getDelReplyValue returns the whole JSON,
			// and any status inside it is left for the caller to read.
			returnValue = jResp.toString();
		}

		public String getDelReplyValue() {
			return returnValue;
		}
	}

}
