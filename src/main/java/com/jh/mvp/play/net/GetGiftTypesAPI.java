/*
 * Fetches available gift types from the GetTypes endpoint. The request sends app id, a count and a
 * last id as a bare JSON object. parseResponse builds MyGetGiftTypesAPI, which turns every object
 * in the "Data" array into a GetGiftTypesList through GsonUtil. If that constructor throws,
 * parseResponse falls back to the base class's parsing.
 */
package com.jh.mvp.play.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.play.entity.GetGiftTypesList;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取礼物列表
 * 
 */
public class GetGiftTypesAPI extends BBStoryServerAPI {

	private static final String GET_GIFT_TYPES_PATH = "/Pelmedor.AMP.MVP.SV.GiftSV.svc/GetTypes";

	private String mAppId;
	private int mCount;
	private String mLastId;

	public GetGiftTypesAPI(String appId, int count, String lastId) {
		super(GET_GIFT_TYPES_PATH);
		mAppId = appId;
		mCount = count;
		mLastId = lastId;
	}

	@Override
	protected String getRequestParams() {
		JSONObject parameters = new JSONObject();
		String reqParams = null;
		try {
			parameters.put("AppId", mAppId);
			parameters.put("Count", mCount);
			// A null last id makes org.json drop the key, so the body then has only AppId and
			// Count.
			parameters.put("LastId", mLastId);

			// There is no "arg" wrapper here; the flat object itself is the body.
			reqParams = parameters.toString();

		} catch (JSONException e) {
			e.printStackTrace();
			reqParams = super.getRequestParams();
		}
		return reqParams;
	}

	@Override
	protected BasicResponse parseResponse(JSONObject response) {
		try {
			return new MyGetGiftTypesAPI(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after the constructor throws, because the try block returns otherwise.
		return super.parseResponse(response);
	}

	public static class MyGetGiftTypesAPI extends BasicResponse {
		private List<GetGiftTypesList> giftTypesList;

		public MyGetGiftTypesAPI(JSONObject jResp) throws JSONException {

			super(jResp);
			// "Data" must be an array, or the constructor throws before the list is even created.
			JSONArray lstType = jResp.getJSONArray("Data");
			giftTypesList = new ArrayList<GetGiftTypesList>();
			for (int i = 0; i < lstType.length(); i++) {
				// The whole list fails on the first element that is not an object, because there
				// is no per-element catch. GetGiftDetailAPI, by contrast, skips bad entries and
				// keeps the rest.
				JSONObject jListenerData = lstType.getJSONObject(i);
				String strData = jListenerData.toString();
				GetGiftTypesList giftTypes = GsonUtil.parseMessage(strData,
						GetGiftTypesList.class);
				giftTypesList.add(giftTypes);

			}

		}

		public List<GetGiftTypesList> getGiftTypesList() {
			return giftTypesList;
		}
	}

}
