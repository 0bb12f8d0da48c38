/*
 * Requests the single stories the current user has been charged for. The body carries the given
 * app id plus the last user id and login state, read from the login service when getRequestParams
 * runs, wrapped as {"arg":{...}}. The reply's Data object is parsed by GsonUtil into one
 * MyPayMediaResponseDTO, whose story list getCategoryList exposes.
 */
package com.jh.mvp.mystory.net;

import com.jh.common.login.ILoginService;
import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.pay.entity.MyPayMediaDTO;
import com.jh.mvp.pay.entity.MyPayMediaResponseDTO;
import com.jh.util.GsonUtil;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的购买的单节目
 *
 */
public class MyBuyFileAPI extends BBStoryServerAPI {
	private final static String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.StorySV.svc/GetChargedStoryList";
	private String AppId;

	public MyBuyFileAPI(String appId) {
		super(RELATIVE_URL);
		this.AppId = appId;
	}
	
	@Override
	protected String getRequestParams() {
		JSONObject jsonObject = new JSONObject();
		String params;
		try {
			jsonObject.put("AppId", AppId);
			jsonObject.put("CurUserId", ILoginService.getIntance().getLastUserId());
			// IsAnonymousUser is the negation of the login state, so a logged-in user sends false.
			// ClientType is the fixed value 2.
			jsonObject.put("IsAnonymousUser", !ILoginService.getIntance().isUserLogin());
		    jsonObject.put("ClientType", 2);
			
			StringBuffer buffer = new StringBuffer();
			buffer.append("{\"arg\"").append(":");
			buffer.append(jsonObject.toString());
			buffer.append("}");
			params = buffer.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
			params = super.getRequestParams();
		}
		return params;
	}

	@Override
	protected BasicResponse parseResponse(JSONObject json) {
		// There is no base-class fallback here. A reply without a Data object makes this method
		// return null, so callers must handle a null response.
		BasicResponse response = null;
		try {
			response = new getMyBuyFileResponse(json);
		} catch (JSONException e) {
			e.printStackTrace();
			System.out.println("4444444444444444");
			System.out.println("JSONException:" + e.getMessage());
		}
		return response;
	}
	public static class getMyBuyFileResponse extends BasicResponse {
		public MyPayMediaResponseDTO getDto() {
			return dto;
		}

		private MyPayMediaResponseDTO dto;
		public getMyBuyFileResponse(JSONObject json)
				throws JSONException {
			super(json);
			JSONObject jsonObject =  json.getJSONObject("Data");
			dto = GsonUtil.parseMessage(jsonObject.toString(),MyPayMediaResponseDTO.class);
			Log.i("TAG", json.toString());
		}
		/**
		 * Delegates to the DTO parsed in the constructor, so it needs GsonUtil to have returned a
		 * non-null DTO.
		 */
		public List<MyPayMediaDTO> getCategoryList()
		{
			return dto.getStoryList();
		}

	}

}
