/*
 * Asks the IsAppOverStorage endpoint whether an upload can go ahead. The IsAppOverStorageDTO is
 * serialized by GsonUtil and wrapped as {"arg":...}. The reply's top-level "IsSuccess" flag is
 * read into the response, and any exception while reading it falls back to the base class.
 */
package com.jh.mvp.my.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.my.entity.IsAppOverStorageDTO;
import com.jh.util.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:检查是否能上传故事
 */

public class IsCanUploadStoryAPI extends BBStoryServerAPI {
    private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.AppSV.svc/IsAppOverStorage";

    private IsAppOverStorageDTO mStory;

    public IsCanUploadStoryAPI(IsAppOverStorageDTO story) {
        super(RELATIVE_URL);
        mStory = story;
    }

    @Override
    protected String getRequestParams() {
        // No checked exception can arise while building this body, so there is no try block and no
        // fallback to the base class's body.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("{\"arg\":")
                .append(GsonUtil.format(mStory))
                .append("}");

        return stringBuffer.toString();
    }

    @Override
    protected BasicResponse parseResponse(JSONObject json) {
        try {
            IsCanUploadResponseAPI response = new IsCanUploadResponseAPI(json);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.parseResponse(json);
    }

    public static class IsCanUploadResponseAPI extends BasicResponse {
        private boolean isSuccess;

        public IsCanUploadResponseAPI(JSONObject json) throws JSONException {
            super(json);
            // IsSuccess is read from the top level of the reply, not from "Data". getBoolean
            // throws when the key is missing or cannot be read as a boolean.
            isSuccess = json.getBoolean("IsSuccess");
        }

        public boolean getIsSuccess() {
            return isSuccess;
        }
    }
}
