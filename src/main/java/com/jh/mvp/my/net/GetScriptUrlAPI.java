/*
 * Asks the GetScriptUrl endpoint for a story's script address, sending the app id and story id as
 * a flat JSON object. The "Data" string of the reply is exposed as the URL. A JSONException in
 * either method falls back to the base class.
 */
package com.jh.mvp.my.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:获取文本播放地址
 */

public class GetScriptUrlAPI extends BBStoryServerAPI {
    private static final String GET_SCRIPT_URL = "/Pelmedor.AMP.MVP.SV.StorySV.svc/GetScriptUrl";
    private String mAppId;
    private String mStoryId;

    public GetScriptUrlAPI(String appId, String storyId) {
        super(GET_SCRIPT_URL);
        mAppId = appId;
        mStoryId = storyId;
    }

    @Override
    protected String getRequestParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", mAppId);
            jsonObject.put("storyId", mStoryId);
            // The body would have been, for example, {"appId":"a1","storyId":"s9"}, without an
            // "arg" wrapper. On a JSONException the base class's body below is used instead.
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.getRequestParams();
    }

    @Override
    protected BasicResponse parseResponse(JSONObject json) {
        try {
            GetScriptUrlResponse response = new GetScriptUrlResponse(json);
            return response;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.parseResponse(json);
    }

    public static class GetScriptUrlResponse extends BasicResponse {
        private String scriptUrl;

        /**
         * getString throws when "Data" is missing, and parseResponse then returns the base class's
         * result. So the BasicResponse returned is not always a GetScriptUrlResponse.
         */
        public GetScriptUrlResponse(JSONObject json) throws JSONException {
            super(json);
            scriptUrl = json.getString("Data");
        }

        public String getScriptUrl() {
            return scriptUrl;
        }
    }
}
