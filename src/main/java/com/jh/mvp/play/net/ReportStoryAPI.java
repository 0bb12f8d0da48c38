/*
 * Sends a report against one story, with a numeric reason drawn from the constants below.
 * getRequestParams nests AppId, StoryId and Type under an "arg" key. The reply is handled entirely
 * by the base class.
 */
package com.jh.mvp.play.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportStoryAPI extends BBStoryServerAPI {

	private static final String REPORT_PATH = "/Pelmedor.AMP.MVP.SV.UserSV.svc/ReportStory";
	private String mAppId;
	private String mStoryId;
	private int mType;
	
	/**
	 * Reason codes 0 to 3 for the type argument; the constructor passes any int through unchecked.
	 */
	public static final int OTHER = 0;
	public static final int ILLEGAL = 1;
	public static final int JURISPRUDENCE = 2;
	public static final int INFRINGEMENT = 3;

	public ReportStoryAPI(String appid, String storyId, int type){
		super(REPORT_PATH);
		mAppId = appid;
		mStoryId = storyId;
		mType = type;
	}
	
	@Override
	protected String getRequestParams() {
		JSONObject json = new JSONObject();
		try{
			json.put("AppId", mAppId);
			json.put("StoryId", mStoryId);
			json.put("Type", mType);
			
			StringBuffer sb = new StringBuffer();
		    sb.append("{\"arg\":").append(json.toString()).append("}");
		    return sb.toString();
		}catch (JSONException e) {
			      e.printStackTrace();
			    
			}
		return super.getRequestParams();
	}

	/**
	 * No subclass response is built, so callers get whatever the base parseResponse produces.
	 */
	@Override
	protected BasicResponse parseResponse(JSONObject json) {
		return super.parseResponse(json);
	}

}
