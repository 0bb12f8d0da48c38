/*
 * Reads the shared IsSuccess, Message and Code fields of a server reply into immutable values;
 * APIFinishCallback is the hook that receives the result.
 */
package com.jh.mvp.common.net;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicResponse {
	
	public static final int SUCCESS = 0;
	public static final int FAIL = 1;
	
	public static final int TOKEN_EXPIRED = 17;
	
	public interface APIFinishCallback{
		public void onRemoteApiFinish(BasicResponse resp, String displayErrMessage);
	}
	
	private static final String TAG_IsSUCCESS = "IsSuccess";
	private static final String TAG_MESSAGE = "Message";
	private static final String TAG_CODE = "Code";
	
	private final boolean status;
	private final String msg;
	private final String code;

	/**
	 * A missing key gives false or null rather than an error. A JSONException comes only from a
	 * key that is present with an unusable value, e.g. IsSuccess set to "yes".
	 */
	public BasicResponse(JSONObject json) throws JSONException{
		if(json.has(TAG_IsSUCCESS))
			status = json.getBoolean(TAG_IsSUCCESS);
		else 
			status = false;
		if(json.has(TAG_MESSAGE))
			msg = json.getString(TAG_MESSAGE);
		else
			msg = null;
		if(json.has(TAG_CODE))
			code = json.getString(TAG_CODE);
		else
			code = null;
	}
	
	public boolean getStatus(){
		return status;
	}
	
	public String getMessage(){
		return msg;
	}
	
	public String getCode() {
		return code;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("status = " + status).append(",");
		sb.append("msg = " + msg).append(",");
		sb.append("code = " + code);
		return sb.toString();
	}
}
