/*
 * Fetches a page of gift-sending records from the GetGiftDetail endpoint. The request uses a gift
 * type, a count, an optional last id and a fresh flag. getRequestParams serializes these under an
 * "arg" wrapper. parseResponse builds GetGiftInfoResponse, which reads a total count and converts
 * each "Logs" entry into a GiftSendLogEntryDTO through GsonUtil. Unlike its neighbours, this class
 * returns null when parsing fails.
 */
package com.jh.mvp.play.net;

import android.text.TextUtils;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.play.entity.GiftSendLogEntryDTO;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取送礼记录
 * 
 */
public class GetGiftDetailAPI extends BBStoryServerAPI {

	private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.GiftSV.svc/GetGiftDetail";
	private String mAppId;
	private String mTypeId;
	private int mCount;
	private String mLastId;
	/**
	 * Sent as a JSON boolean under "IsFresh".
	 */
	private boolean mIsFresh;

	public GetGiftDetailAPI(String appId, String typeId, int count,
			String lastId, boolean isFresh) {
		super(RELATIVE_URL);
		mAppId = appId;
		mTypeId = typeId;
		mCount = count;
		mLastId = lastId;
		mIsFresh = isFresh;
	}

	@Override
	protected BasicResponse parseResponse(JSONObject response) {
		try {
			GetGiftInfoResponse resp = new GetGiftInfoResponse(response);
			return resp;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A JSONException from the response constructor ends here with null, not with the base
		// class's result, so callers must check for null.
		return null;
	}

	@Override
	protected String getRequestParams() {
		StringBuffer requestParams = new StringBuffer();
		try {
			JSONObject obj = new JSONObject();
			obj.put("AppId", mAppId);
			obj.put("TypeId", mTypeId);
			obj.put("Count", mCount);
			// TextUtils.isEmpty is true for both null and "", so in either case the LastId key is
			// left out.
			if (!TextUtils.isEmpty(mLastId)) {
				obj.put("LastId", mLastId);
			}
			obj.put("IsFresh", mIsFresh);
			requestParams.append("{\"arg\":").append(obj.toString())
					.append("}");
		} catch (JSONException e) {
			// The puts all come before the append, so a failure leaves the buffer untouched and an
			// empty string is returned.
			e.printStackTrace();
		}
		return requestParams.toString();
	}

	public static class GetGiftInfoResponse extends BasicResponse {

		/**
		 * The server's total count, which can differ from the size of the list actually parsed.
		 */
		private int mTotalCount = 0;
		private List<GiftSendLogEntryDTO> mGiftInfos;

		public GetGiftInfoResponse(JSONObject jResp) throws JSONException {
			super(jResp);
			mGiftInfos = new ArrayList<GiftSendLogEntryDTO>();

			JSONObject jData = jResp.getJSONObject("Data");
			// optInt yields 0 when "Count" is absent or not numeric.
			mTotalCount = jData.optInt("Count");
			// optJSONArray returns null when "Logs" is missing or not an array; the list then
			// stays empty rather than throwing.
			JSONArray jArr = jData.optJSONArray("Logs");
			if (jArr != null) {
				for (int i = 0; i < jArr.length(); i++) {
					// The try sits inside the loop, so an entry that fails is printed and skipped.
					// For example, three logs with one bad entry yield a list of two.
					try {
						String jsonString = jArr.getString(i).toString();
						GiftSendLogEntryDTO s = GsonUtil.parseMessage(
								jsonString, GiftSendLogEntryDTO.class);
						mGiftInfos.add(s);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		public List<GiftSendLogEntryDTO> getGiftDetailList() {
			return mGiftInfos;
		}

		public int getTotalCount() {
			return mTotalCount;
		}
	}

}
