/*
 * Requests the gifts linked to one user and parses the reply into GetUserGiftsList entries.
 * getRequestParams nests the stored arguments under an "arg" key and leaves LastId out when it is
 * empty. GetUserGiftResponse reads "Data" leniently, so a reply without that array still produces
 * a response with an empty list.
 */
package com.jh.mvp.play.net;

import android.text.TextUtils;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.play.entity.GetUserGiftsList;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserGiftsAPI extends BBStoryServerAPI {

	private static final String USER_GIFTS_PATH = "/Pelmedor.AMP.MVP.SV.GiftSV.svc/GetUserGifts";
	//　应用ＩＤ
	private String mAppId;
	//　要返回的数量
	private int mCount;
	//　上次最后ＩＤ
	private String mLastId;
	//　用户Id
	private String mUserId;
	
	public GetUserGiftsAPI(String appid ,int count ,String lastid , String userId){
		super(USER_GIFTS_PATH);
		mAppId = appid;
		mCount = count;
		mLastId = lastid;
		mUserId = userId;
	}

	
	@Override
	protected String getRequestParams() {
			JSONObject obj = new JSONObject();
			StringBuffer sb = new StringBuffer();
			try {
				obj.put("AppId", mAppId);
				obj.put("Count", mCount);
				// TextUtils.isEmpty is true for both null and "", so a first-page call without a
				// last id sends only AppId, Count and UserId.
				if(!TextUtils.isEmpty(mLastId)){
					obj.put("LastId", mLastId);
				}
				
				obj.put("UserId", mUserId);
				
				// The wrapper is appended only after every put succeeds, so if a put throws, the
				// method returns an empty string.
				sb.append("{\"arg\":")
				.append(obj.toString())
				.append("}");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return sb.toString();
	}
	
	

	@Override
	protected BasicResponse parseResponse(JSONObject json) {
		
		try {
			return new GetUserGiftResponse(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return super.parseResponse(json);
	}
	
	public static class GetUserGiftResponse extends BasicResponse {
		
		private List<GetUserGiftsList> userGiftsList;  
		
		public GetUserGiftResponse(JSONObject json) throws JSONException {
			super(json);
			
			// optJSONArray returns null instead of throwing when "Data" is missing or not an
			// array; the null check below then leaves userGiftsList empty.
			JSONArray list = json.optJSONArray("Data");
			
			userGiftsList =  new ArrayList<GetUserGiftsList>();
			if(list != null){
				for(int i = 0; i < list.length(); i++) {
					
					JSONObject obj = list.getJSONObject(i);
					GetUserGiftsList userGifts = GsonUtil.parseMessage(obj.toString(), GetUserGiftsList.class);
					
					userGiftsList.add(userGifts);
					
					
				}
			}
		}
		
		
		public List<GetUserGiftsList> getUserGiftsList() {
			return userGiftsList;
		}
		
	}

}
