/*
 * Requests one batch of the GetChargedCategoryList list, sized by count and positioned by lastId,
 * for an app id the caller supplies. getRequestParams sends these with the current user id, an
 * anonymous flag and client type 2, all under "arg". parseResponse builds a PaySpecialResponse
 * that converts the Data object into a MyPaySpecialResponseDTO through GsonUtil. getCategoryList
 * then exposes the parsed list of MyPaySpecialDTO entries.
 */
package com.jh.mvp.pay.net;

import com.jh.common.login.ILoginService;
import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.pay.entity.MyPaySpecialDTO;
import com.jh.mvp.pay.entity.MyPaySpecialResponseDTO;
import com.jh.util.GsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买专辑返回
 */
public class PaySpecialAPI extends BBStoryServerAPI
{
    private static final String RELATIVE_URL =
            "/Pelmedor.AMP.MVP.SV.CategorySV.svc/GetChargedCategoryList";

    private int count;

    private String lastId;

    /**
     * Set from the constructor, unlike the requests that read the app id from AppSystem.
     */
    private String AppId;

    public PaySpecialAPI(String appId,int count, String lastId)
    {
        super(RELATIVE_URL);
        this.AppId = appId;
        this.count = count;
        this.lastId = lastId;
    }
    
    @Override
    protected String getRequestParams()
    {
        StringBuffer content = new StringBuffer();
        JSONObject jobj = new JSONObject();
        try
        {
            jobj.put("AppId", AppId);
            jobj.put("CurUserId", ILoginService.getIntance().getLastUserId());
            jobj.put("IsAnonymousUser",
                    new Boolean(!ILoginService.getIntance().isUserLogin()));
            jobj.put("ClientType", 2);
            // Count and LastId are passed through unchanged; a null lastId drops the LastId key,
            // since JSONObject.put removes a key whose value is null.
            jobj.put("Count", this.count);
            jobj.put("LastId", this.lastId);

            content.append("{\"arg\":");
            content.append(jobj.toString());
            content.append("}");
            return content.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Reached only if a put throws JSONException; the base class's default body is sent.
        return super.getRequestParams();
    }

    @Override
    protected BasicResponse parseResponse(JSONObject jobj)
    {
        try
        {
            // A JSONException, e.g. no Data object in the reply, is printed and null is returned.
            return new PaySpecialResponse(jobj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 专辑的返回
     */
    public static class PaySpecialResponse extends BasicResponse
    {

        private MyPaySpecialResponseDTO dto;

        public PaySpecialResponse(JSONObject srcjObj)
                throws JSONException
        {
            super(srcjObj);
            JSONObject data = srcjObj.getJSONObject("Data");
            // Data is turned back into a JSON string so GsonUtil can map it onto
            // MyPaySpecialResponseDTO.
            dto =
                    GsonUtil.parseMessage(data.toString(),
                            MyPaySpecialResponseDTO.class);
        }

        public List<MyPaySpecialDTO> getCategoryList()
        {
            // Returns the parsed DTO's list directly, without a copy or a null check.
            return dto.getCategoryList();
        }
    }
}
