/*
 * Sends a playlist id and a list of story entries to the playlist AddStory endpoint.
 * getRequestParams writes a flat JSON object by hand, and the entry list is serialized through
 * GsonUtil.format. parseResponse builds CreateExtPlaylistAPI's response type, which reads the
 * "Data" string, and falls back to the base class if that throws.
 */
package com.jh.mvp.my.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.my.entity.AppendStoryEntriesToList;
import com.jh.util.GsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:追加故事到外部歌单
 */

public class AddStoryToExtPlayListAPI extends BBStoryServerAPI {
    private static final String APPEND_TO_PLAY_LIST_PATH = "/Pelmedor.AMP.MVP.SV.PlaylistSV.svc/AddStory";

    private String mAppId;
    private String mPlaylistId;
    private List<AppendStoryEntriesToList> mStoryEntries;

    public AddStoryToExtPlayListAPI(String appId, String playlistId, List<AppendStoryEntriesToList> storyEntries) {
        super(APPEND_TO_PLAY_LIST_PATH);
        mAppId = appId;
        mPlaylistId = playlistId;
        mStoryEntries = storyEntries;
    }

    /**
     * Returns the playlist id passed to the constructor, unchanged.
     */
    public String getPlayList(){
        return mPlaylistId;
    }

    @Override
    protected String getRequestParams() {
        // Produces text such as {"appId":"a1","playlistId":"p7","storyEntries":[...]}, where the
        // list part is whatever JSON GsonUtil.format returns for mStoryEntries. The two ids are
        // written between literal quotes as they are.
        StringBuffer bufferRoot = new StringBuffer();
        bufferRoot.append("{");
        bufferRoot.append("\"appId\":\"");
        bufferRoot.append(mAppId);
        bufferRoot.append("\",");
        bufferRoot.append("\"playlistId\":\"");
        bufferRoot.append(mPlaylistId);
        bufferRoot.append("\",");
        bufferRoot.append("\"storyEntries\":");
        bufferRoot.append(GsonUtil.format(mStoryEntries));
        bufferRoot.append("}");
        return bufferRoot.toString();
    }

    @Override
    protected BasicResponse parseResponse(JSONObject json) {
        try {
            return new CreateExtPlaylistAPI.MyCreateExtPlaylistAPI(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.parseResponse(json);
    }

    /**
     * 响应
     */
    public static class AddStoryToExtPlayListResponse extends BasicResponse {
        private String returnValue;

        /**
         * Stores the entire response object as JSON text instead of picking out a field, and
         * getAppendStoryListReturn returns that text.
         */
        public AddStoryToExtPlayListResponse(JSONObject json) throws JSONException {
            super(json);
            returnValue = json.toString();
        }

        public String getAppendStoryListReturn() {
            return returnValue;
        }
    }
}
