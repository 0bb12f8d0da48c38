/*
 * Records a story share with the server, sending the share channel, story id, link, description
 * and app id. getRequestParams writes them as a flat JSON object without an "arg" wrapper.
 * parseResponse wraps the reply in MyShareStoryAPI, which keeps the whole reply as text.
 */
package com.jh.mvp.play.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享
 */
public class ShareStoryAPI extends BBStoryServerAPI {
	private static final String SHARE_STORY_PATH = "/Pelmedor.AMP.MVP.SV.UserSV.svc/ShareStory";

	private int mWay; // 分享途径
	private String mStoryId; // 故事编号
	private String mLink; // 分享连接地址
	private String mDescription; // 分享描述
	private String mAppId; // 应用编号
	
	
	public ShareStoryAPI(int way, String storyId,String link,String description, String appId){
		super(SHARE_STORY_PATH);
		mWay = way;
		mStoryId = storyId;
		mLink = link;
		mDescription = description;
		mAppId = appId;
		
	}
	
	@Override
	protected String getRequestParams() {
		JSONObject json = new JSONObject();
		try {
			json.put("Way", mWay);
			json.put("StoryId", mStoryId);
			json.put("Link", mLink);
			json.put("Description", mDescription);
			json.put("AppId", mAppId);
			
			// If a put throws a JSONException, the method returns the superclass request
			// parameters instead.
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return super.getRequestParams();
	}

    @Override
    protected BasicResponse parseResponse(JSONObject json) {
	try {
	    return new MyShareStoryAPI(json);
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return super.parseResponse(json);
    }

	public static class MyShareStoryAPI extends BasicResponse {
		private String returnValue;

		public MyShareStoryAPI(JSONObject json) throws JSONException {
		    super(json);
		    // The reply is not picked apart; getShareStoryValue returns the entire JSON object as
		    // a string, including any fields the base class also reads.
		    returnValue = json.toString();
		}

		public String getShareStoryValue() {
			return returnValue;
		}
	}
}
