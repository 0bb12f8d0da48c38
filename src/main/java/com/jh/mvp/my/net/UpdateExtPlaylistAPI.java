/*
 * Updates a playlist's name and story entries through the server's playlist service. Both
 * constructors fix the endpoint. The three-argument one leaves the entry list null, so only the
 * ids and name are sent. getRequestParams builds the JSON body wrapped under "arg", and
 * parseResponse returns the base class's parse of the reply.
 */
package com.jh.mvp.my.net;

import android.text.TextUtils;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.my.entity.UpdateStoryEntity;
import com.jh.util.GsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateExtPlaylistAPI extends BBStoryServerAPI {
    private String mAppId;
    private String mId;
    private String mName;
    /**
     * Null unless the four-argument constructor is used; null means the StoryEntries key is left
     * out of the request.
     */
    private List<UpdateStoryEntity> mStoryEntries;

    public UpdateExtPlaylistAPI(String appId, String id, String name) {
        super(UPDATE_LIST_PATH);
        this.mAppId = appId;
        this.mId = id;
        this.mName = name;
    }

    public UpdateExtPlaylistAPI(String appId, String id, String name, List<UpdateStoryEntity> storyEntries) {
        super(UPDATE_LIST_PATH);
        this.mAppId = appId;
        this.mId = id;
        this.mName = name;
        this.mStoryEntries = storyEntries;
    }

    /**
     * Static, so it is already initialized when the constructors pass it to super, even though it
     * is declared after them.
     */
    private static final String UPDATE_LIST_PATH = "/Pelmedor.AMP.MVP.SV.PlaylistSV.svc/Update";

    @Override
    protected String getRequestParams() {
        JSONObject body = new JSONObject();
        StringBuffer buffer = new StringBuffer();
        try {
            body.put("AppId", mAppId);
            body.put("Id", mId);
            // A null or empty name is left out of the body rather than sent as a blank value.
            if (!TextUtils.isEmpty(mName)) {
                body.put("Name", mName);
            }

            // When present, StoryEntries holds the GsonUtil text as a JSON string value, not a
            // nested array.
            if (mStoryEntries != null) {
                body.put("StoryEntries", GsonUtil.format(mStoryEntries));
            }

            // The result has the shape {"arg":{"AppId":...,"Id":...,"Name":...}}, with the inner
            // object's toString text inserted as raw JSON.
            buffer.append("{").append("\"arg\"").append(":").append(body).append("}");
            return buffer.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return super.getRequestParams();
        }
    }

    @Override
    protected BasicResponse parseResponse(JSONObject jo) {
        try {
            new MyUpdateExtPlaylistAPI(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return super.parseResponse(jo);
    }

    public static class MyUpdateExtPlaylistAPI extends BasicResponse {

        private String returnValue;

        public MyUpdateExtPlaylistAPI(JSONObject obj) throws JSONException {
            super(obj);

            returnValue = obj.toString();
        }

        public String getUpdateReValue() {
            return returnValue;
        }
    }
}
