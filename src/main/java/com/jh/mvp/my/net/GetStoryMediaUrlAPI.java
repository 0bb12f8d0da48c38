/*
 * Asks the GetStoryMediaUrl endpoint for a story's media address and returns the reply's "Data"
 * string as the URL. The body is a flat JSON object of app id and story id. On a JSONException,
 * either method falls back to the base class.
 */
package com.jh.mvp.my.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStoryMediaUrlAPI extends BBStoryServerAPI {
    private static final String GET_STORY_MEDIA_URL = "/Pelmedor.AMP.MVP.SV.StorySV.svc/GetStoryMediaUrl";
    private String mAppId;
    private String mStoryId;

    /**
     * The second parameter has the same name as the field, so this.mStoryId is needed to assign
     * the field rather than the parameter to itself.
     */
    public GetStoryMediaUrlAPI(String appId, String mStoryId) {
        super(GET_STORY_MEDIA_URL);
        this.mAppId = appId;
        this.mStoryId = mStoryId;
    }

    @Override
    protected String getRequestParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", mAppId);
            jsonObject.put("storyId", mStoryId);
            // Produces, for example, {"appId":"a1","storyId":"s9"}, with no "arg" wrapper.
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.getRequestParams();
    }

    @Override
    protected BasicResponse parseResponse(JSONObject json) {
        try {
            GetStoryMediaUrlResponse response = new GetStoryMediaUrlResponse(json);
            return response;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.parseResponse(json);
    }

    public static class GetStoryMediaUrlResponse extends BasicResponse {
        private String mediaUrl;

        /**
         * A missing "Data" makes getString throw, and parseResponse then returns the base class's
         * result instead of this type.
         */
        public GetStoryMediaUrlResponse(JSONObject json) throws JSONException {
            super(json);
            mediaUrl = json.getString("Data");
        }

        public String getMediaUrl() {
            return mediaUrl;
        }
    }
}
