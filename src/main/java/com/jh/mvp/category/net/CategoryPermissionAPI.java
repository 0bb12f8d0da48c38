/*
 * Builds the request for the service call that fetches category permission data for the current
 * app and user. The reply's Data object is parsed into a CategoryPermissionRetDTO.
 */
package com.jh.mvp.category.net;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.mvp.category.entity.CategoryPermissionRetDTO;
import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.util.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryPermissionAPI extends BBStoryServerAPI {
	private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.CategorySV.svc/GetCategoryListNotForUser";


	public CategoryPermissionAPI() {
		super(RELATIVE_URL);
	}

	@Override
	protected String getRequestParams() {
		// The arg object holds AppId, the last user id, an anonymous flag that is true when no
		// user is logged in, and ClientType 2, and it is sent wrapped as the value of an arg key.
		JSONObject arg = new JSONObject();
		String params = null;
		try {
			arg.put("AppId",AppSystem.getInstance().getAppId());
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
		// A reply whose Data is missing or not an object throws inside the response constructor,
		// so null is returned.
		CategoryPermissionResponse response = null;
		try {
			response = new CategoryPermissionResponse(jsonResponse);
		} catch (JSONException e) {
			e.printStackTrace();
			System.out.println("4444444444444444");
			System.out.println("JSONException:" + e.getMessage());
		}
		return response;
	}

	public static class CategoryPermissionResponse extends BasicResponse {

		private CategoryPermissionRetDTO dto;
		public CategoryPermissionRetDTO getDto() {
			return dto;
		}
		/**
		 * The base constructor runs first; Data must be a JSON object, which is converted back to
		 * text for GsonUtil.
		 */
		public CategoryPermissionResponse(JSONObject response) throws JSONException {
			super(response);
			JSONObject obj = response.getJSONObject("Data");
			dto = GsonUtil.parseMessage(obj.toString(), CategoryPermissionRetDTO.class);
		}
	}
}
