/*
 * Fetches the id list under Data.StoryIdList from GetAllChargedStoryIdList. getRequestParams sends
 * the AppSystem app id, the last user id, an anonymous flag and client type 2, all nested under
 * "arg". parseResponse builds an AllChargedStoryIdsResponse that copies each array element into a
 * list of strings. If Data or StoryIdList is missing, the constructor throws and parseResponse
 * returns null instead.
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
 * 用于处理购买任务，获取所有已经购买的故事列表的接口
 */
public class GetAllChargedStoryIdListAPI extends BBStoryServerAPI
{

    private static final String RELATIVE_URL =
            "/Pelmedor.AMP.MVP.SV.StorySV.svc/GetAllChargedStoryIdList";

    public GetAllChargedStoryIdListAPI()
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
            // True when no user is logged in; CurUserId is still the last user id in that case.
            jobj.put("IsAnonymousUser",
                    !ILoginService.getIntance().isUserLogin());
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
        // Used only when a put throws JSONException; the body then comes from the base class.
        return super.getRequestParams();
    }

    @Override
    protected BasicResponse parseResponse(JSONObject jobj)
    {
        try
        {
            // A JSONException during parsing is printed and mapped to a null return.
            return new AllChargedStoryIdsResponse(jobj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static class AllChargedStoryIdsResponse extends BasicResponse
    {

        private List<String> ids = new ArrayList<String>();

        public AllChargedStoryIdsResponse(JSONObject srcjObj)
                throws JSONException
        {
            super(srcjObj);
            // Both lookups throw when their key is absent, failing the whole response rather than
            // yielding an empty list.
            JSONObject data = srcjObj.getJSONObject("Data");
            JSONArray jsonArray = data.getJSONArray("StoryIdList");
            for (int i = 0; i < jsonArray.length(); i++)
            {
                // Per-element try: an entry that getString throws on is printed and skipped, so
                // later ids are still collected and the list may be shorter than the array.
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
         * Returns the field's own list without copying; an empty StoryIdList gives an empty list,
         * never null.
         */
        public List<String> getChargedStoryIds()
        {
            return ids;
        }
    }
}
