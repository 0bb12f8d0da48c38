/*
 * Pages through stories reviewed by a given reviewer. The request carries app id, page size,
 * reviewer id, review type and an optional last id, wrapped under "arg". The response's "Data"
 * array becomes a list of CategoryStoryResponseDTO, with each element converted by GsonUtil and
 * null results dropped. A failure while building the body or the response falls back to the base
 * class.
 */
package com.jh.mvp.my.net;

import android.text.TextUtils;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.story.entity.CategoryStoryResponseDTO;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:分页获取故事
 */

public class GetReviewedStoriesAPI extends BBStoryServerAPI {
    private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.StorySV.svc/GetReviewedStories";
    private String mAppId;
    private int mCount;
    private String mReviewerId;
    private int mReviewType;
    private String mLastId;

    /**
     * Every field is set here, so there is no default count. lastId may be null or empty, which
     * leaves LastId out of the body.
     */
    public GetReviewedStoriesAPI(String appId, int count, String reviewerId, int reviewType, String lastId) {
        super(RELATIVE_URL);
        mAppId = appId;
        mCount = count;
        mReviewerId = reviewerId;
        mReviewType = reviewType;
        mLastId = lastId;
    }

    @Override
    protected String getRequestParams() {
        JSONObject jsonObject = new JSONObject();
        StringBuffer stringBuffer = new StringBuffer();
        try {
            jsonObject.put("AppId", mAppId);
            jsonObject.put("Count", mCount);
            jsonObject.put("ReviewerId", mReviewerId);
            jsonObject.put("ReviewType", mReviewType);
            // A null or empty last id omits LastId, giving for example
            // {"arg":{"AppId":"a1","Count":10,"ReviewerId":"r3","ReviewType":1}}.
            if(!TextUtils.isEmpty(mLastId)){jsonObject.put("LastId", mLastId);}
            // StringBuffer.append(Object) calls jsonObject.toString(), so the text matches what an
            // explicit toString call would give.
            stringBuffer.append("{\"arg\":")
                    .append(jsonObject)
                    .append("}");
            return stringBuffer.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.getRequestParams();
    }

    @Override
    protected BasicResponse parseResponse(JSONObject json) {
        try {
            GetReviewedStoriesResponse response = new GetReviewedStoriesResponse(json);
            return response;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.parseResponse(json);
    }

    public static class GetReviewedStoriesResponse extends BasicResponse {
        /**
         * Initialised at declaration, so an empty "Data" array yields an empty list rather than
         * null.
         */
        private List<CategoryStoryResponseDTO> storyList = new ArrayList<>();

        public GetReviewedStoriesResponse(JSONObject json) throws JSONException {
            super(json);
            // A missing or non-array "Data" throws here, and parseResponse falls back to the base
            // class. An element that is not an object also throws and aborts the whole list.
            JSONArray obj = json.getJSONArray("Data");
            for (int i = 0; i < obj.length(); i++) {
                JSONObject jsonObject = obj.getJSONObject(i);
                CategoryStoryResponseDTO dto = GsonUtil.parseMessage(jsonObject.toString(), CategoryStoryResponseDTO.class);
                // Elements that GsonUtil turns into null are skipped, so the list can be shorter
                // than the array. For example, three elements with one unmappable give two
                // entries.
                if (dto != null) {
                    storyList.add(dto);
                }
            }

        }

        public List<CategoryStoryResponseDTO> getStoryList() {
            return storyList;
        }
    }
}
