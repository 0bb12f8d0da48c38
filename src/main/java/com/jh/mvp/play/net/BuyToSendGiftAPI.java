/*
 * Posts a gift purchase-and-send to the BuyToSend endpoint. The request carries app, gift type,
 * count, price, receiver, sender and story. The constructor stores these seven values.
 * getRequestParams turns them into one flat JSON object. parseResponse wraps the whole reply in
 * MyBuyToSendGiftAPI, and if that constructor throws it falls back to the base class's parsing.
 */
package com.jh.mvp.play.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自己买送礼
 * 
 */
public class BuyToSendGiftAPI extends BBStoryServerAPI {

	private static final String SEND_GIFT_PATH = "/Pelmedor.AMP.MVP.SV.GiftSV.svc/BuyToSend";

	private String mAppId;
	private String mTypeId;
	/**
	 * Count and price are ints and reach the JSON as numbers, not strings.
	 */
	private int mCount;
	private int mPrice;
	private String mReceiverId;
	private String mSenderId;
	private String mStoryId;

	public BuyToSendGiftAPI(String appId, String typeId, int count, int price,
			String receiverId, String senderId, String storyId) {
		super(SEND_GIFT_PATH);
		mAppId = appId;
		mTypeId = typeId;
		mCount = count;
		mPrice = price;
		mReceiverId = receiverId;
		mSenderId = senderId;
		mStoryId = storyId;
	}

	@Override
	protected String getRequestParams() {
		JSONObject parameters = new JSONObject();
		String reqParams = null;
		try {
			parameters.put("AppId", mAppId);
			parameters.put("TypeId", mTypeId);
			parameters.put("Count", mCount);
			parameters.put("Price", mPrice);
			parameters.put("ReceiverId", mReceiverId);
			parameters.put("SenderId", mSenderId);
			parameters.put("StoryId", mStoryId);

			// This body is the bare parameter object, with no "arg" wrapper around it.
			reqParams = parameters.toString();

		} catch (JSONException e) {
			e.printStackTrace();
			// A failed put discards everything built so far and sends the base class's parameters
			// instead.
			reqParams = super.getRequestParams();
		}
		return reqParams;
	}

	@Override
	protected BasicResponse parseResponse(JSONObject response) {
		try {
			return new MyBuyToSendGiftAPI(response);
		} catch (JSONException e) {
			e.printStackTrace();
			return super.parseResponse(response);
		}
	}

	public static class MyBuyToSendGiftAPI extends BasicResponse {
		private String sendReturnValue;

		public MyBuyToSendGiftAPI(JSONObject jResp) throws JSONException {
			super(jResp);
			// No single field is read here: the entire reply is serialized back to text.
			// getSendGiftValue therefore returns the full JSON, and callers must pick out any
			// field themselves.
			sendReturnValue = jResp.toString();
		}

		public String getSendGiftValue() {
			return sendReturnValue;
		}
	}

}
