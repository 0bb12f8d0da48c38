/*
 * Requests download addresses for a batch of videos from the video service and turns the reply
 * into a list of VideoDownloadDTO objects. The base server class is given the service path.
 * getRequestParams builds the JSON text sent to that path, and parseResponse converts the returned
 * JSON through the nested response class, falling back to the base parse when that fails.
 */
package com.jh.mvp.video.net;

import com.jh.common.app.application.AppSystem;
import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.video.entity.VideoDownloadDTO;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据端application id、StoryID列表、视频流类型获取视频下载地址
 * 
 */
public class GetVideoDownLoadUrlAPI extends BBStoryServerAPI {
    
    private final static String GET_VIDEO_DOWNLOAD_URL = "/Pelmedor.AMP.MVP.SV.VideoSV.svc/GetVideoDownLoadUrl";
    
    /**
     * 端Application ID
     */
    private String mAppId = AppSystem.getInstance().getAppId();
    
    /**
     * 获取视频下载地址的StoryID列表
     */
    private final String[] mStoryIdList;
    
    /**
     * 视频流的大小的标记
     */
    private final int mVideoBitrateType;
    
    /**
     * 根据集团应用号获取下载视频地址的构造函数
     * 
     * @param mAppId 集团应用号
     * @param mStoryIdList StoryID列表
     * @param mVideoBitrateType 视频流的大小的标记
     */
    public GetVideoDownLoadUrlAPI(String mAppId, String[] mStoryIdList, int mVideoBitrateType) {
        super(GET_VIDEO_DOWNLOAD_URL);
        // The field initializer has already stored the current app id before this body runs, so
        // this assignment replaces it.
        this.mAppId = mAppId;
        this.mStoryIdList = mStoryIdList;
        this.mVideoBitrateType = mVideoBitrateType;
    }
    
    /**
     * 使用当前应用号获取下载视频地址的构造函数
     * 
     * @param mStoryIdList StoryID列表
     * @param mVideoBitrateType 视频流的大小的标记
     */
    public GetVideoDownLoadUrlAPI(String[] mStoryIdList, int mVideoBitrateType) {
        // mAppId keeps the value read from AppSystem when the object was created.
        super(GET_VIDEO_DOWNLOAD_URL);
        this.mStoryIdList = mStoryIdList;
        this.mVideoBitrateType = mVideoBitrateType;
    }
    
    @Override
    protected String getRequestParams() {
        StringBuffer bufferURL = new StringBuffer();
        JSONObject obj = new JSONObject();
        try {
            obj.put("AppId", mAppId);
            JSONArray arrays = new JSONArray();
            // IDs are copied in order; an empty array sends an empty StoryIdList.
            for (int i = 0; i < mStoryIdList.length; i++) {
                arrays.put(mStoryIdList[i]);
            }
            obj.put("StoryIdList", arrays);
            obj.put("VideoBitrateType", mVideoBitrateType);
            
        } catch (JSONException e) {
            // A JSONException is only printed, and the request below is still built from whatever
            // keys were already added.
            e.printStackTrace();
        }
        // Wraps the object under "arg", e.g. IDs {"a","b"} and type 1 give {"arg":{...}} whose
        // inner object has AppId, StoryIdList ["a","b"] and VideoBitrateType 1.
        bufferURL.append("{\"arg\":").append(obj.toString()).append("}");
        
        String request = bufferURL.toString();
        return request;
        
    }
    
    @Override
    protected BasicResponse parseResponse(JSONObject response) {
        BasicResponse result = null;
        try {
            // A reply whose Data key is missing or is not an array throws JSONException here, and
            // the base parse is used instead, so callers may receive a plain BasicResponse rather
            // than this subclass.
            result = new GetVideoDownLoadUrlResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
            result = super.parseResponse(response);
        }
        return result;
    }
    
    /**
     * Holds the DTOs read from the reply's Data array; getList returns null when the response was
     * built from a null JSON object.
     */
    public static class GetVideoDownLoadUrlResponse extends BasicResponse {
        
        private List<VideoDownloadDTO> mList;
        
        public GetVideoDownLoadUrlResponse(JSONObject json)
            throws JSONException {
            super(json);
            if (json != null) {
                mList = new ArrayList<VideoDownloadDTO>();
                JSONArray obj = json.getJSONArray("Data");
                for (int i = 0; i < obj.length(); i++) {
                    // Each element is turned back into text so GsonUtil can map it onto
                    // VideoDownloadDTO; elements it returns null for are dropped, so the list can
                    // be shorter than Data.
                    String objJson = obj.getJSONObject(i).toString();
                    VideoDownloadDTO dto = GsonUtil.parseMessage(objJson, VideoDownloadDTO.class);
                    if (dto != null) {
                        mList.add(dto);
                    }
                }
                
            }
        }
        
        public List<VideoDownloadDTO> getList() {
            return mList;
        }
    }
}
