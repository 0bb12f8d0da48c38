/*
 * Requests one batch of the GetChargedStoryList list, sized by count and positioned by lastId,
 * using an app id the caller supplies. getRequestParams sends these with the current user id, an
 * anonymous flag and client type 2 under an "arg" key. parseResponse builds a PayMediaResponse,
 * which turns the reply's Data object into a MyPayMediaResponseDTO through GsonUtil; getStoryList
 * then reads the list from that DTO.
 */
package com.jh.mvp.pay.net;

import com.jh.common.login.ILoginService;
import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.pay.entity.MyPayMediaDTO;
import com.jh.mvp.pay.entity.MyPayMediaResponseDTO;
import com.jh.util.GsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayMediaAPI extends BBStoryServerAPI {
    private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.StorySV.svc/GetChargedStoryList";

    private int count;

    private String lastId;

    /**
     * Comes from the constructor here, whereas the charge and id-list requests read the app id
     * from AppSystem.
     */
    private String AppId;

    public PayMediaAPI(String appId,int count, String lastId) {
        super(RELATIVE_URL);
        this.AppId = appId;
        this.count = count;
        this.lastId = lastId;
    }
    
    @Override
    protected String getRequestParams() {
        StringBuffer content = new StringBuffer();
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("AppId", AppId);
            jobj.put("CurUserId", ILoginService.getIntance().getLastUserId());
            jobj.put("IsAnonymousUser", Boolean.valueOf(!ILoginService.getIntance().isUserLogin()));
            jobj.put("ClientType", 2);
            // Count and LastId are sent as given; a null lastId leaves the LastId key out, because
            // JSONObject.put with a null value removes the key.
            jobj.put("Count", this.count);
            jobj.put("LastId", this.lastId);

            content.append("{\"arg\":");
            content.append(jobj.toString());
            content.append("}");
            return content.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when a put throws JSONException; the base class's default body is used
        // instead.
        return super.getRequestParams();
    }

    @Override
    protected BasicResponse parseResponse(JSONObject jobj) {
        try {
            // A JSONException, such as a missing Data object, is printed and null is returned.
            return new PayMediaResponse(jobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class PayMediaResponse extends BasicResponse {
        private MyPayMediaResponseDTO dto;

        public PayMediaResponse(JSONObject srcjObj) throws JSONException {
            super(srcjObj);
            JSONObject data = srcjObj.getJSONObject("Data");
            // Data is written back to text and handed to GsonUtil, which fills
            // MyPayMediaResponseDTO from it.
            dto = GsonUtil.parseMessage(data.toString(), MyPayMediaResponseDTO.class);
        }

        /**
         * May be null if StoryList is absent, or throw if Gson gives back a null dto.
         */
        public List<MyPayMediaDTO> getStoryList() {
            return dto.getStoryList();
        }
    }

}
