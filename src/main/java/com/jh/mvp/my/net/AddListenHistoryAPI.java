/*
 * Reports one listening session to the server's AddListenHistory endpoint. The constructor stores
 * every value. getRequestParams puts them into a JSON object wrapped under an "arg" key, and
 * parseResponse reads the server's "Data" string into a MyAddListenHistoryAPI. If building the
 * body throws a JSONException, the base class's getRequestParams result is sent instead. If
 * parsing throws, the base class's parseResponse result is returned.
 */
package com.jh.mvp.my.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AddListenHistoryAPI extends BBStoryServerAPI {
    private static final String ADD_LISTEN_HISTORY_PATH = "/Pelmedor.AMP.MVP.SV.UserSV.svc/AddListenHistory";
    private String mAppId;

    private String mBeginTime;
    private String mListenerId;
    private int mSeconds;
    private int mStopPosition;
    private String mStoryId;

    public AddListenHistoryAPI(String mAppId, String mBeginTime, String mListenerId, int mSeconds, int mStopPosition, String mStoryId) {
        super(ADD_LISTEN_HISTORY_PATH);
        this.mAppId = mAppId;
        this.mBeginTime = mBeginTime;
        this.mListenerId = mListenerId;
        this.mSeconds = mSeconds;
        this.mStopPosition = mStopPosition;
        this.mStoryId = mStoryId;
    }

    @Override
    protected String getRequestParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AppId", mAppId);
            jsonObject.put("StoryId", mStoryId);
            jsonObject.put("BeginTime", mBeginTime);
            jsonObject.put("ListenerId", mListenerId);
            jsonObject.put("Seconds", mSeconds);
            jsonObject.put("StopPosition", mStopPosition);
            StringBuffer stringBuffer = new StringBuffer();
            // The wrapped body looks like
            // {"arg":{"AppId":"a1","StoryId":"s9","BeginTime":"...","ListenerId":"u2","Seconds":30,"StopPosition":120}},
            // with key order left to JSONObject. Seconds and StopPosition go out as JSON numbers,
            // not strings.
            stringBuffer.append("{\"arg\":")
                    .append(jsonObject.toString())
                    .append("}");

            return stringBuffer.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return super.getRequestParams();
        }
    }

    @Override
    protected BasicResponse parseResponse(JSONObject json) {
        try {
            MyAddListenHistoryAPI response = new MyAddListenHistoryAPI(json);
            return response;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.parseResponse(json);
    }

    /**
     * Response whose only extra value is the "Data" string. json.getString throws JSONException
     * when "Data" is absent, and parseResponse then falls back to the base class.
     */
    public static class MyAddListenHistoryAPI extends BasicResponse {
        private String addHistoryId;

        public MyAddListenHistoryAPI(JSONObject json) throws JSONException {
            super(json);
            addHistoryId = json.getString("Data");
        }

        /**
         * Returns the value read from "Data". The getter's name differs from the field, but it is
         * the same value.
         */
        public String getPlayId() {
            return addHistoryId;
        }
    }

}
