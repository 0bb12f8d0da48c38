/*
 * Requests the categories the current user has been charged for, from the category service. The
 * body holds the given app id, the login service's last user id, an anonymity flag and a fixed
 * client type, wrapped as {"arg":{...}}. The Data object of the reply is parsed by GsonUtil into a
 * single MyPaySpecialResponseDTO, whose category list getCategoryList exposes.
 */
package com.jh.mvp.mystory.net;

import com.jh.common.login.ILoginService;
import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.pay.entity.MyPaySpecialDTO;
import com.jh.mvp.pay.entity.MyPaySpecialResponseDTO;
import com.jh.util.GsonUtil;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的购买的专辑
 *
 */
public class MyBuySpecialAPI extends BBStoryServerAPI {
	
	private final static String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.CategorySV.svc/GetChargedCategoryList";
	private String AppId;

	public MyBuySpecialAPI(String appId) {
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
			// The flag is the negation of isUserLogin, so a logged-in user sends false, and both
			// values are read afresh on each call.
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
		// There is no fallback to the base response. A reply without a Data object leaves this
		// null, and callers must check for it.
		BasicResponse response = null;
		try {
			response = new getMyBuySpecialResponse(json);
		} catch (JSONException e) {
			e.printStackTrace();
			System.out.println("4444444444444444");
			System.out.println("JSONException:" + e.getMessage());
		}
		return response;
	}
	public static class getMyBuySpecialResponse extends BasicResponse {
		public MyPaySpecialResponseDTO getDto() {
			return dto;
		}

		private MyPaySpecialResponseDTO dto;
		public getMyBuySpecialResponse(JSONObject json)
				throws JSONException {
			super(json);
			JSONObject jsonObject =  json.getJSONObject("Data");
			dto = GsonUtil.parseMessage(jsonObject.toString(),MyPaySpecialResponseDTO.class);
			Log.i("TAG", json.toString());
		}
		/**
		 * Delegates to the DTO from the constructor, so it needs GsonUtil to have produced a
		 * non-null DTO.
		 */
		public List<MyPaySpecialDTO> getCategoryList()
		{
			return dto.getCategoryList();
		}

	}

}
