/*
 * Requests a page of hot search keywords, starting at fromIndex and limited to count. The reply's
 * Data array is collected as strings.
 */
package com.jh.mvp.category.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHotKeywordsAPI extends BBStoryServerAPI {

	private int fromIndex;
	private int count;
	private String appId;
	private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.StorySV.svc/GetHotKeywords";

	/**
	 * This form leaves appId null; org.json's put drops a key whose value is null, so the request
	 * then carries only fromIndex and count.
	 */
	public GetHotKeywordsAPI(int fromIndex,int count) {
		super(RELATIVE_URL);
		this.fromIndex = fromIndex;
		this.count = count;
	}
	
	public GetHotKeywordsAPI(int fromIndex,int count,String appId) {
		super(RELATIVE_URL);
		this.fromIndex = fromIndex;
		this.count = count;
		this.appId = appId;
	}

	@Override
	protected String getRequestParams() {
		String params = "";
		try {
			// The body is the flat object, not wrapped under arg. For example, 0, 10 and app A
			// give fromIndex 0, count 10 and appId A.
			JSONObject obj  = new JSONObject();
			obj.put("fromIndex", fromIndex);
			obj.put("count", count);
			obj.put("appId",appId);
			params = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			params = super.getRequestParams();
		}
		return params;
	}

	@Override
	protected BasicResponse parseResponse(JSONObject jsonResponse) {
		GetHotKeywordsResponse response = null;
		try {
			response = new GetHotKeywordsResponse(jsonResponse);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	public static class GetHotKeywordsResponse extends BasicResponse {
		private List<String> mHotKeywords = new ArrayList<String>();

		public GetHotKeywordsResponse(JSONObject response) throws JSONException {
			super(response);
			// optJSONArray returns null when Data is missing or not an array, which leaves an
			// empty keyword list instead of failing.
			JSONArray array = response.optJSONArray("Data");
			if (array != null) {
				for(int i=0; i<array.length();i++) {
					mHotKeywords.add(array.getString(i));
				}
			}
		}

		public List<String> getHotKeywords() {
			return mHotKeywords;
		}
	}
}
