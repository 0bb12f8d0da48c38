/*
 * Fetches the personal-center profile together with app information for one user and app. The
 * request wraps the two ids, an anonymity flag from the login service and client type 2 inside an
 * "arg" object. The reply's "Data" object is parsed by Gson into a UserReturnDTO, which is then
 * converted to a UserInfo.
 */
package com.jh.mvp.more.net;

import com.jh.common.login.ILoginService;
import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.more.entity.UserReturnDTO;
import com.jh.util.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心获取个人信息
 */

public class UserGetUserInfoAPI extends BBStoryServerAPI
{
	private static final String	RELATIVE_URL	= "/Pelmedor.AMP.MVP.SV.UserSV.svc/GetUserAndAppInfo";
	private String userId;
	private String appId;

	public UserGetUserInfoAPI(String userId, String appId)
	{
		super(RELATIVE_URL);
		this.userId = userId;
		this.appId = appId;
	}

	@Override
	protected String getRequestParams() {

		try {

			JSONObject json = new JSONObject();
			json.put("AppId", appId);
			json.put("UserId", userId);
			// The flag reflects login state when the body is built, not when this object was
			// constructed.
			json.put("IsAnonymousUser", ! ILoginService.getIntance().isUserLogin());
			json.put("ClientType", 2);
			StringBuffer sb = new StringBuffer();
			// Produces e.g.
			// {"arg":{"AppId":"a","UserId":"u","IsAnonymousUser":false,"ClientType":2}}.
			sb.append("{\"arg\":").append(json.toString()).append("}");
			return sb.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.getRequestParams();
	}

	@Override
	protected BasicResponse parseResponse(JSONObject jo)
	{
		BasicResponse result = null;
		try
		{
			result = new GetUserInfoResponse(jo);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			result = super.parseResponse(jo);
		}
		return result;
	}

	public static class GetUserInfoResponse extends BasicResponse
	{
		private UserInfo mUserInfo;

		public GetUserInfoResponse(JSONObject jo) throws JSONException
		{
			super(jo);
            // A missing "Data" object throws JSONException, and parseResponse then falls back to
            // the base response. When Gson yields null, mUserInfo stays null.
            JSONObject obj = jo.getJSONObject("Data");
            UserReturnDTO statusObj = GsonUtil.parseMessage(obj.toString(), UserReturnDTO.class);
            if(statusObj!=null){
                mUserInfo = statusObj.toUserInfo();
            }
		}

		/**
		 * Returns the converted profile, or null when the DTO could not be parsed.
		 */
		public UserInfo  getHistoryId() {
			return mUserInfo;
		}
	}
}
