/*
 * Asks the playlist service to remove a set of stories from one custom playlist. The app id,
 * playlist id and story ids are sent as a flat JSON object with no "arg" wrapper.
 */
package com.jh.mvp.mystory.net;

import com.jh.common.app.application.AppSystem;
import com.jh.mvp.common.net.BBStoryServerAPI;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMyCustomListStoryAPI extends BBStoryServerAPI {
	private final static String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.PlaylistSV.svc/RemoveStory";
	private String mPlayListId;
	private List<String> mStoryIds;
	
	public DeleteMyCustomListStoryAPI(String playlistId, List<String> storyIds) {
		super(RELATIVE_URL);
		mPlayListId = playlistId;
		mStoryIds = storyIds;
	}
	
	@Override
	protected String getRequestParams() {
		JSONObject json = new JSONObject();
		try {
			json.put("appId", AppSystem.getInstance().getAppId());
			json.put("playlistId", mPlayListId);
			// The id list becomes a JSON array in list order, and duplicate ids are sent as given.
			json.put("storyIds", new JSONArray(mStoryIds));
		} catch (JSONException e) {
			// A failed put is only logged, and the keys added so far are still returned as the
			// body.
			e.printStackTrace();
		}
		return json.toString();
	}
}
