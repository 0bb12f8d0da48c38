/*
 * Fetches one page of stories waiting for audit from the GetAppAuditStoryList endpoint. The three
 * constructors differ only in how much paging state they set. Without a last id, LastId is left
 * out of the body. Without a count, the int field stays 0 and Count is sent as 0. parseResponse
 * maps the "Data" object onto an AuditStoryListsDTO through GsonUtil, and returns null if that
 * throws.
 */
package com.jh.mvp.my.net;

import android.text.TextUtils;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.my.entity.AuditStoryListsDTO;
import com.jh.util.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 获取待审核故事列表
 */

public class GetAppAuditStoryListAPI extends BBStoryServerAPI {
    private static final String AUDITSTORY_URL = "/Pelmedor.AMP.MVP.SV.UserSV.svc/GetAppAuditStoryList";

    private String mAppId;
    private String mLastId;
    private int mCount;

    /**
     * Leaves mLastId null and mCount at 0.
     */
    public GetAppAuditStoryListAPI(String AppId) {
        super(AUDITSTORY_URL);
        mAppId = AppId;
    }

    public GetAppAuditStoryListAPI(String AppId, String LastId) {
        super(AUDITSTORY_URL);
        mAppId = AppId;
        mLastId = LastId;
    }

    public GetAppAuditStoryListAPI(String AppId, String LastId, int Count) {
        super(AUDITSTORY_URL);
        mAppId = AppId;
        mLastId = LastId;
        mCount = Count;
    }

    @Override
    protected String getRequestParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AppId", mAppId);
            // LastId is omitted when null or empty, so a request without it sends only AppId and
            // Count, for example {"arg":{"AppId":"a1","Count":20}}.
            if(!TextUtils.isEmpty(mLastId)){jsonObject.put("LastId", mLastId);}
            // Count is always sent, even when it is the default 0 from the one- and two-argument
            // constructors.
            jsonObject.put("Count", mCount);
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("{\"arg\":")
                    .append(jsonObject.toString())
                    .append("}");

            return stringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return super.getRequestParams();
        }
    }

    @Override
    protected BasicResponse parseResponse(JSONObject json) {
        // Any JSONException while building the response makes this method return null, for example
        // when "Data" is missing or is not an object.
        GetAppAuditStoryListResponse response = null;
        try {
            response = new GetAppAuditStoryListResponse(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }

    public static class GetAppAuditStoryListResponse extends BasicResponse {
        private AuditStoryListsDTO dto;

        public AuditStoryListsDTO getDto() {
            return dto;
        }

        public GetAppAuditStoryListResponse(JSONObject json) throws JSONException {
            super(json);
            // Re-serializes the "Data" object and lets GsonUtil map it onto AuditStoryListsDTO.
            // getDto returns that result.
            String storyListDTO = json.getJSONObject("Data").toString();
            dto = GsonUtil.parseMessage(storyListDTO, AuditStoryListsDTO.class);
        }
    }
}
