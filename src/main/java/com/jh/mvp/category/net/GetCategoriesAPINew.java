/*
 * Requests the categories along with recommended stories for an app and the current user. The
 * reply's Data object is parsed into one CategoryDTONew.
 */
package com.jh.mvp.category.net;

import android.text.TextUtils;

import com.jh.common.login.ILoginService;
import com.jh.mvp.category.entity.CategoryDTONew;
import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.util.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取分类
 */
public class GetCategoriesAPINew extends BBStoryServerAPI {

	private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.CategorySV.svc/GetCategoriesWithRecommendedStories";

	private String mAppId;

	/**
	 * 二级分类ID,如果没有则传入null
	 */
	private String mParentId;
	
	public GetCategoriesAPINew(String appId) {
		super(RELATIVE_URL);
		mAppId = appId;
	}
	
	public GetCategoriesAPINew(String appId,String ParentId){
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
			// ParentId is added only when non-empty, so the null passed by the one-argument
			// constructor omits it.
			if (!TextUtils.isEmpty(mParentId)) {
				arg.put("ParentId", mParentId);
			}
			// IsAnonymousUser is the negation of isUserLogin, so a logged-in user sends false;
			// ClientType is always 2.
			arg.put("CurUserId", ILoginService.getIntance().getLastUserId());
			arg.put("IsAnonymousUser", !ILoginService.getIntance().isUserLogin());
			arg.put("ClientType", 2);
			StringBuffer requestParams = new StringBuffer();
			requestParams.append("{\"arg\":").append(arg.toString()).append("}");
			params = requestParams.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// If building the JSON fails, the base class's parameters are sent instead.
			return super.getRequestParams();
		}
		return params;
	}

	@Override
	protected BasicResponse parseResponse(JSONObject jsonResponse) {
		// Null is returned when Data is missing or not a JSON object.
		GetCategoriesResponse response = null;
		try {
			response = new GetCategoriesResponse(jsonResponse);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	public static class GetCategoriesResponse extends BasicResponse {

		private CategoryDTONew dto;
		public CategoryDTONew getDto() {
			return dto;
		}

		/**
		 * Data must be a single object, not an array, and it is parsed whole into one DTO.
		 */
		public GetCategoriesResponse(JSONObject response) throws JSONException {
			super(response);
			JSONObject obj = response.getJSONObject("Data");
			dto = GsonUtil.parseMessage(obj.toString(), CategoryDTONew.class);
		}
	}
}
