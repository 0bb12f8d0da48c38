/*
 * Creates a playlist from a name and a list of story entries through the playlist Create endpoint,
 * and reads the new playlist's id from the reply. getRequestParams builds a flat JSON body by
 * hand. parseResponse reads the "Data" string into MyCreateExtPlaylistAPI, the same type
 * AddStoryToExtPlayListAPI returns. The Id given to the constructor is never put into the request;
 * it is only kept for getOldPlayListId.
 */
package com.jh.mvp.my.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.my.entity.UpdateStoryEntity;
import com.jh.util.GsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:创建歌单
 */

public class CreateExtPlaylistAPI extends BBStoryServerAPI {
    private static final String CREATE_LIST_PATH = "/Pelmedor.AMP.MVP.SV.PlaylistSV.svc/Create";

    private String mAppId;
    private String mName;
    private String mId;
    private List<UpdateStoryEntity> mStoryEntries;

    public CreateExtPlaylistAPI(String appId, String name, String Id, List<UpdateStoryEntity> storyEntries) {
        super(CREATE_LIST_PATH);
        mAppId = appId;
        mName = name;
        mId = Id;
        mStoryEntries = storyEntries;
    }

    /**
     * Returns the constructor's Id argument unchanged. It plays no part in the request body.
     */
    public String getOldPlayListId(){return mId;}

    @Override
    protected String getRequestParams() {
        try {
            JSONObject json = new JSONObject();
            json.put("appId", mAppId);
            json.put("name", mName);
            StringBuffer bufferRoot = new StringBuffer();
            bufferRoot.append("{");
            bufferRoot.append("\"appId\":");
            bufferRoot.append("\"");
            bufferRoot.append(mAppId);
            bufferRoot.append("\",");
            bufferRoot.append("\"name\":");
            // JSONObject.quote adds the surrounding quotes and escapes characters inside the name.
            // For example, a name of He said "hi" becomes "He said \"hi\"". appId, by contrast, is
            // written raw between literal quotes.
            bufferRoot.append(JSONObject.quote(mName));
            bufferRoot.append(",");
            bufferRoot.append("\"storyEntries\":");
            // The list is the JSON text from GsonUtil.format, so the body reads like
            // {"appId":"a1","name":"Mix","storyEntries":[...]}.
            bufferRoot.append(GsonUtil.format(mStoryEntries));
            bufferRoot.append("}");
            return bufferRoot.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when one of the put calls above throws JSONException.
        return super.getRequestParams();
    }

    @Override
    protected BasicResponse parseResponse(JSONObject json) {
        try {
            MyCreateExtPlaylistAPI response = new MyCreateExtPlaylistAPI(json);
            return response;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.parseResponse(json);
    }

    /**
     * Response that takes the server's "Data" string as the playlist id. A missing "Data" makes
     * getString throw, and parseResponse then returns the base class's result.
     */
    public static class MyCreateExtPlaylistAPI extends BasicResponse {
        private String playId;

        public MyCreateExtPlaylistAPI(JSONObject json) throws JSONException {
            super(json);
            playId = json.getString("Data");
        }

        public String getPlayId() {
            return playId;
        }
    }
}
