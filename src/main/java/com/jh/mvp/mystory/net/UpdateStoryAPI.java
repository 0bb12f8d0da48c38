/*
 * Sends a story update by serialising the whole StoryUpdateDTO with GsonUtil and wrapping it as
 * {"arg":{...}}.
 */
package com.jh.mvp.mystory.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.my.entity.StoryUpdateDTO;
import com.jh.util.GsonUtil;

public class UpdateStoryAPI extends BBStoryServerAPI
{
	private final static String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.StorySV.svc/UpdateStory";
	private StoryUpdateDTO mStory;
	public UpdateStoryAPI(StoryUpdateDTO story)
	{
		super(RELATIVE_URL);
		mStory = story;
	}
	
	@Override
	protected String getRequestParams()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("{\"arg\"").append(":");
		// Nothing here can throw JSONException. The body is whatever GsonUtil.format returns, so
		// the fields sent follow the DTO's own fields.
		String temp = GsonUtil.format(mStory);
		buffer.append(temp);
		buffer.append("}");
		return buffer.toString();
	}
	
	
}
