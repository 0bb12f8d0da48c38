/*
 * Charges gold for a single story. The constructor stores the password, story id and gold amount,
 * and getRequestParams builds from them a JSON body that also carries the AppSystem app id.
 * parseResponse wraps the reply in a ChargeStoryResponse, which adds nothing to BasicResponse, so
 * the caller reads the outcome through BasicResponse alone.
 */
package com.jh.mvp.pay.net;

import com.jh.common.app.application.AppSystem;
import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于处理购买任务
 */
public class ChargeStoryAPI extends BBStoryServerAPI
{

    /**
     * Relative path passed to the BBStoryServerAPI constructor.
     */
    private static final String RELATIVE_URL =
            "/Pelmedor.AMP.MVP.SV.UserSV.svc/ChargeStory";

    private String password;
    private String storyId;
    private double costGold;

    public ChargeStoryAPI(String password, String storyId, double costGold)
    {
        super(RELATIVE_URL);
        this.password = password;
        this.storyId = storyId;
        this.costGold = costGold;
    }

    @Override
    protected String getRequestParams()
    {
        StringBuffer content = new StringBuffer();
        JSONObject jobj = new JSONObject();
        try
        {
            jobj.put("AppId", AppSystem.getInstance().getAppId());
            jobj.put("Password", password);
            jobj.put("StoryId", storyId);
            jobj.put("CostGold", costGold);

            // The request object goes under a single "arg" key, producing {"arg":{...}}; the
            // wrapper is written as literal text around jobj.toString().
            content.append("{\"arg\":");
            content.append(jobj.toString());
            content.append("}");
            return content.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Reached only when a put throws JSONException, e.g. a NaN or infinite costGold; the base
        // class's default body is sent instead.
        return super.getRequestParams();
    }

    @Override
    protected BasicResponse parseResponse(JSONObject jobj)
    {
        try
        {
            // A JSONException from BasicResponse is printed and turned into a null return, not
            // rethrown.
            return new ChargeStoryResponse(jobj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static class ChargeStoryResponse extends BasicResponse
    {

        /**
         * Declares no fields; all parsed state comes from BasicResponse.
         */
        public ChargeStoryResponse(JSONObject srcjObj)
                throws JSONException
        {
            super(srcjObj);
          
        }

    }

}
