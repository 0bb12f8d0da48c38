/*
 * Reports the end of a listening session to the EndListen endpoint. It sends app, story, begin
 * time, listener, a seconds count and a stop position. The constructor stores them.
 * getRequestParams serializes them under an "arg" wrapper. No parseResponse override exists, so
 * the reply is handled entirely by the base class.
 */
package com.jh.mvp.play.net;

import com.jh.mvp.common.net.BBStoryServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 停止播放故事
 *
 */
public class EndListenAPI extends BBStoryServerAPI {

	private static final String END_LISTEN_PATH = "/Pelmedor.AMP.MVP.SV.UserSV.svc/EndListen"
			;
	private String mAppId;
	/**
	 * Kept as a string, the same type that BeginListenResponse.getBeginListenTime returns, and
	 * sent unchanged.
	 */
	private String mBeginTime;
	private String mListenerId;
	/**
	 * Both ints are written as JSON numbers; no unit conversion or range check happens here.
	 */
	private int mSeconds;
	private int mStopPosition;
	private String mStoryId;

	public EndListenAPI(final String appId, final String beginTime,
			final String listenerId, final int seconds, final int stopPosition,
			final String storyId) {
		super(END_LISTEN_PATH);
		mAppId = appId;
		mBeginTime = beginTime;
		mListenerId = listenerId;
		mSeconds = seconds;
		mStopPosition = stopPosition;
		mStoryId = storyId;
	}

	@Override
	protected String getRequestParams() {
		JSONObject parameters = new JSONObject();
		String reqParams = null;
		try {
			parameters.put("AppId", mAppId);
			parameters.put("StoryId", mStoryId);
			parameters.put("BeginTime", mBeginTime);
			parameters.put("ListenerId", mListenerId);
			parameters.put("Seconds", mSeconds);
			parameters.put("StopPosition", mStopPosition);
			StringBuffer requestParams = new StringBuffer();
			// This produces
			// {"arg":{"AppId":…,"StoryId":…,"BeginTime":…,"ListenerId":…,"Seconds":…,"StopPosition":…}}.
			requestParams.append("{\"arg\":").append(parameters.toString())
					.append("}");
			reqParams = requestParams.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			reqParams = super.getRequestParams();
		}
		return reqParams;
	}
}
