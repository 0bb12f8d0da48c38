/*
 * Charges gold for a category. The constructor stores the password, category id and gold amount,
 * and getRequestParams turns them into a JSON body with the app id from AppSystem. parseResponse
 * wraps the reply in a ChargeCategoryResponse, which adds nothing to BasicResponse, so callers
 * read the result only through BasicResponse.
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
public class ChargeCategoryAPI extends BBStoryServerAPI
{

    /**
     * Relative path handed to the BBStoryServerAPI constructor.
     */
    private static final String RELATIVE_URL =
            "/Pelmedor.AMP.MVP.SV.UserSV.svc/ChargeCategory";

    private String password;
    private String categoryId;
    private double costGold;

    public ChargeCategoryAPI(String password, String categoryId, double costGold)
    {
        super(RELATIVE_URL);
        this.password = password;
        this.categoryId = categoryId;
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
            jobj.put("CategoryId", categoryId);
            jobj.put("CostGold", costGold);

            // The fields are nested under one "arg" key, giving {"arg":{...}}; the outer wrapper
            // is written as text around jobj.toString() rather than built as a second JSONObject.
            content.append("{\"arg\":");
            content.append(jobj.toString());
            content.append("}");
            return content.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Reached only when a put throws JSONException, e.g. a NaN or infinite costGold, which
        // JSONObject rejects; the body then falls back to the base class's default.
        return super.getRequestParams();
    }

    @Override
    protected BasicResponse parseResponse(JSONObject jobj)
    {
        try
        {
            // If BasicResponse's constructor throws JSONException, the trace is printed and null
            // is returned, so callers must handle a null response rather than an exception.
            return new ChargeCategoryResponse(jobj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static class ChargeCategoryResponse extends BasicResponse
    {

        /**
         * Declares no fields, so the reply holds only what BasicResponse reads.
         */
        public ChargeCategoryResponse(JSONObject srcjObj)
                throws JSONException
        {
            super(srcjObj);
          
        }

    }

}
