/*
 * Sends a DeleteStory request for one story id, with the app id read from the AppSystem instance,
 * as a flat JSON object.
 */
package com.jh.mvp.mystory.net;

import com.jh.common.app.application.AppSystem;
import com.jh.mvp.common.net.BBStoryServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMyRecordStoryAPI extends BBStoryServerAPI {
	private final static String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.StorySV.svc/DeleteStory";
	private String mStoryId;
	
	public DeleteMyRecordStoryAPI(String storyId) {
		super(RELATIVE_URL);
		mStoryId = storyId;
	}
	
	@Override
	protected String getRequestParams() {
		JSONObject json = new JSONObject();
		try {
			json.put("storyId", mStoryId);
			json.put("appId", AppSystem.getInstance().getAppId());
		} catch (JSONException e) {
			// The exception is only logged, and the object built so far is still returned, so the
			// request goes out anyway.
			e.printStackTrace();
		}
		return json.toString();
	}
}
