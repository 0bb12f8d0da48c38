/*
 * Requests a user's information from the user service. The request body is a JSON object holding
 * only the user id, and the reply's "Data" array is mapped through Gson into a list of
 * GetUserInfoList entries. When building the body or parsing the reply throws JSONException, the
 * base class versions are used instead.
 */
package com.jh.mvp.more.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.more.entity.GetUserInfoList;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoAPI extends BBStoryServerAPI
{
	private static final String	GET_USER_INFO_PATH	= "/Pelmedor.AMP.MVP.SV.UserSV.svc/GetUserInfo";

	private String	mUserId;

	public GetUserInfoAPI(String userId)
	{
		super(GET_USER_INFO_PATH);
		mUserId = userId;
	}

	@Override
	protected String getRequestParams()
	{
		String result = null;
		JSONObject json = new JSONObject();
		try
		{
			// Produces e.g. {"userId":"42"}; unlike the other calls in this package it is not
			// wrapped in an "arg" object.
			json.put("userId", mUserId);
			result = json.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			result = super.getRequestParams();
		}

		return result;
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
		private List<GetUserInfoList>	userInfoList	= new ArrayList<GetUserInfoList>();

		public GetUserInfoResponse(JSONObject jo) throws JSONException
		{
			super(jo);
			// A missing or non-array "Data" throws JSONException, which parseResponse catches.
			// Entries that Gson returns as null are skipped, so the list can be shorter than the
			// array.
			JSONArray obj = jo.getJSONArray("Data");
			for (int i = 0; i < obj.length(); i++)
			{
				GetUserInfoList userInfoListDto = GsonUtil.parseMessage(obj.getJSONObject(i).toString(),
				        GetUserInfoList.class);
				if (userInfoListDto != null)
				{
					userInfoList.add(userInfoListDto);
				}
			}
		}

		public List<GetUserInfoList> getUserInfoList()
		{
			return userInfoList;
		}
	}
}
