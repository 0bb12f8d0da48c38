/*
 * Requests the category list for an app, optionally limited to the children of one parent. The
 * reply's Data array is parsed into MediaCategoryDTO objects.
 */
package com.jh.mvp.category.net;

import android.text.TextUtils;

import com.jh.mvp.category.entity.MediaCategoryDTO;
import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCategoriesAPI extends BBStoryServerAPI {

	private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.CategorySV.svc/GetCategories";

	private String mAppId;
	private String mParentId;

	public GetCategoriesAPI(String appId) {
		super(RELATIVE_URL);
		mAppId = appId;
	}
	
	/**
	 * The two-argument form sets the parent id; the one-argument form leaves it null.
	 */
	public GetCategoriesAPI(String appId,String ParentId){
		super(RELATIVE_URL);
		mAppId = appId;
		mParentId = ParentId;
	}

	@Override
	protected String getRequestParams() {
		JSONObject arg = new JSONObject();
		String params = null;
		try {
			arg.put("AppId", mAppId);
			// ParentId is sent only when non-empty, so null and an empty string both omit the key.
			// For example, app A with parent P gives arg containing AppId A and ParentId P,
			// wrapped under arg.
			if (!TextUtils.isEmpty(mParentId)) {
				arg.put("ParentId", mParentId);
			}
			StringBuffer requestParams = new StringBuffer();
			requestParams.append("{\"arg\":").append(arg.toString()).append("}");
			params = requestParams.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return super.getRequestParams();
		}
		return params;
	}

	@Override
	protected BasicResponse parseResponse(JSONObject jsonResponse) {
		// Null is returned when the response constructor throws.
		GetCategoriesResponse response = null;
		try {
			response = new GetCategoriesResponse(jsonResponse);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	public static class GetCategoriesResponse extends BasicResponse {
		private List<MediaCategoryDTO> mCategoryList = new ArrayList<MediaCategoryDTO>();

		public GetCategoriesResponse(JSONObject response) throws JSONException {
			super(response);
			// A missing or non-array Data throws, and parseResponse then returns null. An element
			// that getString rejects is only logged and skipped, so the list can be shorter than
			// the array.
			JSONArray obj = response.getJSONArray("Data");
			for (int i = 0; i < obj.length(); i++) {
				try {
					String str = obj.getString(i).toString();
					MediaCategoryDTO s = GsonUtil.parseMessage(str, MediaCategoryDTO.class);
					mCategoryList.add(s);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Never null; the list is empty when Data is an empty array.
		 */
		public List<MediaCategoryDTO> getCategoryList() {
			return mCategoryList;
		}
	}
}
