/*
 * Requests the gift list of one story and parses the reply into GetStoryGiftsList entries. The
 * constructor stores the app, count, paging id and story id. getRequestParams sends them as a flat
 * JSON object with no "arg" wrapper. parseResponse wraps the reply in MyGetStoryGiftsAPI, which
 * reads the "Data" array.
 */
package com.jh.mvp.play.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.play.entity.GetStoryGiftsList;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStoryGiftsAPI extends BBStoryServerAPI {
	private static final String GET_GIFTS_PATH = "/Pelmedor.AMP.MVP.SV.GiftSV.svc/GetStoryGifts";
	private String mAppId;
	private int  mCount;
	private String mLastId;
	private String mStoryId;
	
	public GetStoryGiftsAPI(String appid, int count, String lastid, String storyId){
	super(GET_GIFTS_PATH);
	mAppId = appid;
	mCount = count;
	mLastId = lastid;
	mStoryId = storyId;
	}
	
	@Override
	protected String getRequestParams() {
		JSONObject json = new JSONObject();
		try {
			json.put("AppId", mAppId);
			json.put("Count", mCount);
			// org.json's put removes a key whose value is null, so a null lastid leaves LastId out
			// of the request.
			json.put("LastId", mLastId);
			json.put("StoryId", mStoryId);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.getRequestParams();
	}

	@Override
	protected BasicResponse parseResponse(JSONObject json) {
		try {
			return new MyGetStoryGiftsAPI(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.parseResponse(json);
	}
	
	public static class MyGetStoryGiftsAPI extends BasicResponse {
		private List<GetStoryGiftsList> storyGiftsList;

		public MyGetStoryGiftsAPI(JSONObject json) throws JSONException {
			super(json);
			// A missing or non-array "Data" throws here, and parseResponse then falls back to the
			// superclass result.
			JSONArray list = json.getJSONArray("Data");
			
			storyGiftsList = new ArrayList<GetStoryGiftsList>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject obj = list.getJSONObject(i);
				// Each gift entry is re-serialized and mapped by Gson, one list element per array
				// element in the same order.
				GetStoryGiftsList gifts = GsonUtil.parseMessage(obj.toString(), GetStoryGiftsList.class);
				storyGiftsList.add(gifts);
			}
		}

		public List<GetStoryGiftsList> getStoryGiftsList() {
			return storyGiftsList;
		}
	}

}
