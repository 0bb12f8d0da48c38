/*
 * Sends the app, story and listener ids to the BeginListen endpoint and reads back the value the
 * server returns under "Data". The constructor only stores the three ids. getRequestParams builds
 * the request body from them, and parseResponse builds a BeginListenResponse from the reply. If
 * the "Data" string cannot be read, parseResponse hands the reply to the base class instead.
 */
package com.jh.mvp.play.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开始播放故事
 * 
 */
public class BeginListenAPI extends BBStoryServerAPI {

	private static final String BEGIN_LISTEN_PATH = "/Pelmedor.AMP.MVP.SV.UserSV.svc/BeginListen";
	private String mAppId;
	private String mStoryId;
	private String mListenerId;

	public BeginListenAPI(final String appId, final String storyId, final String listenerId) {
		super(BEGIN_LISTEN_PATH);
		mAppId = appId;
		mStoryId = storyId;
		mListenerId = listenerId;
	}
	
	@Override
	protected String getRequestParams() {
		JSONObject parameters = new JSONObject();
		String reqParams = null;
		try {
			parameters.put("AppId", mAppId);
			parameters.put("StoryId", mStoryId);
			parameters.put("ListenerId", mListenerId);
			StringBuffer requestParams = new StringBuffer();
			// The parameters are nested one level down, so the body reads
			// {"arg":{"AppId":…,"StoryId":…,"ListenerId":…}} rather than the bare object.
			requestParams.append("{\"arg\":").append(parameters.toString()).append("}");
			reqParams = requestParams.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// If any put throws, the partly filled object is dropped and the base class's request
			// parameters are returned in its place.
			reqParams = super.getRequestParams();
		}
		return reqParams;
	}

	@Override
	protected BasicResponse parseResponse(JSONObject response) {
		try {
			return new BeginListenResponse(response);
		} catch (JSONException e) {
			e.printStackTrace();
			return super.parseResponse(response);
		}
	}
	
	public static class BeginListenResponse extends BasicResponse {
		private String beginListenTime;

		public BeginListenResponse(JSONObject jResp) throws JSONException {
			super(jResp);
			// getString throws when "Data" is absent, which sends parseResponse to its fallback.
			// The value is kept exactly as the server's string and is not parsed into a time type.
			beginListenTime = jResp.getString("Data");
		}
		
		public String getBeginListenTime() {
			return beginListenTime;
		}
	}
	
}
