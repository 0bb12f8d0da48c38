/*
 * Fetches the stories of one custom playlist. getRequestParams sends the caller's app id and
 * playlist id as a flat JSON object. parseResponse turns the reply into a
 * GetCustomPlayListResponse, whose Data array becomes a list of CategoryStoryResponseDTO. Unlike
 * the delete calls, the app id comes from the caller rather than from AppSystem.
 */
package com.jh.mvp.mystory.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.story.entity.CategoryStoryResponseDTO;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取自定义列表 
 *
 */
public class GetCustomPlayListAPI extends BBStoryServerAPI {
	private final static String GET_STORIES_PATH = "/Pelmedor.AMP.MVP.SV.PlaylistSV.svc/GetStories";
	private String mAppId;
	private String mPlaylistId;
	/**
	 * 
	 * @param playlistId  查询的自定义列表id
	 */
	public GetCustomPlayListAPI(String appId,String playlistId) {
		super(GET_STORIES_PATH);
		mAppId = appId;
		mPlaylistId = playlistId;
	}
	
	@Override
	protected String getRequestParams() {
		JSONObject json = new JSONObject();
		String params;
		try {
			json.put("appId", mAppId);
			json.put("playlistId",mPlaylistId);
			params = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// Falls back to the base class's parameters if either put fails.
			params = super.getRequestParams();
		}
		return params;
	}

	@Override
	protected BasicResponse parseResponse(JSONObject json) {
		BasicResponse response;
		try {
			response = new GetCustomPlayListResponse(json);
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply without a Data array, or with a non-object element, yields the plain base
			// response, so callers must check the type before casting.
			response = super.parseResponse(json);
		}
		return response;
	}
	
	
	
	
	
	

	/**
	 * Each Data element is turned back into text and handed to GsonUtil. Elements for which it
	 * returns null are skipped, so the list can be shorter than Data.
	 */
	public static class GetCustomPlayListResponse extends BasicResponse {
		private List<CategoryStoryResponseDTO> mediaList;
		public GetCustomPlayListResponse(JSONObject json)throws JSONException {
			super(json);
			JSONArray list = json.getJSONArray("Data");
			mediaList = new ArrayList<CategoryStoryResponseDTO>();
			for(int i = 0; i < list.length(); i++) {
				JSONObject obj = list.getJSONObject(i);
				CategoryStoryResponseDTO media = GsonUtil.parseMessage(obj.toString(),CategoryStoryResponseDTO.class);
				if(null != media) {
					mediaList.add(media);
				}
			}
		}
		
		public List<CategoryStoryResponseDTO> getCustomPlayList() {
			return mediaList;
		}
		
	}	
}
