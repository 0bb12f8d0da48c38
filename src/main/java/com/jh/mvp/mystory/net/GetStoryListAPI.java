/*
 * Requests one page of stories, optionally filtered by category and creator ids, using a
 * caller-chosen sort code and direction. getRequestParams adds each filter only when its list is
 * non-empty and LastId only when non-empty, then wraps the object as {"arg":{...}}. parseResponse
 * maps the Data array into CategoryStoryResponseDTO objects through GetStoryListResponse.
 */
package com.jh.mvp.mystory.net;

import android.text.TextUtils;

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
 * 获取节目列表 
 *
 */
public class GetStoryListAPI extends BBStoryServerAPI {
	/**
	 * 获取节目列表路径
	 */
	private final static String GET_STORY_LIST_PATH = "/Pelmedor.AMP.MVP.SV.StorySV.svc/GetStoryList";
	/**
	 * appId
	 */
	private String mAppId;
	/**
	 * 排序方式
	 */
	private int mSortBy;
	/**
	 * 升序标示
	 */
	private boolean mIsAsc;
	/**
	 * 条数
	 */
	private int mCount;
	/**
	 * 当前请求最后一条 ID
	 */
	private String mLastId;
	/**
	 * 请求的分类id
	 */
	private List<String> mCategoryIds;
	
	/**
	 * 制作人列表
	 */
	private List<String> mCreatorIds;
	
	public GetStoryListAPI(String appId, int sortBy,boolean isAsc,int count, String lastId,List<String> categoryIds,List<String> creatorIds) {
		super(GET_STORY_LIST_PATH);
		mAppId = appId;
		mSortBy = sortBy;
		mIsAsc = isAsc;
		mCount = count;
		mLastId = lastId;
		mCategoryIds = categoryIds;
		mCreatorIds = creatorIds;
	}
	
	@Override
	protected String getRequestParams() {
		StringBuffer buffer = new StringBuffer();
		JSONObject json = new JSONObject();
		String params;
		try {
			json.put("AppId", mAppId);
			
			// Category ids are formatted by GsonUtil and parsed back into a JSONArray, while
			// creator ids below are copied one by one. Both give the ids in list order, and a null
			// or empty list leaves the key out entirely.
			if (mCategoryIds != null && mCategoryIds.size() > 0) {
				JSONArray jsonArray = new JSONArray(GsonUtil.format(mCategoryIds));
				json.put("CategoryIds", jsonArray);
			}
			
			if (mCreatorIds != null && mCreatorIds.size() > 0) {
				JSONArray jsonArray = new JSONArray();
				for(int ii = 0;ii < mCreatorIds.size();ii++){
					jsonArray.put(mCreatorIds.get(ii));
				}
				json.put("CreatorIds", jsonArray);
			}
			
			json.put("SortBy", mSortBy);
			json.put("IsAsc", mIsAsc);
			json.put("Count", mCount);
			// TextUtils.isEmpty covers both null and "", so a first page with lastId "" sends only
			// AppId, any filters, SortBy, IsAsc and Count.
			if (!TextUtils.isEmpty(mLastId)) {
				json.put("LastId", mLastId);
			}
			buffer.append("{\"arg\":").append(json.toString()).append("}");
			params = buffer.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// Any failed put discards the whole body in favour of the base class's parameters.
			params = super.getRequestParams();
		}
		return params;
	}

	@Override
	protected BasicResponse parseResponse(JSONObject json) {
		BasicResponse response;
		try {
			response = new GetStoryListResponse(json);
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply without a Data array yields the base response rather than
			// GetStoryListResponse.
			response = super.parseResponse(json);
		}
		return response;
	}
	
	public static class GetStoryListResponse extends BasicResponse {
		private List<CategoryStoryResponseDTO> mGetStoryList;
		public GetStoryListResponse(JSONObject json)throws JSONException {
			super(json);
			mGetStoryList = new ArrayList<CategoryStoryResponseDTO>();
			JSONArray obj = json.getJSONArray("Data");
			for(int i = 0;i < obj.length();i++)
			{
				try
				{
					
					// getString returns an object element as its JSON text, which GsonUtil then
					// parses. An element that cannot be read is logged and skipped, so one bad
					// entry does not lose the page.
					CategoryStoryResponseDTO g = GsonUtil.parseMessage(obj.getString(i).toString(),CategoryStoryResponseDTO.class);
					mGetStoryList.add(g);
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			}
			System.err.println();
		}
		public List<CategoryStoryResponseDTO> getStoryList()
		{
			return mGetStoryList;
		}
		
	}	
	
	
}
