/*
 * Fetches the media URLs attached to a story from the GetPictureUrls endpoint. The request sends
 * app and story ids as a bare JSON object. parseResponse builds GetPictureUrlsResponse, which
 * copies every string in the "Data" array into a list. If that copy throws, parseResponse falls
 * back to the base class's parsing.
 */
package com.jh.mvp.play.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 获取故事相关的媒体文件url
 *
 */
public class GetPictureUrlsAPI extends BBStoryServerAPI {

	private static final String GET_STORY_MEDIA_URL = "/Pelmedor.AMP.MVP.SV.StorySV.svc/GetPictureUrls";
	private String mAppId;
	private String mStoryId;

	public GetPictureUrlsAPI(String appId, String storyId) {
		
		super(GET_STORY_MEDIA_URL);
		mAppId = appId;
		mStoryId = storyId;

	}

	@Override
	protected String getRequestParams() {
		JSONObject parameters = new JSONObject();
		String reqParams = null;
		try {
			// The keys start lowercase, and the object is sent without an "arg" wrapper.
			parameters.put("appId", mAppId);
			parameters.put("storyId", mStoryId);

			reqParams = parameters.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// A put failure substitutes the base class's parameters for this body.
			reqParams = super.getRequestParams();
		}

		return reqParams;
	}

	@Override
	protected BasicResponse parseResponse(JSONObject response) {
		try {
			GetPictureUrlsResponse resp = new GetPictureUrlsResponse(response);
			return resp;
		} catch (JSONException e) {
			e.printStackTrace();
			return super.parseResponse(response);
		}
	}

	public static class GetPictureUrlsResponse extends BasicResponse {

		private List<String> pictureUrls;

		public GetPictureUrlsResponse(JSONObject jResp) throws JSONException {
			super(jResp);
			pictureUrls = new ArrayList<String>();
			
			// "Data" must be an array, or getJSONArray throws and parseResponse falls back to the
			// base class.
			JSONArray array = jResp.getJSONArray("Data");
			// Order is preserved. For example, ["u1","u2"] gives a two-item list with "u1" first;
			// an empty array gives an empty list, never null.
			for(int i=0;i<array.length();i++){
				pictureUrls.add(array.getString(i));
			}

		}

		public List<String> getPictureUrls() {
			return pictureUrls;
		}
	}

}
