/*
 * Lists the playlists of one app. The request is a flat {"appId":...} object, and the response's
 * "Data" array is mapped element by element to ExtPlayList objects. A parsing failure falls back
 * to the base class's parseResponse.
 */
package com.jh.mvp.my.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.my.entity.ExtPlayList;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:歌单数据
 */

public class GetExtPlaylistsAPI extends BBStoryServerAPI {
    private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.PlaylistSV.svc/GetExtPlaylists";

    private String mAppId;

    public GetExtPlaylistsAPI(String appId) {
        super(RELATIVE_URL);
        mAppId = appId;
    }

    @Override
    protected String getRequestParams() {
        try {
            JSONObject json = new JSONObject();
            json.put("appId", mAppId);
            // Produces, for example, {"appId":"a1"}, with no "arg" wrapper.
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.getRequestParams();
    }

    @Override
    protected BasicResponse parseResponse(JSONObject json) {
        try {
            MyGetExtPlaylistsAPI response = new MyGetExtPlaylistsAPI(json);
            return response;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.parseResponse(json);
    }

    public static class MyGetExtPlaylistsAPI extends BasicResponse {
        private List<ExtPlayList> playLists;

        public MyGetExtPlaylistsAPI(JSONObject json) throws JSONException {
            super(json);
            // getJSONArray throws if "Data" is absent or not an array. getJSONObject throws if any
            // element is not an object. Either way one bad element fails the whole response rather
            // than being skipped.
            JSONArray list = json.getJSONArray("Data");
            playLists = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.getJSONObject(i);
                // Every result of parseMessage is added as it comes, so the list has one entry per
                // array element in server order. An empty array gives an empty list.
                ExtPlayList play = GsonUtil.parseMessage(obj.toString(), ExtPlayList.class);
                playLists.add(play);
            }
        }

        public List<ExtPlayList> getPlayLists() {
            return playLists;
        }
    }

}
