/*
 * Requests a page of recently listened stories. The caller's app id, page size and last-held id
 * are wrapped as {"arg":{...}}. The reply's Data array is mapped element by element into
 * CategoryStoryResponseDTO objects by GetRecentListenedResponse, which parseResponse returns.
 */
package com.jh.mvp.mystory.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.story.entity.CategoryStoryResponseDTO;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecentListenedAPI extends BBStoryServerAPI {
	private final static String RECENT_LISTENED_PATH = "/Pelmedor.AMP.MVP.SV.StorySV.svc/GetRecentListened";
	private String mAppId;
	private int mCount;
	private String mLastId;

	public GetRecentListenedAPI(String appId,int count,String lastId) {
		super(RECENT_LISTENED_PATH);
		mAppId = appId;
		mCount = count;
		mLastId = lastId;

	}

	@Override
	protected String getRequestParams() {
		JSONObject json = new JSONObject();
		String params;
		try {
			json.put("AppId", mAppId);
			json.put("Count", mCount);
			// org.json removes a key whose value is null, so a null lastId leaves LastId out of
			// the body, while an empty string is still sent.
			json.put("LastId", mLastId);
			StringBuffer buffer = new StringBuffer();
			// The wrapper holds a bare object, not an array, e.g. count 20 gives
			// {"arg":{"AppId":"a1","Count":20,"LastId":"x"}}.
			buffer.append("{\"arg\":").append(json.toString()).append("}");
			params = buffer.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			params = super.getRequestParams();
		}
		return params;
	}

	@Override
	protected BasicResponse parseResponse(JSONObject json) {
		BasicResponse response;
		try {
			response = new GetRecentListenedResponse(json);
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed reply yields the base response instead of the subclass that carries the
			// list.
			response = super.parseResponse(json);
		}
		return response;
	}

	public static class GetRecentListenedResponse extends BasicResponse {
		private List<CategoryStoryResponseDTO> recentListenedList;

		public GetRecentListenedResponse(JSONObject json) throws JSONException {
			super(json);
			JSONArray list = json.getJSONArray("Data");
			recentListenedList = new ArrayList<CategoryStoryResponseDTO>();
			// No null check is made on the parsed value, so the list gets exactly one entry per
			// Data element.
			for (int i = 0; i < list.length(); i++) {
				JSONObject obj = list.getJSONObject(i);
				CategoryStoryResponseDTO listenedList = GsonUtil.parseMessage(obj.toString(),
						CategoryStoryResponseDTO.class);
				recentListenedList.add(listenedList);
			}
		}

		public List<CategoryStoryResponseDTO> getRecentListenedList() {
			return recentListenedList;
		}

	}
}
