/*
 * Submits stories for review, either as one story given by type, story id and app id, or as a list
 * of StoryReviewDTO. getRequestParams picks the form. A non-empty list becomes a JSON array under
 * "arg"; otherwise "arg" is a single object built from the three string fields. The reply is not
 * split into fields; its whole JSON text is kept as the return value.
 */
package com.jh.mvp.more.net;

import com.jh.mvp.common.entity.StoryReviewDTO;
import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交故事审核
 */

public class UserReviewStoryAPI extends BBStoryServerAPI
{
	private static final String	RELATIVE_URL	= "/Pelmedor.AMP.MVP.SV.UserSV.svc/ReviewStory";
	private String mType;
	private String mStoryId;
	private String mAppId;
	/**
	 * Set only by the list constructor; when it is null or empty, the single-story fields are used
	 * instead.
	 */
	private List<StoryReviewDTO> stories;
	
	public UserReviewStoryAPI(List<StoryReviewDTO> reviewStories)
	{
		super(RELATIVE_URL);
		stories = reviewStories;
	}
	public UserReviewStoryAPI(String type, String storyId, String appId)
	{
		super(RELATIVE_URL);
		this.mType = type;
		this.mStoryId = storyId;
		this.mAppId = appId;
	}

	@Override
	protected String getRequestParams() {

		StringBuffer sb = new StringBuffer();
		try {
			// Produces e.g. {"arg":{"Type":"t","StoryId":"s","AppId":"a"}}. Built from an empty
			// list, the three fields are null, and JSONObject.put with a null value leaves the key
			// out, giving {"arg":{}}.
			if(stories == null || stories.size() == 0){
			      JSONObject summonse = new JSONObject();
			      summonse.put("Type", mType);
			      summonse.put("StoryId", mStoryId);
			      summonse.put("AppId", mAppId);
			      sb.append("{\"arg\":").append(summonse.toString()).append("}");
			}else{
				JSONArray array = new JSONArray();
				 for (int index = 0; index < stories.size(); index++) {
				      JSONObject summons = new JSONObject();
				      summons.put("Type", stories.get(index).getType());
				      summons.put("StoryId", stories.get(index).getStoryId());
				      summons.put("AppId", stories.get(index).getAppId());
				      array.put(summons);
				    }
				 // Two stories give {"arg":[{"Type":..,"StoryId":..,"AppId":..},{...}]}.
				 sb.append("{\"arg\":").append(array.toString()).append("}");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Text is appended only after the JSON is complete, so a JSONException leaves the buffer
		// empty and an empty body is returned.
		return sb.toString();
	}

	@Override
	protected BasicResponse parseResponse(JSONObject jo)
	{
		BasicResponse result = null;
		try
		{
			result = new MyUserReviewStoryAPI(jo);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			result = super.parseResponse(jo);
		}
		return result;
	}

	public static class MyUserReviewStoryAPI extends BasicResponse
	{
		private String returnValue;

		public MyUserReviewStoryAPI(JSONObject jo) throws JSONException
		{
			super(jo);
			// Keeps the entire reply as JSON text for getUserReviewStoryValue.
			returnValue = jo.toString();
		}

		public String getUserReviewStoryValue() {
			return returnValue;
		}
	}
}
