/*
 * Requests an app's category tree, passing the cascade flag through as IsCascade. Each object in
 * the reply's Data array becomes a CategoryTreeDTO.
 */
package com.jh.mvp.category.net;

import com.jh.mvp.category.entity.CategoryTreeDTO;
import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCategoryTreeListAPI extends BBStoryServerAPI {
    private String mAppId;
    private boolean mIsCascade;
    private static final String CATEGORY_TREE_LIST_PATH = "/Pelmedor.AMP.MVP.SV.CategorySV.svc/GetCategoryTreeList";
    public GetCategoryTreeListAPI(String appId, boolean isCascade) {
        super(CATEGORY_TREE_LIST_PATH);
        mAppId = appId;
        mIsCascade = isCascade;
    }

    @Override
    protected String getRequestParams() {
        JSONObject arg = new JSONObject();
        String params = null;
        try {
            arg.put("AppId", mAppId);
            // For example, app A with isCascade true gives arg containing AppId A and IsCascade
            // true, wrapped under an arg key.
            arg.put("IsCascade", mIsCascade);
            StringBuffer requestParams = new StringBuffer();
            requestParams.append("{\"arg\":").append(arg.toString()).append("}");
            params = requestParams.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // If building the JSON fails, the base class's parameters are sent instead.
            return super.getRequestParams();
        }
        return params;
    }

    @Override
    protected BasicResponse parseResponse(JSONObject jsonResponse) {
        // A parse failure falls back to the base class's parseResponse instead of returning null.
        // Callers may therefore get a plain BasicResponse and need to check its type before
        // casting to GetCategoryTreeListResponse.
        BasicResponse response;
        try {
            response = new GetCategoryTreeListResponse(jsonResponse);
        } catch (JSONException e) {
            e.printStackTrace();
            response = super.parseResponse(jsonResponse);
        }
        return response;
    }

    public static class GetCategoryTreeListResponse extends BasicResponse {
        private List<CategoryTreeDTO> mCategoryTreeList;

        public GetCategoryTreeListResponse(JSONObject jsonResponse) throws JSONException {
            super(jsonResponse);
            JSONArray list = jsonResponse.getJSONArray("Data");
            mCategoryTreeList = new ArrayList<>();
            // Every element must be a JSON object. There is no per-element catch, so one bad
            // element makes the whole constructor throw.
            for(int i = 0; i < list.length(); ++i) {
                JSONObject obj = list.getJSONObject(i);
                CategoryTreeDTO listenedList = GsonUtil.parseMessage(obj.toString(), CategoryTreeDTO.class);
                mCategoryTreeList.add(listenedList);
            }
        }

        /**
         * Holds the DTOs in the server's order and is non-null once construction succeeds.
         */
        public List<CategoryTreeDTO> getCategoryTreeList() {
            return mCategoryTreeList;
        }
    }
}
