/*
 * Sends a ReviewStory request of fixed type 4 for one story. The relative path goes to the base
 * class at construction, and getRequestParams builds the body from the stored story version id and
 * the app-wide app id.
 */
package com.jh.mvp.mystory.net;

import com.jh.common.app.application.AppSystem;
import com.jh.mvp.common.net.BBStoryServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消收藏某个节目
 *
 */
public class DeleteMyCollectStoryAPI extends BBStoryServerAPI
{
	private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.UserSV.svc/ReviewStory";
	private String mStoryVersionId;
	public DeleteMyCollectStoryAPI(String storyVersionId)
	{
		super(RELATIVE_URL);
		mStoryVersionId = storyVersionId;
	}
	@Override
	protected String getRequestParams()
	{
		JSONObject jsonObject = new JSONObject();
		String params;
		try
		{
			jsonObject.put("Type", 4);
			jsonObject.put("StoryId", mStoryVersionId);
			jsonObject.put("AppId", AppSystem.getInstance().getAppId());
			
			StringBuffer buffer = new StringBuffer();
			// The object is wrapped by hand as a one-element array under "arg", e.g.
			// {"arg":[{"Type":4,"StoryId":"s1","AppId":"a1"}]}, with key order left to JSONObject.
			buffer.append("{\"arg\"").append(":[");
			buffer.append(jsonObject.toString());
			buffer.append("]}");
			params = buffer.toString();
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			// If any put fails, the base class's default parameters are sent instead of a partial
			// body.
			params = super.getRequestParams();
		}
		return params;
	}

}
