/*
 * Sends an app id, a story id, a pass flag and a client type to the ChangeStoryStatus endpoint,
 * wrapped as {"arg":{...}}. Only request building is overridden, so the response is handled by the
 * base class.
 */
package com.jh.mvp.my.net;

import com.jh.mvp.common.net.BBStoryServerAPI;

import org.json.JSONObject;

public class ChangeStoryStatusAPI extends BBStoryServerAPI {
    private static final String CHANGESTATUS_URL = "/Pelmedor.AMP.MVP.SV.UserSV.svc/ChangeStoryStatus";
    private String mAppId;
    private String mStoryId;
    private boolean isPass;
    private int mClientType;

    public ChangeStoryStatusAPI(String mAppId, String mStoryId, boolean isPass, int mClientType) {
        super(CHANGESTATUS_URL);
        this.mAppId = mAppId;
        this.mStoryId = mStoryId;
        this.isPass = isPass;
        this.mClientType = mClientType;
    }

    @Override
    protected String getRequestParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AppId", mAppId);
            jsonObject.put("StoryId", mStoryId);
            // IsPass goes out as a JSON boolean and ClientType as a number, for example
            // {"arg":{"AppId":"a1","StoryId":"s9","IsPass":true,"ClientType":2}}.
            jsonObject.put("IsPass", isPass);
            jsonObject.put("ClientType", mClientType);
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
}
