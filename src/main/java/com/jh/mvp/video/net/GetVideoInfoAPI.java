/*
 * Asks the video service for the story IDs and URLs of a video, identified by app id, story ID and
 * an optional category. getRequestParams builds the JSON request text for the path given to the
 * base class, and parseResponse reads the reply into two string lists through the nested response
 * class, falling back to the base parse if the expected keys are absent.
 */
package com.jh.mvp.video.net;

import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.video.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVideoInfoAPI extends BBStoryServerAPI {
    
    private final static String GET_VIDEO_INFO_PATH = "/Pelmedor.AMP.MVP.SV.VideoSV.svc/GetVideoInfo";
    
    /**
     * 端Application ID
     */
    private String mAppId = AppSystem.getInstance().getAppId();
    
    /**
     * The Video分类Id
     */
    private String mCategoryId;
    
    /**
     * The Video的StoryId
     */
    private String mStoryId;
    /**
     * 使用当前应用号获取视频信息的构造函数
     * 
     * @param mCategoryId 分类Id
     * @param mStoryId StoryId
     */
    public GetVideoInfoAPI(String mCategoryId, String mStoryId) {
        // mAppId keeps the value read from AppSystem by the field initializer.
        super(GET_VIDEO_INFO_PATH);
        this.mCategoryId = mCategoryId;
        this.mStoryId = mStoryId;
    }
    
    /**
     * 根据集团应用号获取视频信息的构造函数
     * 
     * @param mAppId 集团应用号
     * @param mCategoryId 分类Id
     * @param mStoryId StoryId
     */
    public GetVideoInfoAPI(String mAppId, String mCategoryId, String mStoryId) {
        super(GET_VIDEO_INFO_PATH);
        // Runs after the field initializer, so the passed app id replaces the current one.
        this.mAppId = mAppId;
        this.mCategoryId = mCategoryId;
        this.mStoryId = mStoryId;
    }
    
    @Override
    protected String getRequestParams() {
        StringBuffer bufferURL = new StringBuffer();
        JSONObject obj = new JSONObject();
        try {
            obj.put("AppId", mAppId);
            // CategoryId is sent only when non-empty; a null or empty category leaves the key out.
            if (!TextUtils.isEmpty(mCategoryId)) {
                obj.put("CategoryId", mCategoryId);
            }
            // StoryId is always put, but org.json removes a key whose value is null, so a null id
            // yields no StoryId key.
            obj.put("StoryId", mStoryId);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Produces {"arg":{...}}, e.g. category "c1" and story "s9" give an inner object with
        // AppId, CategoryId "c1" and StoryId "s9".
        bufferURL.append("{\"arg\":").append(obj.toString()).append("}");
        
        String request = bufferURL.toString();
        // The full request text is logged at debug level under tag "Tang".
        Logger.d("Tang", "request:" + request);
        return request;
        
    }
    
    @Override
    protected BasicResponse parseResponse(JSONObject response) {
        BasicResponse result = null;
        try {
            // A JSONException from a missing or mistyped Data, StoryIdList or UrlList key makes
            // this fall back to a plain BasicResponse.
            result = new GetVideoInfoResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
            result = super.parseResponse(response);
        }
        return result;
    }
    
    public static class GetVideoInfoResponse extends BasicResponse {
        
        private List<String> mStoryIdList;
        
        private List<String> mUrlList;
        
        public GetVideoInfoResponse(JSONObject json)
            throws JSONException {
            super(json);
            if (json != null) {
                Logger.d("Tag", "json:" + json);
                // Data must be an object holding the string arrays StoryIdList and UrlList; a
                // missing key throws JSONException to parseResponse.
                JSONObject obj = json.getJSONObject("Data");
                // The lists are created before reading, so they are non-null whenever construction
                // succeeds with a non-null json.
                mStoryIdList = new ArrayList<String>();
                mUrlList = new ArrayList<String>();
                if (obj != null) {
                    JSONArray array = obj.getJSONArray("StoryIdList");
                    // Values keep server order; the two lists are filled independently and their
                    // lengths are not compared.
                    for (int i = 0; i < array.length(); i++) {
                        mStoryIdList.add(array.getString(i));
                    }
                    
                    JSONArray array1 = obj.getJSONArray("UrlList");
                    for (int i = 0; i < array1.length(); i++) {
                        mUrlList.add(array1.getString(i));
                    }
                }
            }
        }
        
        public List<String> getStoryIdList() {
            return mStoryIdList;
        }
        
        public List<String> getUrlList() {
            return mUrlList;
        }
    }
    
}
