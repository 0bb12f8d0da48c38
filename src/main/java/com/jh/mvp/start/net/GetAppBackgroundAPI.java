/*
 * Requests the advertising start-page image address for the current app. The request body is a
 * JSON object carrying the app id. The target URL is the FaceShareUrl base address joined with one
 * of two service paths, chosen by the approval flag read at construction. The reply is parsed into
 * GetAppBackgroundResponse, whose Data field holds the image address.
 */
package com.jh.mvp.start.net;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.application.ApprovalAddress;
import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

/****************************************************
 * 描述：获取广告启动页地址
 ***************************************************/
public class GetAppBackgroundAPI extends BBStoryServerAPI {
	private final static String APPBASEURL = AddressConfig.getInstance().getAddress("FaceShareUrl");
	private final static String APPROVAL_BG_FALSE = "Pelmedor.AMP.App.SV.StartImgSV.svc/GetAppBackgroundImage";
	private final static String APPROVAL_BG_TRUE= "Pelmedor.AMP.App.SV.StartImgSV.svc/GetNewAppBackgroundImage";
	/**
	 * Overwritten from the approval flag in the constructor and never reread, so a later change to
	 * the flag does not affect an existing instance.
	 */
	private boolean isApprove = true;
	
	public GetAppBackgroundAPI(){
		super("Pelmedor.AMP.App.SV.StartImgSV.svc/GetNewAppBackgroundImage");
		//根据审核标记决定使用哪个启动图地址
		isApprove = ApprovalAddress.getInstance().isApprovalFlag();
	}
	
	@Override
	protected String getRequestParams() {
		JSONObject jsonObject = new JSONObject();
		String param = "";
		try {
			jsonObject.put("appId",AppSystem.getInstance().getAppId());
			param = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// If building the JSON fails, the base class's default parameters are sent instead.
			param = super.getRequestParams();
		}
		return param;
	}

	@Override
	protected BasicResponse parseResponse(JSONObject object) {
		BasicResponse response;
		try {
			response = new GetAppBackgroundResponse(object);
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply without a string-convertible Data field makes the response constructor
			// throw, and the base class's parsing is used instead.
			response = super.parseResponse(object);
		}
		return response;
	}
	
	@Override
	protected String getAbsoluteUrl(){
		return isApprove? APPBASEURL + APPROVAL_BG_TRUE: APPBASEURL + APPROVAL_BG_FALSE;
	}
	
	public static class GetAppBackgroundResponse extends BasicResponse{
		/** 广告启动页地址 */
		private String bgUrl;
		
		public GetAppBackgroundResponse(JSONObject object) throws JSONException{
			super(object);
			bgUrl = object.getString("Data");
		}

		public String getBackgroundUrl() {
			return bgUrl;
		}
	}
}
