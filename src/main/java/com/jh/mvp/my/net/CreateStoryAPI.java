/*
 * Uploads a new story's details to the CreateStory endpoint and reads back the created story's id
 * from "Data". The StoryCreateDTO is serialized by GsonUtil.format and wrapped as {"arg":...}.
 */
package com.jh.mvp.my.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.my.entity.StoryCreateDTO;
import com.jh.util.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:创建故事
 */

public class CreateStoryAPI extends BBStoryServerAPI {
    private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.StorySV.svc/CreateStory";

    private StoryCreateDTO mStory;

    public CreateStoryAPI(StoryCreateDTO story) {
        super(RELATIVE_URL);
        mStory = story;
    }

    @Override
    protected String getRequestParams() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("{\"arg\":")
                .append(GsonUtil.format(mStory))
                .append("}");

        return stringBuffer.toString();
    }

    @Override
    protected BasicResponse parseResponse(JSONObject json) {
        // If constructing the response throws, this method returns null rather than the base
        // class's parseResponse result, so callers must handle a null response.
        CreateStoryResponse response = null;
        try {
            response = new CreateStoryResponse(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static class CreateStoryResponse extends BasicResponse {
        private String mStoryId;

        /**
         * A missing "Data" field is caught inside the constructor, so the response is still built,
         * with a null story id. Only the base constructor can make the outer catch in
         * parseResponse fire.
         */
        public CreateStoryResponse(JSONObject json) throws JSONException {
            super(json);
            try {
                mStoryId = json.getString("Data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String getStoryId() {
            return mStoryId;
        }
    }

}
