/*
 * Removes stories from a playlist through the server's playlist service. The constructor stores
 * the app, playlist and story ids. getRequestParams builds a flat JSON body from them.
 * parseResponse wraps the reply in MyRemoveStoryFromExtPlayListAPI, which keeps the whole reply as
 * text.
 */
package com.jh.mvp.my.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.util.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveStoryFromExtPlayListAPI extends BBStoryServerAPI {

    private String mAppId;
    private String mPlaylistId;
    private String[] mStoryIds;

    private static final String REMOVE_MEDIA_PATH = "/Pelmedor.AMP.MVP.SV.PlaylistSV.svc/RemoveStory";

    public RemoveStoryFromExtPlayListAPI(String appId, String playlistId, String[] storyIds) {
        super(REMOVE_MEDIA_PATH);
        this.mAppId = appId;
        this.mPlaylistId = playlistId;
        this.mStoryIds = storyIds;
    }

    @Override
    protected String getRequestParams() {
        // This body is not wrapped under "arg", and storyIds is set to the text GsonUtil.format
        // returns, so it goes out as a JSON string value rather than a nested array.
        JSONObject body = new JSONObject();
        try {
            body.put("appId", mAppId);
            body.put("playlistId", mPlaylistId);
            body.put("storyIds", GsonUtil.format(mStoryIds));
            return body.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return super.getRequestParams();
        }
    }


    @Override
    protected BasicResponse parseResponse(JSONObject obj) {
        BasicResponse response = null;
        // If the base constructor throws JSONException, the base parser's response is returned
        // instead.
        try {
            response = new MyRemoveStoryFromExtPlayListAPI(obj);
        } catch (JSONException e) {
            e.printStackTrace();
            response = super.parseResponse(obj);
        }
        return response;
    }

    public static class MyRemoveStoryFromExtPlayListAPI extends BasicResponse {

        private String returnValue;

        public MyRemoveStoryFromExtPlayListAPI(JSONObject obj) throws JSONException {
            super(obj);

            // The entire reply object, not any single field, is kept as the return value.
            returnValue = obj.toString();
        }

        public String getRemovewStoryReturnValue() {
            return returnValue;
        }

    }
}
