/*
 * Queries stories from the server's story service. The constructor fixes the endpoint path and
 * stores a query condition. getRequestParams serializes that condition as the request body.
 * parseResponse turns the reply into a QueryStoryResponse holding the parsed story list, or uses
 * the base class parser if that throws.
 */
package com.jh.mvp.my.net;

import com.jh.mvp.category.entity.QueryConditionDTO;
import com.jh.mvp.category.entity.SRStoryResponseDTO;
import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryStoriesAPI extends BBStoryServerAPI {
    private QueryConditionDTO mQueryCondition;

    private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.StorySV.svc/QueryStories";

    public QueryStoriesAPI(QueryConditionDTO queryCondition) {
        super(RELATIVE_URL);
        this.mQueryCondition = queryCondition;
    }

    @Override
    protected String getRequestParams() {
        // Produces {"arg":<condition as JSON>}, with the GsonUtil output inserted as raw JSON text
        // rather than as a quoted string value.
        StringBuffer body = new StringBuffer();
        final String data = GsonUtil.format(mQueryCondition);
        body.append("{").append("\"arg\"").append(":").append(data).append("}");
        return body.toString();
    }

    @Override
    protected BasicResponse parseResponse(JSONObject obj) {
        BasicResponse response = null;
        // A missing or non-array "Data" field makes getJSONArray throw JSONException, which falls
        // back to the base parser so the caller still gets a BasicResponse.
        try {
            response = new QueryStoryResponse(obj);
        } catch (JSONException e) {
            e.printStackTrace();
            response = super.parseResponse(obj);
        }
        return response;
    }


    static public class QueryStoryResponse extends BasicResponse {
        private List<SRStoryResponseDTO> queryStoriesList = new ArrayList<SRStoryResponseDTO>();

        public QueryStoryResponse(JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            JSONArray ary = jsonObject.getJSONArray("Data");
            JSONObject tmp = null;
            for (int i = 0; i < ary.length(); i++) {
                tmp = ary.getJSONObject(i);
                SRStoryResponseDTO encounter = GsonUtil.parseMessage(tmp.toString(), SRStoryResponseDTO.class);
                // Entries for which parseMessage returns null are skipped, so the list can be
                // shorter than the array; an empty array leaves the list empty but non-null.
                if (encounter != null) {
                    queryStoriesList.add(encounter);
                }
            }
        }

        public List<SRStoryResponseDTO> getQueryStoriesList() {
            return this.queryStoriesList;
        }
    }
}
