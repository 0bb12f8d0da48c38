/*
 * Deletes one playlist by sending the app id and playlist id to the DeletePlaylist endpoint as a
 * flat JSON object with no "arg" wrapper. The response keeps the whole reply as JSON text instead
 * of picking out a field. parseResponse falls back to the base class if building the response
 * throws.
 */
package com.jh.mvp.my.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:删除外部歌单
 */

public class DeleteExtPlaylistAPI extends BBStoryServerAPI {
    private static final String DEL_LIST_PATH = "/Pelmedor.AMP.MVP.SV.PlaylistSV.svc/DeletePlaylist";

    private String mAppId;
    private String mPlaylistId;

    public DeleteExtPlaylistAPI(String appId, String playlistId) {
        super(DEL_LIST_PATH);
        mAppId = appId;
        mPlaylistId = playlistId;
    }

    @Override
    protected String getRequestParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", mAppId);
            jsonObject.put("playlistId", mPlaylistId);
            // Produces, for example, {"appId":"a1","playlistId":"p7"}.
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return super.getRequestParams();
        }
    }

    @Override
    protected BasicResponse parseResponse(JSONObject json) {
        try {
            return new MyDeleteExtPlaylistAPI(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.parseResponse(json);
    }

    public static class MyDeleteExtPlaylistAPI extends BasicResponse {

        private String returnValue;

        /**
         * json.toString reads no particular key, so no field of the reply is required here.
         */
        public MyDeleteExtPlaylistAPI(JSONObject json) throws JSONException {
            super(json);
            returnValue = json.toString();
        }


        /**
         * Returns the whole reply serialized as JSON text.
         */
        public String getDelPlayListReturn() {
            return returnValue;
        }
    }

}
