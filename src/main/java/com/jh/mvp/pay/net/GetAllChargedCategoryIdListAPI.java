/*
 * Fetches the id list under Data.CategoryIdList from GetAllChargedCategoryIdList. getRequestParams
 * sends the AppSystem app id, the last user id, an anonymous flag and a fixed client type under an
 * "arg" key. parseResponse builds an AllChargedCategoryIdsResponse that copies each array entry
 * into a string list. A missing Data or CategoryIdList makes the whole parse fail, and
 * parseResponse then returns null.
 */
package com.jh.mvp.pay.net;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于处理购买任务
 */
public class GetAllChargedCategoryIdListAPI extends BBStoryServerAPI
{

    private static final String RELATIVE_URL =
            "/Pelmedor.AMP.MVP.SV.CategorySV.svc/GetAllChargedCategoryIdList";

    public GetAllChargedCategoryIdListAPI()
    {
        super(RELATIVE_URL);
    }

    @Override
    protected String getRequestParams()
    {
        StringBuffer content = new StringBuffer();
        JSONObject jobj = new JSONObject();
        try
        {
            jobj.put("AppId", AppSystem.getInstance().getAppId());
            jobj.put("CurUserId", ILoginService.getIntance().getLastUserId());
            // The anonymous flag is the negation of isUserLogin, so a logged-out user sends true
            // while CurUserId still carries the last user id.
            jobj.put("IsAnonymousUser",
                    new Boolean(!ILoginService.getIntance().isUserLogin()));
            // Sent as the fixed integer 2 on every request.
            jobj.put("ClientType", 2);

            content.append("{\"arg\":");
            content.append(jobj.toString());
            content.append("}");
            return content.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Used only if a put throws JSONException; the base class's default body is sent instead.
        return super.getRequestParams();
    }

    @Override
    protected BasicResponse parseResponse(JSONObject jobj)
    {
        try
        {
            // A JSONException, e.g. a missing Data or CategoryIdList, is printed and null is
            // returned.
            return new AllChargedCategoryIdsResponse(jobj);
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
    public static class AllChargedCategoryIdsResponse extends BasicResponse
    {
        private List<String> ids = new ArrayList<String>();

        public AllChargedCategoryIdsResponse(JSONObject srcjObj)
                throws JSONException
        {
            super(srcjObj);
            // getJSONObject and getJSONArray throw if either key is absent, which aborts the
            // constructor and leads parseResponse to return null.
            JSONObject data = srcjObj.getJSONObject("Data");
            JSONArray jsonArray = data.getJSONArray("CategoryIdList");
            for (int i = 0; i < jsonArray.length(); i++)
            {
                // Each element is read on its own: one that getString throws on is printed and
                // skipped, so the list can hold fewer ids than the array has entries.
                try
                {
                    String id = jsonArray.getString(i).toString();
                    ids.add(id);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Returns the field's own list, not a copy; it is empty, not null, when CategoryIdList is
         * an empty array.
         */
        public List<String> getChargedCategoryIds()
        {
            return ids;
        }
    }

}
