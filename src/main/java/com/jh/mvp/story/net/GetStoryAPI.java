/*
 * Requests one story from the server and turns the reply into a story object. The constructor
 * stores the app and story ids, getRequestParams turns them into a JSON body with the keys appId
 * and storyId, and parseResponse wraps the reply in GetStoryResponse. GetStoryResponse maps the
 * reply's Data object onto CategoryStoryResponseDTO through GsonUtil. When either step hits a
 * JSONException, it uses the superclass's result instead.
 */
package com.jh.mvp.story.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.story.entity.CategoryStoryResponseDTO;
import com.jh.util.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStoryAPI extends BBStoryServerAPI {

  private static final String GET_STORY_PATH =
      "/Pelmedor.AMP.MVP.SV.StorySV.svc/GetStory";

  private String mAppId;
  private String mStoryId;

  public GetStoryAPI(String appId, String storyId) {
    super(GET_STORY_PATH);

    mAppId = appId;
    mStoryId = storyId;
  }

  @Override
  protected String getRequestParams() {
    String params = null;

    JSONObject requestObj = new JSONObject();
    try {

      requestObj.put("appId", mAppId);
      requestObj.put("storyId", mStoryId);
      params = requestObj.toString();
    } catch (JSONException e) {

      e.printStackTrace();
      // If a put fails, the body becomes whatever the base class builds by default, not a partial
      // JSON object.
      params = super.getRequestParams();
    }

    return params;
  }

  @Override
  protected BasicResponse parseResponse(JSONObject responseObj) {

    BasicResponse response = null;
    try {

      response = new GetStoryResponse(responseObj);
    } catch (JSONException e) {

      e.printStackTrace();
      // Reached when Data is absent or not an object, because getJSONObject throws JSONException
      // in both cases.
      response = super.parseResponse(responseObj);
    }

    return response;
  }

  public static class GetStoryResponse extends BasicResponse {

    private CategoryStoryResponseDTO mStoryExpandDTO;

    public GetStoryResponse(JSONObject response) throws JSONException {
      super(response);

      // With a null reply no parsing happens, so getStory returns null.
      if (response != null) {
        JSONObject dataObj = response.getJSONObject("Data");
        mStoryExpandDTO = GsonUtil.fromJson(dataObj.toString(),
            CategoryStoryResponseDTO.class);
      }
    }

    public CategoryStoryResponseDTO getStory() {
      return mStoryExpandDTO;
    }
  }
}
